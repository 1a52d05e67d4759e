/*
 * Stand-in for MobTech's MobSDK (com.mob.MobSDK), the base of the MobPush push service, which no
 * public Maven registry serves. It only keeps the application context for MobPush.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
