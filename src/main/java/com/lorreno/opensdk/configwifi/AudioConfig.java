/*
 * Plays an audio file on a loop through one shared MediaPlayer. startPlaying checks the path and
 * that nothing is already playing, raises the playing flag, and hands the file to an AudioRunnable
 * on a new thread, which prepares and starts the player. stopPlaying clears the flag, then stops
 * and releases the player; both sides lock on the player object.
 */
package com.lorreno.opensdk.configwifi;

import android.media.MediaPlayer;

import com.lorreno.common.log.Logger;

import java.io.File;
import java.io.IOException;

public class AudioConfig {
    public static final String TAG = "LCOpenSDK_AudioConfig   : ";
    public MediaPlayer mediaPlayer = null;
    public boolean playing = false;

    /**
     * Returns -1 for a null or empty path, a missing file, or playback already in progress, and 0
     * otherwise. A 0 only means the worker thread was launched, since prepare errors surface later
     * on that thread.
     */
    public final int startPlaying(String str) {
        if (str == null || str.length() == 0) {
            Logger.e("LCOpenSDK_AudioConfig   : ", "the filePath  is invalid");
            return -1;
        } else if (!new File(str).exists()) {
            Logger.e("LCOpenSDK_AudioConfig   : ", "the voice file is not exists");
            return -1;
        } else if (this.playing || !(this.mediaPlayer == null || !this.mediaPlayer.isPlaying())) {
            Logger.e("LCOpenSDK_AudioConfig   : ", "the voice data  is playing");
            return -1;
        } else {
            // Set before the thread starts, so a second call made straight away is rejected.
            this.playing = true;
            new Thread(new AudioRunnable(str)).start();
            return 0;
        }
    }

    public final void stopPlaying() {
        this.playing = false;
        if (this.mediaPlayer != null) {
            synchronized (this.mediaPlayer) {
                // Stop and release happen only while the player reports playing. The reference is
                // then cleared, so the next AudioRunnable builds a fresh player.
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                    this.mediaPlayer.release();
                    Logger.d("LCOpenSDK_AudioConfig   : ", "stop and release MediaPlayer");
                    this.mediaPlayer = null;
                }
            }
        }
    }

    public class AudioRunnable implements Runnable {
        public String filePath;

        public AudioRunnable(String str) {
            this.filePath = str;
            // Created on the caller's thread, so the player exists before run locks on it.
            if (AudioConfig.this.mediaPlayer == null) {
                AudioConfig.this.mediaPlayer = new MediaPlayer();
                Logger.d("LCOpenSDK_AudioConfig   : ", "construct  MediaPlayer");
            }
        }

        @Override
        public void run() {
            try {
                synchronized (AudioConfig.this.mediaPlayer) {
                    AudioConfig.this.mediaPlayer.setDataSource(this.filePath);
                    AudioConfig.this.mediaPlayer.prepare();
                    AudioConfig.this.mediaPlayer.start();
                    // Looping keeps the sound going until stopPlaying is called.
                    AudioConfig.this.mediaPlayer.setLooping(true);
                    AudioConfig.this.playing = true;
                }
            } catch (IOException e) {
                // Clearing the flag on failure lets a later startPlaying call try again.
                AudioConfig.this.playing = false;
                Logger.e("LCOpenSDK_AudioConfig   : ", e.toString());
                e.printStackTrace();
            }
        }
    }
}
