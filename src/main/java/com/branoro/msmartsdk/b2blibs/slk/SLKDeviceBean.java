/*
 * Carries a device's descriptive strings (SN, id, name, SSID, type, subtype) and four status
 * flags, built from plain values, from a Bundle of device info or from a Parcel. Identity rests on
 * the serial number alone: equals and hashCode ignore every other field, so two beans with the
 * same SN but different online or owner flags are equal. writeToParcel and the Parcel constructor
 * must agree on field order, and clone gives a field-by-field copy.
 */
package com.branoro.msmartsdk.b2blibs.slk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备属性
 */
public class SLKDeviceBean implements Parcelable,Cloneable {

    /** 设备sn号**/
    public String mDeviceSN;

    /** 设备id**/
    public String mDeviceID;

    /** 设备名称**/
    public String mDeviceName;

    /** 设备SSID**/
    public String mDeviceSSID;

    /**设备类型**/
    public String mDeviceType;

    /**设备子类型**/
    public String mDeviceSubtype;

    /**设备是否在线**/
    public boolean isOnline;

    /**设备是否激活**/
    public boolean isActivated;

    /**判断当前设备是否已添加**/
    public boolean isAdded;

    /**判断当前用户是否为设备的拥有者**/
    public boolean isOwner;

    /**
     * 构造函数
     * @param mDeviceSN 设备sn
     * @param mDeviceID 设备id
     * @param mDeviceName 设备名
     * @param mDeviceSSID 设备wifi热点
     * @param mDeviceType 设备type
     * @param mDeviceSubtype 设备subtype
     * @param isOnline 设备是否在线
     * @param isActivated 设备是否激活
     * @param isAdded 设备是否已添加
     * @param isOwner 当前用户是否为设备的拥有者
     */
    public SLKDeviceBean(String mDeviceSN, String mDeviceID, String mDeviceName, String mDeviceSSID, String mDeviceType, String mDeviceSubtype, boolean isOnline, boolean isActivated, boolean isAdded, boolean isOwner){
        this.mDeviceSN = mDeviceSN;
        this.mDeviceID = mDeviceID;
        this.mDeviceName = mDeviceName;
        this.mDeviceSSID = mDeviceSSID;
        this.mDeviceType = mDeviceType;
        this.mDeviceSubtype = mDeviceSubtype;
        this.isOnline = isOnline;
        this.isActivated = isActivated;
        this.isAdded = isAdded;
        this.isOwner = isOwner;
    }

