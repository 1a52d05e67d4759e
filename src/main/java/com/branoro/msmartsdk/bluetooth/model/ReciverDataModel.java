/*
 * Pairs bytes received on a characteristic with its UUID, tagged with the device MAC from
 * BaseBleModel, for ReciverDataObserver.
 */
package com.branoro.msmartsdk.bluetooth.model;

public class ReciverDataModel extends BaseBleModel {
    public byte[] data;
    public String uuid;

    public byte[] getData() {
        return data;
    }

    public String getUuid() {
        return uuid;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
