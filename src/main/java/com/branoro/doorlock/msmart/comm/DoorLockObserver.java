/*
 * Callback that receives the DoorLockDevice an observable passes when it notifies its observers.
 */
package com.branoro.doorlock.msmart.comm;

import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;

public interface DoorLockObserver {

    void onDoorLockDisConnected(DoorLockDevice lockDevice);
}
