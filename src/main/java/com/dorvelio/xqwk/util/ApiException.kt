/*
 * RuntimeException carrying an optional integer code; the message-only constructor leaves code
 * null.
 */
package com.dorvelio.xqwk.util

class ApiException: RuntimeException {

    var code: Int? = null

    constructor(throwable: Throwable, code: Int) : super(throwable){
        this.code=code
    }

    constructor(message: String):super(Throwable(message))

}
