/*
 * Callback that receives a complete reassembled message along with the device MAC it came from.
 */
package com.branoro.doorlock.msmart.business.listener;

public interface PackageReceiveListener {
    void onDataReceived(String mac, byte[] data);
}
