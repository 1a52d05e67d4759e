/*
 * Immutable record of user id, package name, content, contact and images text.
 */
package com.dorvelio.xqwk.bean

data class FeedinfoBean(
    val userid: String,
    val packageName: String,
    val content: String,
    val contact: String,
    val images: String
)
