/*
 * Holds one gateway's id, name, owning family, arming flag, sub-device count and online state as a
 * mutable value that can be passed through an Android Parcel or copied. Identity is the gateway id
 * alone: equals and hashCode read only gatewayId, so two beans with different names or states
 * still compare equal. writeToParcel and the Parcel constructor must keep the same six-field
 * order, and CREATOR is what the platform calls to rebuild instances from that layout.
 */
package com.branoro.msmartsdk.b2blibs.gateway;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 网关bean
 */
public class GWBean implements Parcelable, Cloneable{

    /**
     * Simple class name, "GWBean", for log tags.
     */
    public static final String TAG = GWBean.class.getSimpleName();


    public String gatewayId;
    public String gatewayName;
    public String  familyId;
    public boolean defending;
    public int subDeviceCount;
    public boolean online;


    public GWBean(String gatewayId, String gatewayName, String familyId, boolean defending, int subDeviceCount, boolean online) {
        this.gatewayId = gatewayId;
        this.gatewayName = gatewayName;
        this.familyId = familyId;
        this.defending = defending;
        this.subDeviceCount = subDeviceCount;
        this.online = online;
    }


    /**
     * Matches only the exact class, so a subclass instance never equals a GWBean, and then
     * compares gatewayId alone; two beans whose ids are both null are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || GWBean.class != obj.getClass()) return false;
        GWBean gwBean = (GWBean) obj;
        return gatewayId != null ? gatewayId.equals(gwBean.gatewayId) : gwBean.gatewayId == null;
    }

    public String getFamilyId() {
        return familyId;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public int getSubDeviceCount() {
        return subDeviceCount;
    }

    /**
     * Mirrors equals by hashing only gatewayId, with 0 for null. Changing gatewayId through
     * setGatewayId while the bean is in a HashSet or is a HashMap key leaves it in the wrong
     * bucket.
     */
    @Override
    public int hashCode() {
        return gatewayId != null ? gatewayId.hashCode() : 0;
    }

    public boolean isDefending() {
        return defending;
    }

    public boolean isOnline() {
        return online;
    }

    public void setDefending(boolean defending) {
        this.defending = defending;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setSubDeviceCount(int subDeviceCount) {
        this.subDeviceCount = subDeviceCount;
    }

    /**
     * The final part comes from Object.toString, which calls the overridden hashCode. It therefore
     * prints the class name plus the hex hash of gatewayId, so equal beans show the same suffix
     * rather than a per-instance one.
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append("GWBean{")
                .append(" mGatewayId='").append(gatewayId).append('\'')
                .append(" | ").append(" mGatewayName='").append(gatewayName).append('\'')
                .append(" | ").append(" mFamilyId='").append(familyId).append('\'')
                .append(" | ").append(" isDefending=").append(defending)
                .append(" | ").append(" mSubDeviceCount=").append(subDeviceCount)
                .append(" | ").append(" isOnline=").append(online)
                .append(" | ").append(" this=").append(super.toString())
                .append('}')
                .toString();
    }



    public static final Creator<GWBean> CREATOR = new Creator<GWBean>() {
        public GWBean createFromParcel(Parcel source) {
            return new GWBean(source);
        }

        public GWBean[] newArray(int size) {
            return new GWBean[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format: three strings, defending as one byte (1 or 0), the
     * int count, then online as a byte. The Parcel constructor reads in exactly this order, so
     * adding or moving a field means changing both.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gatewayId);
        dest.writeString(this.gatewayName);
        dest.writeString(this.familyId);
        dest.writeByte(this.defending ? (byte) 1 : (byte) 0);
        dest.writeInt(this.subDeviceCount);
        dest.writeByte(this.online ? (byte) 1 : (byte) 0);
    }

    /**
     * Object.clone copies each field; the String fields are immutable, so the copy and the
     * original share nothing that can be changed in place.
     */
    @Override
    public GWBean clone() throws CloneNotSupportedException {
        return (GWBean) super.clone();
    }

    /**
     * Leaves the strings null, both flags false and the count 0.
     */
    public GWBean() {
    }

    /**
     * Any nonzero byte reads back as true, which matches the 1/0 encoding written by
     * writeToParcel.
     */
    public GWBean(Parcel in) {
        this.gatewayId = in.readString();
        this.gatewayName = in.readString();
        this.familyId = in.readString();
        this.defending = in.readByte() != 0;
        this.subDeviceCount = in.readInt();
        this.online = in.readByte() != 0;
    }

}
