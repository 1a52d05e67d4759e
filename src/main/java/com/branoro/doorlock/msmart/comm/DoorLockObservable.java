/*
 * Contract for a subject that keeps door lock observers and pushes a device event to each of them.
 */
package com.branoro.doorlock.msmart.comm;

import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;

public interface DoorLockObservable {

    void addObserver(DoorLockObserver observer);

    void deleteObserver(DoorLockObserver observer);

    void notifyObserver(DoorLockDevice lockDevice);
}
