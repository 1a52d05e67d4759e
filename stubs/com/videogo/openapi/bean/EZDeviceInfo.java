/*
 * Stand-in for the EZVIZ Open SDK (com.videogo; no registry serves it): a camera of the account,
 * passed between activities as a Parcelable extra.
 */
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EZDeviceInfo implements Parcelable {
    private String deviceSerial;
    private String deviceName;
    private int cameraNum = 1;
    private int status = 1;
    private int isEncrypt;
    private boolean supportUpgrade = true;
    private boolean supportMirrorCenter = true;

    public EZDeviceInfo() {
    }

    protected EZDeviceInfo(Parcel in) {
        deviceSerial = in.readString();
        deviceName = in.readString();
        cameraNum = in.readInt();
        status = in.readInt();
        isEncrypt = in.readInt();
        supportUpgrade = in.readInt() == 1;
        supportMirrorCenter = in.readInt() == 1;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getCameraNum() {
        return cameraNum;
    }

    /** 1 online, 2 offline. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(int isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public boolean isSupportUpgrade() {
        return supportUpgrade;
    }

    public boolean isSupportMirrorCenter() {
        return supportMirrorCenter;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceSerial);
        dest.writeString(deviceName);
        dest.writeInt(cameraNum);
        dest.writeInt(status);
        dest.writeInt(isEncrypt);
        dest.writeInt(supportUpgrade ? 1 : 0);
        dest.writeInt(supportMirrorCenter ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EZDeviceInfo> CREATOR = new Creator<EZDeviceInfo>() {
        @Override
        public EZDeviceInfo createFromParcel(Parcel in) {
            return new EZDeviceInfo(in);
        }

        @Override
        public EZDeviceInfo[] newArray(int size) {
            return new EZDeviceInfo[size];
        }
    };
}
