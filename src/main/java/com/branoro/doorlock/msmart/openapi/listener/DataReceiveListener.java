/*
 * Single-method hook that receives a raw byte array together with the DoorLockDevice it came from.
 */
package com.branoro.doorlock.msmart.openapi.listener;

import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;

public interface DataReceiveListener {
    void onDataReceived(DoorLockDevice doorLockDevice, byte[] data);
}
