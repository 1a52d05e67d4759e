/*
 * Shows toasts through one shared static Toast that is reused for every message, so a new text
 * replaces the current one instead of stacking. show applies a repeat rule: the same text again
 * within 2000 ms is dropped. The other overloads turn resources, codes or errors into a string and
 * then call show. All state is in static fields shared by every caller.
 */
package com.branoro.basecore.ai.b2b.core.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.branoro.msmartsdk.access.ErrorCodeManager;

public class ToastUtil {

    /**
     * oneTime is when the toast was last shown, twoTime is the time of the current request, and
     * oldMsg is the last text passed to setText.
     */
    public static long oneTime = 0L;
    public static long twoTime = 0L;
    public static Toast toast = null;
    public static String oldMsg;

    public static void showErrorToast(Context mContext, Throwable e){
        // Turns the throwable into a message through ErrorCodeManager; if that message is empty,
        // show displays nothing.
        String s = ErrorCodeManager.getInstance().parseServerErrorCode(e);
        showToast(mContext,s);
    }

    public static void showToast(Context context, String content) {
        show(context, content, Toast.LENGTH_SHORT);
    }

    public static void showToastDuration(Context context, String content, int duration) {
        show(context, content, duration);
    }

    public static void showToastLong(Context context, String content) {
        show(context, content, Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, int resid) {
        show(context, context.getString(resid), Toast.LENGTH_SHORT);

    }

    public static void showToastDuration(Context context, int resid, int duration) {
        show(context, context.getString(resid), duration);
    }

    public static void showToastLong(Context context, int resid) {
        show(context, context.getString(resid), Toast.LENGTH_LONG);
    }

    public static void show(Context context, String content, int duration) {
        // Empty text or a null context is ignored, with no toast created.
        if (TextUtils.isEmpty(content) || context == null) {
            return;
        }
            // The first call creates the toast with the given duration; later calls reuse it, so
            // their duration argument has no effect.
            if(toast == null){
                toast = Toast.makeText(context, content, duration);
                toast.show();
                oneTime = System.currentTimeMillis();
            }else{
                twoTime = System.currentTimeMillis();
                if(content.equals(oldMsg)){
                    // Same text within 2000 ms is skipped; for example, shown at 1000 and asked
                    // again at 2500 gives 1500, so it is skipped, while at 3100 it shows and the
                    // timer restarts.
                    if(twoTime - oneTime > 2000){
                        toast.show();
                        oneTime = twoTime;
                    }
                }else{
                    oldMsg = content;
                    toast.setText(content);
                    toast.show();
                    oneTime = twoTime;
                }
            }
    }

    public static void showToast(Context context, int rid, int code) {
        if (context == null) {
            return;
        }
        String msg = context.getResources().getString(rid);
        // Appends the code in brackets, for example "Failed(404)".
        show(context, msg + "(" + code + ")", Toast.LENGTH_SHORT);
    }

    /**
     * Cancelling hides the current toast but keeps the instance, so the next show reuses it.
     */
    public static void cancelToast(){
        if(toast!=null){
            toast.cancel();
        }
    }
}
