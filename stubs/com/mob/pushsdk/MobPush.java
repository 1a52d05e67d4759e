/*
 * Stand-in for MobTech's MobPush client (com.mob.pushsdk.MobPush), a push service no public
 * registry serves. No push server is reached: the registration id is one random id per install,
 * kept in the app's preferences; stop/restart only switch the stopped flag.
 */
package com.mob.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.util.UUID;

public class MobPush {

    private static final String PREFS = "mobpush_standin";
    private static volatile boolean stopped;

    /** Hands the install's registration id to the callback on the main thread. */
    public static void getRegistrationId(final MobPushCallback<String> callback) {
        final String rid = registrationId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(rid);
            }
        });
    }

    public static void stopPush() {
        stopped = true;
    }

    public static void restartPush() {
        stopped = false;
    }

    public static boolean isPushStopped() {
        return stopped;
    }

    private static synchronized String registrationId() {
        Context context = MobSDK.getContext();
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String rid = prefs.getString("rid", null);
        if (rid == null) {
            rid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("rid", rid).apply();
        }
        return rid;
    }
}
