/*
 * Describes one family with its name, owner user id and a single nested GWBean for its gateway,
 * and can travel through an Android Parcel or be cloned. Equality and hashing use familyId alone,
 * so the nested gateway and the names don't affect whether two families match. writeToParcel and
 * the Parcel constructor share one field order, with the gateway written as a nested Parcelable
 * that GWBean.CREATOR restores.
 */
package com.branoro.msmartsdk.b2blibs.gateway;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 家庭
 */
public class GWFamilyBean implements Parcelable, Cloneable {

    public static final String TAG = GWFamilyBean.class.getSimpleName();


    public GWBean gatewayBean;

    public String familyId;
    public String familyName;
    public String userId;


    public GWFamilyBean() {
    }

    public GWFamilyBean(String familyId, String familyName, String userId, GWBean gwBean) {
        this.familyId = familyId;
        this.familyName = familyName;
        this.userId = userId;
        this.gatewayBean = gwBean;
    }

    /**
     * Matches the exact class and then familyId; a null familyId matches only another null
     * familyId.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || GWFamilyBean.class != obj.getClass()) return false;
        GWFamilyBean that = (GWFamilyBean) obj;
        return familyId != null ? familyId.equals(that.familyId) : that.familyId == null;
    }

    public String getFamilyId() {
        return familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public GWBean getGatewayBean() {
        return gatewayBean;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int hashCode() {
        return familyId != null ? familyId.hashCode() : 0;
    }


    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setGatewayBean(GWBean gatewayBean) {
        this.gatewayBean = gatewayBean;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("GWFamilyBean{")
                .append(" mFamilyId='").append(familyId).append('\'')
                .append(" | ").append(" mFamilyName='").append(familyName).append('\'')
                .append(" | ").append(" mUserId='").append(userId).append('\'')
                .append(" | ").append(" mGatewayBean=").append(gatewayBean)
                .append(" | ").append(" this=").append(super.toString())
                .append('}')
                .toString();
    }


    /**
     * Shallow copy: the clone refers to the same GWBean as the original, so a setter called on
     * getGatewayBean() of either one changes both. Clone the GWBean as well if the two must
     * differ.
     */
    @Override
    public GWFamilyBean clone() throws CloneNotSupportedException {
        return (GWFamilyBean) super.clone();
    }


    public static final Creator<GWFamilyBean> CREATOR = new Creator<GWFamilyBean>() {
        public GWFamilyBean createFromParcel(Parcel source) {
            return new GWFamilyBean(source);
        }

        public GWFamilyBean[] newArray(int size) {
            return new GWFamilyBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.familyId);
        dest.writeString(this.familyName);
        dest.writeString(this.userId);
        // Parcel.writeParcelable writes the class name followed by the bean's own fields, or a
        // null marker when gatewayBean is null; readParcelable then gives back null.
        dest.writeParcelable(this.gatewayBean, flags);
    }

    public GWFamilyBean(Parcel in) {
        this.familyId = in.readString();
        this.familyName = in.readString();
        this.userId = in.readString();
        // GWBean's class loader is used to find the class by the name written above; this read
        // must come after the three strings, in the same order as writeToParcel.
        this.gatewayBean = in.readParcelable(GWBean.class.getClassLoader());
    }

}
