/*
 * Starts device vibration through the system Vibrator service, either once for a duration or along
 * a pattern.
 */
package com.branoro.doorlock.msmart.util;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
    public static void Vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }
    public static void Vibrate(Activity activity, long[] pattern,boolean isRepeat) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Repeat index 1 loops the pattern from its second element; -1 plays it once.
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }
}
