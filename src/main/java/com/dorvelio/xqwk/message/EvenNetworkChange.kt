/*
 * Holds one mutable isConnected flag, set through the constructor.
 */
package com.dorvelio.xqwk.message

class EvenNetworkChange(var isConnected:Boolean) {
}
