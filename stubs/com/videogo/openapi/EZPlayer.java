/*
 * Stand-in for the EZVIZ Open SDK's EZPlayer (com.videogo; the native stream player, no registry
 * serves it). No camera stream is reachable, so the stand-in plays an empty timeline: it reports
 * playback start (205) and end of the range (201) to the handler the way the real player does,
 * keeps the on-screen-display time from the wall clock, and writes no frames.
 */
package com.videogo.openapi;

import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class EZPlayer {
    public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
    public static final int MSG_REMOTEPLAYBACK_PLAY_FINISH = 201;
    public static final int MSG_REMOTEPLAYBACK_PLAY_SUCCUSS = 205;
    public static final int MSG_REMOTEPLAYBACK_STOP_SUCCESS = 221;

    private final String deviceSerial;
    private final int cameraNo;
    private Handler handler;
    private SurfaceHolder surfaceHolder;
    private String verifyCode;
    private Calendar start;
    private Calendar end;
    /** Timeline position in ms at the last start, seek or resume, and the clock then. */
    private long positionMs;
    private long clockMs;
    private boolean playing;
    private boolean paused;
    private String recordFile;
    private boolean soundOpen;

    EZPlayer(String deviceSerial, int cameraNo) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSurfaceHold(SurfaceHolder holder) {
        this.surfaceHolder = holder;
    }

    public void setPlayVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public boolean startPlayback(Calendar startTime, Calendar stopTime) {
        if (startTime == null || stopTime == null || !stopTime.after(startTime)) {
            return false;
        }
        start = (Calendar) startTime.clone();
        end = (Calendar) stopTime.clone();
        positionMs = 0;
        clockMs = SystemClock.elapsedRealtime();
        playing = true;
        paused = false;
        if (handler != null) {
            // arg1/arg2: the video size; the stand-in reports 16:9.
            handler.obtainMessage(MSG_REMOTEPLAYBACK_PLAY_SUCCUSS, 1280, 720).sendToTarget();
        }
        return true;
    }

    public boolean stopPlayback() {
        boolean was = playing;
        playing = false;
        paused = false;
        if (was && handler != null) {
            handler.sendEmptyMessage(MSG_REMOTEPLAYBACK_STOP_SUCCESS);
        }
        return was;
    }

    public boolean pausePlayback() {
        if (!playing || paused) {
            return false;
        }
        positionMs = currentPosition();
        paused = true;
        return true;
    }

    public boolean resumePlayback() {
        if (!playing || !paused) {
            return false;
        }
        clockMs = SystemClock.elapsedRealtime();
        paused = false;
        return true;
    }

    public boolean seekPlayback(Calendar seekTime) {
        if (!playing || seekTime == null) {
            return false;
        }
        positionMs = Math.max(0, seekTime.getTimeInMillis() - start.getTimeInMillis());
        clockMs = SystemClock.elapsedRealtime();
        return true;
    }

    private long currentPosition() {
        long position = paused ? positionMs : positionMs + SystemClock.elapsedRealtime() - clockMs;
        return Math.min(position, end.getTimeInMillis() - start.getTimeInMillis());
    }

    /** The time shown in the stream, or null when nothing plays. */
    public Calendar getOSDTime() {
        if (!playing) {
            return null;
        }
        Calendar osd = Calendar.getInstance();
        osd.setTimeInMillis(start.getTimeInMillis() + currentPosition());
        if (!osd.before(end) && handler != null && !paused) {
            paused = true;
            positionMs = end.getTimeInMillis() - start.getTimeInMillis();
            handler.sendEmptyMessage(MSG_REMOTEPLAYBACK_PLAY_FINISH);
        }
        return osd;
    }

    /** Live view: the stand-in reports the stream as started (102) and shows no frames. */
    public boolean startRealPlay() {
        if (handler != null) {
            handler.obtainMessage(MSG_REALPLAY_PLAY_SUCCESS, 1280, 720).sendToTarget();
        }
        return true;
    }

    public boolean stopRealPlay() {
        return true;
    }

    public boolean openSound() {
        soundOpen = true;
        return true;
    }

    /** Opens the record file; the stand-in stream has no frames to write into it. */
    public boolean startLocalRecordWithFile(String path) {
        if (!playing || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try {
            if (!file.exists() && !file.createNewFile()) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        recordFile = path;
        return true;
    }

    public boolean stopLocalRecord() {
        boolean was = recordFile != null;
        recordFile = null;
        return was;
    }
}
