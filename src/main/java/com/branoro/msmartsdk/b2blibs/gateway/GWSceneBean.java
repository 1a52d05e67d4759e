/*
 * Holds a scene's numeric id, numeric type and name, and can be passed through an Android Parcel
 * or shallow-cloned. The Parcel layout is two ints followed by a string: writeToParcel writes them
 * and the Parcel constructor reads them back in the same order. No equals or hashCode is defined,
 * so two beans with the same sceneId are still different objects to collections.
 */
package com.branoro.msmartsdk.b2blibs.gateway;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 场景
 */
public class GWSceneBean implements Parcelable, Cloneable {

    public static final String TAG = GWSceneBean.class.getSimpleName();

    /**
     * Both are plain ints with no range check, so any int value survives the trip through the
     * Parcel.
     */
    public int sceneId, type;
    public String name;

    public GWSceneBean(int sceneId, int type, String name) {
        this.sceneId = sceneId;
        this.type = type;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getSceneId() {
        return sceneId;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Wraps the int fields in quotes like strings, so sceneId 5 prints as mSceneId='5'.
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append("GWSceneBean{")
                .append(" mSceneId='").append(sceneId).append('\'')
                .append(" | ").append(" mName='").append(name).append('\'')
                .append(" | ").append(" mType='").append(type).append('\'')
                .append(" | ").append(" this=").append(super.toString())
                .append('}')
                .toString();
    }


    public static final Creator<GWSceneBean> CREATOR = new Creator<GWSceneBean>() {
        public GWSceneBean createFromParcel(Parcel source) {
            return new GWSceneBean(source);
        }

        public GWSceneBean[] newArray(int size) {
            return new GWSceneBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sceneId);
        dest.writeInt(this.type);
        dest.writeString(this.name);
    }

    @Override
    public GWSceneBean clone() throws CloneNotSupportedException {
        return (GWSceneBean) super.clone();
    }

    public GWSceneBean(Parcel in) {
        this.sceneId = in.readInt();
        this.type = in.readInt();
        this.name = in.readString();
    }

}
