/*
 * Declares an empty class with no properties, methods or constructor parameters.
 */
package com.dorvelio.xqwk.bean

class OpenDooor
