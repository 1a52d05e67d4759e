/*
 * Carries the bytes written to a characteristic, its UUID and whether the write succeeded, for
 * WriteDataNotifyObserver.
 */
package com.branoro.msmartsdk.bluetooth.model;

public class WriteDataModel extends BaseBleModel {
    public byte[] data;
    public String uuid;
    /**
     * Defaults to true, so a model built without setSuccess reports success.
     */
    public boolean success = true;

    public byte[] getData() {
        return data;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
