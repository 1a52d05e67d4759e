/*
 * Gives scan feedback: a short beep only when the ringer mode is normal, and a 200 ms vibration on
 * every call regardless of ringer mode. The tone generator is created lazily, reused across calls
 * and released by close; both methods are synchronized, so close cannot release it in the middle
 * of a beep.
 */
package com.branoro.basecore.ai.b2b.core.scan;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * 扫码成功时的提示音与振动(铃声模式为普通时才响)
 */
public class BeepManager {

    private static final long VIBRATE_DURATION = 200L;
    private static final int BEEP_DURATION = 150;

    private final Activity activity;
    private ToneGenerator toneGenerator;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    public synchronized void playBeepSoundAndVibrate() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            try {
                if (toneGenerator == null) {
                    // Volume 80 on ToneGenerator's 0 to 100 scale; creating the generator can
                    // throw a RuntimeException when the audio system cannot supply one.
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                }
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION);
            } catch (RuntimeException e) {
                // Dropping the reference makes the next call try to create a fresh generator.
                toneGenerator = null;
            }
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    public synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
