/*
 * Mutable holder for one location result and its status code, made Parcelable so it can be put in
 * a Parcel. writeToParcel and the Parcel constructor must handle the same fields in the same order
 * and with the same types. toString lists every field for logging.
 */
package com.branoro.libui.smart.lib.ui.location;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationInfo implements Parcelable {

    /**
     * NO_LOCATION is the starting state, LOCATING is set by a city-mode start, and SUCCESS or FAIL
     * is set by BaiduLocHelper's result callback. Its stopLocation stops the client only when the
     * status is not NO_LOCATION.
     */
    public static final int NO_LOCATION = 0;// 没有定位
    public static final int LOCATING = 1;// 定位中
    public static final int LOCATION_SUCCESS = 2;// 定位成功
    public static final int LOCATION_FAIL = -1;// 定位失败


    /**
     * The coordinates are held both as strings and as doubles, and BaiduLocHelper fills both from
     * the same fix.
     */
    public String latitude;  //纬度
    public String longitude;  //经度
    public double dLatitude;
    public double dLongitude;
    /**
     * BaiduLocHelper never sets altitude, cityCode, direction, radius or speed, so there they keep
     * null or 0.
     */
    public String altitude;  //海拔
    public String cityCode;  //城市code
    public String cityname;  //城市名称
    public String district;  //区域名称
    public String provincename;  //省份名称
    public float direction;   //手机方向
    public float radius;  //精度
    public float speed;  //速度
    public int status = NO_LOCATION;  //定位状态


    public LocationInfo() {

    }


    @Override
    public String toString() {
        return "LocationInfo{" +
                "latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", dLatitude=" + dLatitude +
                ", dLongitude=" + dLongitude +
                ", altitude='" + altitude + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", cityname='" + cityname + '\'' +
                ", district='" + district + '\'' +
                ", provincename='" + provincename + '\'' +
                ", direction=" + direction +
                ", radius=" + radius +
                ", speed=" + speed +
                ", status=" + status +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor. A new field must be added at the same
        // position in both, or every field after it is read back wrong.
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeDouble(dLatitude);
        dest.writeDouble(dLongitude);
        dest.writeString(altitude);
        dest.writeString(cityCode);
        dest.writeString(cityname);
        dest.writeString(district);
        dest.writeString(provincename);
        dest.writeFloat(direction);
        dest.writeFloat(radius);
        dest.writeFloat(speed);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    public static final Parcelable.Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {

        @Override
        public LocationInfo createFromParcel(Parcel source) {
            return new LocationInfo(source);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };

    /**
     * Reads fields in the exact order writeToParcel wrote them: strings, doubles, strings, floats,
     * then the int status.
     */
    public LocationInfo(Parcel in) {
        latitude = in.readString();
        longitude = in.readString();
        dLatitude = in.readDouble();
        dLongitude = in.readDouble();
        altitude = in.readString();
        cityCode = in.readString();
        cityname = in.readString();
        district = in.readString();
        provincename = in.readString();
        direction = in.readFloat();
        radius = in.readFloat();
        speed = in.readFloat();
        status = in.readInt();
    }
}
