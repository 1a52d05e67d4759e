/*
 * Finishes the activity once 300 000 ms pass with no onActivity call. Each call cancels the
 * pending finish on the main-thread handler and reposts it unless paused.
 */
package com.branoro.basecore.ai.b2b.core.scan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码页长时间无操作(5 分钟)时关闭页面,以免相机一直开着耗电
 */
public class InactivityTimer {

    public static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };
    private boolean paused;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        // The countdown starts as soon as the timer is built.
        onActivity();
    }

    /** 有操作时重新计时 */
    public synchronized void onActivity() {
        handler.removeCallbacks(finishTask);
        if (!paused) {
            handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
        }
    }

    public synchronized void onPause() {
        paused = true;
        handler.removeCallbacks(finishTask);
    }

    public synchronized void onResume() {
        paused = false;
        onActivity();
    }

    public synchronized void shutdown() {
        paused = true;
        // Shutdown only cancels and marks paused, so a later onResume would arm the timer again.
        handler.removeCallbacks(finishTask);
    }
}
