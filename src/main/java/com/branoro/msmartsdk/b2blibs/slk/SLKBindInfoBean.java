/*
 * Holds one user's binding to one device (account, user id, user name, device id) and builds it
 * from plain values, from a Bundle or from a Parcel. Its identity is the pair of userId and
 * deviceId, which equals and hashCode both use, so changing the account or userName never changes
 * equality.
 */
package com.branoro.msmartsdk.b2blibs.slk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户的绑定信息
 */
public class SLKBindInfoBean implements Parcelable,Cloneable {

    /**用户账号**/
    public String account;

    /**用户id**/
    public String userId;

    /**用户名**/
    public String userName;

    /**设备id**/
    public String deviceId;

    /**
     * 构造函数
     * @param account 用户账号
     * @param deviceId 设备id
     * @param userId 用户id
     * @param userName 用户名
     */
    public SLKBindInfoBean(String account, String deviceId,String userId,String userName){
        this.account = account;
        this.deviceId = deviceId;
        this.userId = userId;
        this.userName = userName;
    }

    /**
     * 构造函数
     * @param deviceId 设备id
     * @param bundle 用户的绑定信息
     */
    public SLKBindInfoBean(String deviceId, Bundle bundle){
        // The account comes from the Bundle key "userAccount", not "account". Any key missing from
        // the Bundle leaves its field null. The device id comes from the argument, not from the
        // bundle.
        this.account = bundle.getString("userAccount");
        this.deviceId = deviceId;
        this.userId = bundle.getString("userId");
        this.userName = bundle.getString("userName");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }
        if (null == obj || SLKBindInfoBean.class != obj.getClass()){
            return false;
        }
        SLKBindInfoBean bindInfoBean = (SLKBindInfoBean) obj;
        boolean result = userId.equals(bindInfoBean.userId);
        if (!result){
            return false;
        }
        result &= deviceId.equals(bindInfoBean.deviceId);
        return result;
    }

    /**
     * Combines the same two fields that equals checks, as hash(userId) * 31 + hash(deviceId), so
     * equal beans produce equal hashes.
     */
    @Override
    public int hashCode() {
        // 以userId和deviceId作为对比依据
        return userId.hashCode() * 31 + deviceId.hashCode();
    }

    @Override
    public String toString() {
        return "SLKBindInfoBean{" +
                " account='" + account + '\'' +
                " | "+" userId='" + userId + '\'' +
                " | "+" userName='" + userName + '\'' +
                " | "+" deviceId='" + deviceId + '\'' +
                " | "+" this=" + super.toString() + "}";
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes userId, userName, account, deviceId in that order. The Parcel constructor reads them
     * in the same order, so adding or reordering a field means changing both places.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(account);
        dest.writeString(deviceId);
    }

    public SLKBindInfoBean(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        account =  in.readString();;
        deviceId = in.readString();

    }

    @Override
    public SLKBindInfoBean clone() throws CloneNotSupportedException {
        // Object.clone copies the four String references into a new bean. Because the class
        // implements Cloneable, this call does not throw.
        return (SLKBindInfoBean) super.clone();
    }

    public static final Creator<SLKBindInfoBean> CREATOR = new Creator<SLKBindInfoBean>() {
        public SLKBindInfoBean createFromParcel(Parcel in) {
            return new SLKBindInfoBean(in);
        }

        public SLKBindInfoBean[] newArray(int size) {
            return new SLKBindInfoBean[size];
        }
    };

    public String getAccount() {
        return account;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
