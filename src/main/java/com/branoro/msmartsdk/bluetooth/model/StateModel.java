/*
 * Holds a connection state and status code for one device MAC, matching the parameters of
 * onStateChange, for ConnectStateObserver.
 */
package com.branoro.msmartsdk.bluetooth.model;

public class StateModel extends BaseBleModel {
    public int state;
    public int status;

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
