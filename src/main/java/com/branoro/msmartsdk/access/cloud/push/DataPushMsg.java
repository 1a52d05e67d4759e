/*
 * Base class of the push message types here. It holds the raw push type, user id, content and
 * message strings, and gives a default event code of 0 and null tips. getExtras flattens a message
 * into an Android Bundle by reflection: it renames home group and appliance keys, enriches
 * appliance entries from the local device database, and finally adds pushMessage.
 */
package com.branoro.msmartsdk.access.cloud.push;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.entity.Device;

import java.lang.reflect.Field;

public class DataPushMsg {
    public String pushType;
    public String pushUserId;
    public String pushContent;
    public String pushMessage;

    /**
     * Compared with each accept field's text in getExtras, so both a String "1" and an int 1 count
     * as accepted.
     */
    public static final String ACCEPT = "1";

    public int getEventCode() {
        return 0;
    }

    public String getTips() {
        return null;
    }

    /**
     * Field names come from getClass() of this object, but values are read from the argument. The
     * argument must therefore be an instance of that class, since Field.get on another type throws
     * IllegalArgumentException, which is not caught.
     */
    public Bundle getExtras(final DataPushMsg dataPushMsg) {
        // For a subclass only its own declared fields are listed, so the inherited pushType,
        // pushUserId and pushContent are not copied, while static fields declared there are.
        Field[] fieldsArray = getClass().getDeclaredFields();
        if (fieldsArray != null) {
            try {
                Bundle bundle = new Bundle();
                for (Field field : fieldsArray) {
                    field.setAccessible(true);
                    // Null fields become an empty string and numbers use toString; for example, an
                    // eventCode of 24582 becomes "24582".
                    String value = field.get(dataPushMsg) == null ? "" : field.get(dataPushMsg).toString();
                    if (TextUtils.equals(field.getName(), "homegroupId")) {
                        bundle.putString("familyID", value);
                    } else if (TextUtils.equals(field.getName(), "homegroupNumber")) {
                        bundle.putString("familyNumber", value);
                    } else if (TextUtils.equals(field.getName(), "applianceId")) {
                        bundle.putString("deviceID", value);
                        // put additional key-value
                        final Device device = DBManager.getInstance().getDeviceDao().queryByDeviceID(value);
                        if (device != null) {
                            bundle.putString("deviceName", device.getDeviceName());
                            bundle.putString("deviceType", device.getDeviceType());
                            bundle.putString("deviceSubType", device.getDeviceModelNum());
                            bundle.putString("SN", device.getDeviceSN());
                            bundle.putString("deviceSSID", device.getDeviceSSID());
                        }
                    } else if (TextUtils.equals(field.getName(), "accept")) {
                        bundle.putBoolean("isAccept", value.equals(ACCEPT));
                    } else {
                        bundle.putString(field.getName(), value + "");
                    }

                }
                // put pushMessage key-value for all data push
                bundle.putString("pushMessage", pushMessage);
                return bundle;
            } catch (IllegalAccessException iae) {
                // One inaccessible field discards the whole bundle instead of returning partial
                // data.
                return null;
            }
        }
        return null;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getPushMessage() {
        return pushMessage;
    }

    public String getPushType() {
        return pushType;
    }

    public String getPushUserId() {
        return pushUserId;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public void setPushMessage(String pushMessage) {
        this.pushMessage = pushMessage;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public void setPushUserId(String pushUserId) {
        this.pushUserId = pushUserId;
    }
}
