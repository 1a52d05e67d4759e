/*
 * Process-wide beep player: getInstance hands out one shared object holding the application
 * context, and playAudioFile checks the ringer mode before sounding a short tone through a
 * ToneGenerator it builds on first use and then reuses.
 */
package com.branoro.ezcamera.ui.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * 操作提示音（录像开始、结束）
 */
public class AudioPlayUtil {
    public static final int RECORD_SOUND = 1;

    private static AudioPlayUtil instance;

    private final Context context;
    /**
     * Built on the first play and kept; reset to null after a failure so the next call builds a
     * new one.
     */
    private ToneGenerator toneGenerator;

    private AudioPlayUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AudioPlayUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayUtil(context);
        }
        return instance;
    }

    /**
     * 静音模式下不播放
     */
    public void playAudioFile(int type) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A null AudioManager does not block playback; vibrate and silent modes do.
        if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        // Any type other than RECORD_SOUND (1) is silently ignored.
        if (type == RECORD_SOUND) {
            try {
                if (toneGenerator == null) {
                    // MAX_VOLUME is 100, so the tone plays at volume 50 on the music stream.
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
                }
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            } catch (RuntimeException e) {
                toneGenerator = null;
            }
        }
    }
}