    /**
     * 构造函数
     * @param bundle 设备信息
     */
    public SLKDeviceBean(Bundle bundle){
        // The Bundle keys differ from the field names: "deviceID", "deviceSubType" (capital T) and
        // "SN" fill mDeviceID, mDeviceSubtype and mDeviceSN. A missing string key leaves its field
        // null, and a missing boolean key reads as false.
        this.mDeviceName = bundle.getString("deviceName");
        this.mDeviceID = bundle.getString("deviceID");
        this.mDeviceType = bundle.getString("deviceType");
        this.mDeviceSubtype = bundle.getString("deviceSubType");
        this.mDeviceSSID = bundle.getString("deviceSSID");
        this.mDeviceSN = bundle.getString("SN");
        this.isAdded = bundle.getBoolean("isAdded");
        this.isActivated = bundle.getBoolean("isActivated");
        this.isOnline = bundle.getBoolean("isOnline");
        this.isOwner = bundle.getBoolean("isOwner");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }
        if (null == obj || SLKDeviceBean.class != obj.getClass()){
            return false;
        }
        SLKDeviceBean deviceBean = (SLKDeviceBean) obj;
        // Starts as true, so the null branches only need to clear it. Cases: this SN "A" against
        // "A" gives true, "A" against "B" false, "A" against null false, null against null true,
        // null against "A" false.
        boolean result = true;
        if (mDeviceSN != null){
            result &= this.mDeviceSN.equals(deviceBean.mDeviceSN);
        }else if (deviceBean.mDeviceSN != null){
            result = false;
        }
        return result;
    }

    /**
     * A null SN hashes to 0, which agrees with equals treating two null-SN beans as equal.
     * Changing the SN with setDeviceSN while the bean sits in a hash-based collection gives it a
     * different hash than the one it was stored under.
     */
    @Override
    public int hashCode() {
        // 以设备sn作为对比依据
        return mDeviceSN != null ? mDeviceSN.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "SLKDeviceBean{" +
                " mDeviceSN='" + mDeviceSN + '\'' +
                " | "+" mDeviceID='" + mDeviceID + '\'' +
                " | "+" mDeviceName='" + mDeviceName + '\'' +
                " | "+" mDeviceSSID='" + mDeviceSSID + '\'' +
                " | "+" mDeviceType='" + mDeviceType + '\'' +
                " | "+" mDeviceSubtype='" + mDeviceSubtype + '\'' +
                " | "+" isOnline=" + isOnline +
                " | "+" isActivated=" + isActivated +
                " | "+" isAdded=" + isAdded +
                " | "+" isOwner='" + isOwner + '\'' +
                " | "+" this=" + super.toString() + "}";
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The six strings go first. The four flags follow as single bytes, 1 for true and 0 for false,
     * in the order online, activated, added, owner.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mDeviceSN);
        dest.writeString(this.mDeviceID);
        dest.writeString(this.mDeviceName);
        dest.writeString(this.mDeviceSSID);
        dest.writeString(this.mDeviceType);
        dest.writeString(this.mDeviceSubtype);
        dest.writeByte((byte) (this.isOnline ? 1 : 0));
        dest.writeByte((byte) (this.isActivated ? 1 : 0));
        dest.writeByte((byte) (this.isAdded ? 1 : 0));
        dest.writeByte((byte) (this.isOwner ? 1 : 0));
    }

    public SLKDeviceBean(Parcel in) {
        this.mDeviceSN = in.readString();
        this.mDeviceID = in.readString();
        this.mDeviceName = in.readString();
        this.mDeviceSSID = in.readString();
        this.mDeviceType = in.readString();
        this.mDeviceSubtype = in.readString();
        // Any nonzero byte reads as true. These reads follow writeToParcel's order exactly, so the
        // two must change together.
        this.isOnline = (in.readByte() == 0 ? false : true);
        this.isActivated = (in.readByte() == 0 ? false : true);
        this.isAdded = (in.readByte() == 0 ? false : true);
        this.isOwner = (in.readByte() == 0 ? false : true);
    }

    /**
     * Object.clone copies all ten fields, the strings by reference, which is enough because String
     * is immutable.
     */
    @Override
    public SLKDeviceBean clone() throws CloneNotSupportedException {
        return (SLKDeviceBean) super.clone();
    }

    /**
     * The static CREATOR is the field Android's Parcelable mechanism looks up to rebuild beans
     * from a Parcel. Each call delegates to the Parcel constructor.
     */
    public static final Creator<SLKDeviceBean> CREATOR = new Creator<SLKDeviceBean>() {
        public SLKDeviceBean createFromParcel(Parcel in) {
            return new SLKDeviceBean(in);
        }

        public SLKDeviceBean[] newArray(int size) {
            return new SLKDeviceBean[size];
        }
    };

    public String getDeviceID() {
        return mDeviceID;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceSN() {
        return mDeviceSN;
    }

    public String getDeviceSSID() {
        return mDeviceSSID;
    }

    public String getDeviceSubtype() {
        return mDeviceSubtype;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public boolean isActivated() {
        return isActivated;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setActivated(boolean activated) {
        isActivated = activated;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public void setDeviceID(String deviceID) {
        mDeviceID = deviceID;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    /**
     * This is the only field equals and hashCode use, so setting it changes the bean's identity.
     */
    public void setDeviceSN(String deviceSN) {
        mDeviceSN = deviceSN;
    }

    public void setDeviceSSID(String deviceSSID) {
        mDeviceSSID = deviceSSID;
    }

    public void setDeviceSubtype(String deviceSubtype) {
        mDeviceSubtype = deviceSubtype;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

}
