package com.branoro.msmartsdk.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Starts the system and app screens the stack opens: an activity by its intent action, the
 * location settings, the phone dialler.
 */
public class IntentUtils {

    private static final String TAG = "IntentUtils";

    /**
     * Starts the activity that answers the given action; false when none does.
     */
    public static boolean startActivityIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        return start(context, intent);
    }

    public static boolean goOpenLocationService(Context context) {
        return start(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Opens the dialler with the number filled in (the user places the call).
     */
    public static boolean goCallPhone(Context context, String phoneNumber) {
        return start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "no activity for " + intent);
            return false;
        }
    }
}
