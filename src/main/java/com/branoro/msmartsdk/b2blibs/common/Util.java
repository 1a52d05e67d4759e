package com.branoro.msmartsdk.b2blibs.common;

import android.os.Bundle;

import com.branoro.msmartsdk.openapi.event.MSmartEvent;

/**
 * Log helpers of the SLK adapters.
 */
public class Util {

    /**
     * "code=4102, message=..., extras={key=value, ...}" for a log line.
     */
    public static String convertMSmartEventToString(MSmartEvent event) {
        if (event == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("code=").append(event.getEventCode()).append(", message=").append(event.getEventMessage());
        Bundle extras = event.getExtraData();
        if (extras != null) {
            sb.append(", extras={");
            boolean first = true;
            for (String key : extras.keySet()) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(key).append('=').append(extras.get(key));
            }
            sb.append('}');
        }
        return sb.toString();
    }

    public static String bytesToSpaceHexString(byte[] data) {
        return com.branoro.msmartsdk.common.utils.Util.bytesToSpaceHexString(data);
    }
}
