/*
 * Abstract BaseCallback subclass whose success hook delivers the Zigbee gateway state as an int.
 */
package com.branoro.doorlock.msmart.openapi.callback;

import com.branoro.doorlock.msmart.business.callback.BaseCallback;

public abstract class DoorLockGetZigbeeGatewayStateCallback implements BaseCallback {
    public abstract void onSuccess(int state);
}
