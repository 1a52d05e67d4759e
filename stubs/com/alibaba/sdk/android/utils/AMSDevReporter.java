// Stand-in for the Aliyun AMS utils reporter (com.aliyun.ams:alicloud-android-utils, not served by a
// public registry). It replaces the SDK-activation report sent to Aliyun with a log line; nothing is
// sent anywhere.
package com.alibaba.sdk.android.utils;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AMSDevReporter {

    public enum AMSSdkTypeEnum {
        AMS_HOTFIX
    }

    public enum AMSSdkExtInfoKeyEnum {
        AMS_EXTINFO_KEY_VERSION
    }

    public static void asyncReport(Context context, AMSSdkTypeEnum type, Map<String, Object> extInfo) {
        Log.i("AMSDevReporter", "active " + type + " " + extInfo);
    }
}
