/*
 * Declares an empty adapter class with no members or supertype.
 */
package com.dorvelio.xqwk.ui.adapter

class AccessCarParkingInAdapter
