/*
 * Unchecked exception that wraps an underlying cause together with a message.
 */
package com.dorvelio.xqwk.network.exception

class CustomizeException(message: String, cause: Throwable) : RuntimeException(message, cause)
