/*
 * Holds one push message with every field as a string, the read flag included as "true" or "false"
 * text, and converts it to ContentValues for PushDao and to and from a Parcel. The key is never
 * stored: getPrimaryKey derives it on each call from message and receiveTime. Two messages with
 * the same text and receive time therefore share a key even for different users, and changing
 * either field changes the key.
 */
package com.branoro.msmartsdk.b2blibs.data.entity;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * 推送Entity
 */
public class PushEntity extends BaseEntity {
    /**
     * These names are both the column names in PushDao's table SQL and the keys used in
     * getContentValues.
     */
    public static final String FIELD_PRIMARY_KEY = "_id";
    public static final String FIELD_USER_ID = "user_id";
    public static final String FIELD_MESSAGE = "message";
    public static final String FIELD_RECEIVE_TIME = "receive_time";
    public static final String FIELD_PUSH_TYPE = "push_type";
    public static final String FIELD_IS_READ = "is_read";


    public String userId; // 用户Id
    public String pushType; // 推送类型
    public String receiveTime; // 接收时间
    /**
     * The constructor and setter store String.valueOf of a boolean, but the public field and the
     * Parcel constructor can hold any text; getIsRead treats anything other than "true" (case
     * ignored) as false.
     */
    public String isRead; // 是否已读
    public String message; // 消息主体

    public PushEntity() {
    }

    public PushEntity(String userId, String message, String receiveTime, String pushType, boolean isRead) {
        this.receiveTime = receiveTime;
        this.userId = userId;
        this.message = message;
        this.pushType = pushType;
        this.isRead = String.valueOf(isRead);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // The int key is stored as its decimal text, and PushDao matches rows with String.valueOf
        // of the same int, so both sides agree.
        values.put(FIELD_PRIMARY_KEY, String.valueOf(getPrimaryKey()));
        values.put(FIELD_USER_ID, getUserId());
        values.put(FIELD_MESSAGE, getMessage());
        values.put(FIELD_RECEIVE_TIME, getReceiveTime());
        values.put(FIELD_PUSH_TYPE, getPushType());
        // Passing through getIsRead turns any text other than "true" into "false" before it is
        // stored.
        values.put(FIELD_IS_READ, String.valueOf(getIsRead()));
        return values;
    }

    public boolean getIsRead() {
        return Boolean.valueOf(isRead);
    }

    public String getMessage() {
        return message;
    }

    public int getPrimaryKey() {
        // Example: message "a" hashes to 97 and receiveTime "10" gives the text "9710", whose hash
        // is the key. A null message throws NullPointerException; a null receiveTime becomes the
        // text "null".
        return String.format("%s%s", message.hashCode(), receiveTime).hashCode();
    }

    public String getPushType() {
        return pushType;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = String.valueOf(isRead);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "PushEntity{ " +
                "primaryKey='" + getPrimaryKey() + '\'' +
                " |  mUserId='" + userId + '\'' +
                " |  mMessage='" + message + '\'' +
                " |  mReceiveTime='" + receiveTime + '\'' +
                " |  mPushType='" + pushType + '\'' +
                " |  isRead='" + isRead + '\'' +
                " |  this=" + super.toString() +
                '}';
    }


    /**
     * Reads in the same order writeToParcel writes; changing either order without the other shifts
     * values into the wrong fields.
     */
    public PushEntity(Parcel in) {
        receiveTime = in.readString();
        userId = in.readString();
        message = in.readString();
        pushType = in.readString();
        isRead = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(receiveTime);
        dest.writeString(userId);
        dest.writeString(message);
        dest.writeString(pushType);
        dest.writeString(isRead);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PushEntity clone() throws CloneNotSupportedException {
        return (PushEntity) super.clone();
    }

    /**
     * Android's Parcelable uses this static CREATOR field to rebuild entities and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<PushEntity> CREATOR = new Parcelable.Creator<PushEntity>() {
        @Override
        public PushEntity createFromParcel(Parcel source) {
            return new PushEntity(source);
        }

        @Override
        public PushEntity[] newArray(int size) {
            return new PushEntity[size];
        }
    };
}
