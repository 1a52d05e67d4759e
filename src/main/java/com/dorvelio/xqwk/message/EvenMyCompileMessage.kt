/*
 * Wraps a single mutable change flag, with no further state or logic.
 */
package com.dorvelio.xqwk.message

class EvenMyCompileMessage(
var change:Boolean

)
