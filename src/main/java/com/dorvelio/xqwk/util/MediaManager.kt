/*
 * Plays audio files through one lazily created MediaPlayer that every call shares. playSound
 * replaces whatever is playing, pause and resume act on that player, and release drops it so the
 * next playSound builds a fresh one.
 */
package com.dorvelio.xqwk.util

import android.media.AudioManager
import android.media.MediaPlayer

/**
 * Plays one voice note at a time.
 */
object MediaManager {

    private var mediaPlayer: MediaPlayer? = null
    private var isPause = false

    @JvmStatic
    fun playSound(filePath: String, onCompletionListener: MediaPlayer.OnCompletionListener) {
        val player = mediaPlayer ?: MediaPlayer().also {
            mediaPlayer = it
            // After an error the player is reset to idle, so the next playSound can load a new
            // file.
            it.setOnErrorListener { mp, _, _ ->
                mp.reset()
                false
            }
        }
        // Reset comes first because setDataSource is allowed only on an idle player; it also stops
        // any sound still playing.
        player.reset()
        try {
            @Suppress("DEPRECATION")
            player.setAudioStreamType(AudioManager.STREAM_MUSIC)
            player.setOnCompletionListener(onCompletionListener)
            player.setDataSource(filePath)
            // prepare is synchronous, so the file is read on the calling thread before start.
            player.prepare()
            player.start()
            isPause = false
        } catch (e: Exception) {
            // A file that can't be opened or prepared is dropped quietly, with no exception and no
            // completion callback.
            player.reset()
        }
    }

    @JvmStatic
    fun pause() {
        mediaPlayer?.let {
            if (it.isPlaying) {
                it.pause()
                isPause = true
            }
        }
    }

    @JvmStatic
    fun resume() {
        mediaPlayer?.let {
            // Only a player paused by pause() is restarted; resume after a sound has finished does
            // nothing.
            if (isPause) {
                it.start()
                isPause = false
            }
        }
    }

    @JvmStatic
    fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
