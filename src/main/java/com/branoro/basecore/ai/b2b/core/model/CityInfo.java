/*
 * City record with a numeric id, city code, Chinese and English names, and province and country
 * names, passed between Android components as a Parcelable. writeToParcel writes the five string
 * fields in a fixed order, and the Parcel constructor reads them back in that same order. The id
 * is not written, so a city rebuilt from a Parcel has a null id. CREATOR is the factory Android
 * uses to rebuild instances and arrays from a Parcel.
 */
package com.branoro.basecore.ai.b2b.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CityInfo implements Parcelable {
    /**
     * Boxed Long, so it can be null, as it is for the no-argument constructor and after
     * unparcelling.
     */
    public Long id;
    public String cityNo;
    public String chName;
    public String enName;
    public String provinceName;
    public String countryName;

    public CityInfo() {

    }

    /**
     * Only the id is set; all name fields stay null.
     */
    public CityInfo(Long id) {
        this.id = id;
    }

    public CityInfo(Long id, String cityNo, String chName, String enName, String provinceName, String countryName) {
        this.id = id;
        this.cityNo = cityNo;
        this.chName = chName;
        this.enName = enName;
        this.provinceName = provinceName;
        this.countryName = countryName;
    }

    public String getChName() {
        return this.chName;
    }

    public void setChName(String chName) {
        this.chName = chName;
    }

    public String getCityNo() {
        return this.cityNo;
    }

    public void setCityNo(String cityNo) {
        this.cityNo = cityNo;
    }

    public String getCountryName() {
        return this.countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProvinceName() {
        return this.provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    @Override
    public String toString() {
        // Produces e.g. CityInfo{id=5, cityNo='x', chName='y', enName='z', provinceName='p',
        // countryName='c'}; null fields print as null.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CityInfo{");
        stringBuilder.append("id=");
        stringBuilder.append(this.id);
        stringBuilder.append(", cityNo='");
        stringBuilder.append(this.cityNo);
        stringBuilder.append('\'');
        stringBuilder.append(", chName='");
        stringBuilder.append(this.chName);
        stringBuilder.append('\'');
        stringBuilder.append(", enName='");
        stringBuilder.append(this.enName);
        stringBuilder.append('\'');
        stringBuilder.append(", provinceName='");
        stringBuilder.append(this.provinceName);
        stringBuilder.append('\'');
        stringBuilder.append(", countryName='");
        stringBuilder.append(this.countryName);
        stringBuilder.append('\'');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    // Parcelling part

    public CityInfo(Parcel in) {
        // The reads must match the write order in writeToParcel; swapping either side would put
        // values into the wrong fields.
        this.cityNo = in.readString();
        this.chName = in.readString();
        this.enName = in.readString();
        this.provinceName = in.readString();
        this.countryName = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is left out, so it does not survive a round trip through a Parcel.
        dest.writeString(this.cityNo);
        dest.writeString(this.chName);
        dest.writeString(this.enName);
        dest.writeString(this.provinceName);
        dest.writeString(this.countryName);
    }

    /**
     * Android looks up this static CREATOR field to rebuild CityInfo objects; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<CityInfo> CREATOR = new Creator<CityInfo>() {
        @Override
        public CityInfo createFromParcel(Parcel source) {
            return new CityInfo(source);
        }

        @Override
        public CityInfo[] newArray(int size) {
            return new CityInfo[size];
        }
    };
}
