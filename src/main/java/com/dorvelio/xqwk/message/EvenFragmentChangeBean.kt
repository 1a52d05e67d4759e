/*
 * Carries a fragment type and a fragment number as two mutable Int fields.
 */
package com.dorvelio.xqwk.message

class EvenFragmentChangeBean(var fragmentsType:Int,var fragmentsNumber:Int) {
}
