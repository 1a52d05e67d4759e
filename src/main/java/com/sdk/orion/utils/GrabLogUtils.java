package com.sdk.orion.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Diagnostic lines of the speaker client. Always logged; also appended to Constant's log file when
 * logging is enabled and a path is set.
 */
public class GrabLogUtils {

    public static final String TAG = "GrabLogUtils";

    public static synchronized void write(String message) {
        Log.d(TAG, message);
        if (!Constant.isLogEnable() || TextUtils.isEmpty(Constant.getLogFilePath())) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(Constant.getLogFilePath(), true)) {
            writer.write(time + " " + message + "\n");
        } catch (IOException e) {
            Log.w(TAG, "cannot write log file", e);
        }
    }

    public static void write(Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        write(trace.toString());
    }
}
