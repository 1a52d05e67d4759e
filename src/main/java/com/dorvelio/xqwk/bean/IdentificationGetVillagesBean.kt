/*
 * Holds one village record with identifiers, contact details and location.
 */
package com.dorvelio.xqwk.bean

/**
 * Plain class, not data class: equality is by reference, with no copy or component functions.
 */
class IdentificationGetVillagesBean(
    val id: Int,
    val code: String,
    val adminid: Int,
    val pmcid: String,
    val name: String,
    val personname: String,
    val mobile: String,
    val email: String,
    val telephone: String,
    val province: String,
    val city: String,
    val address: String,
    val notes: String
)
