/*
 * BaseObserver typed to StateModel, so onDataChange receives connection-state updates for the
 * given MAC.
 */
package com.branoro.msmartsdk.bluetooth.obsever;

import com.branoro.msmartsdk.bluetooth.model.StateModel;

public abstract class ConnectStateObserver extends BaseObserver<StateModel> {
    public ConnectStateObserver(String mac) {
        super(mac);
    }
}
