/*
 * Plays back recorded camera video inside a RecyclerView list, one row at a time, through a single
 * EZOpenSDK player. Every bound row gets its own listeners, but the playback state lives on the
 * adapter and is shared by all rows: the player, the active holder, the current CameraInfoBean and
 * the playState code. A play click stores the clicked row as the active holder and passes it to
 * the CameraItemClickListener; startPlay relies on that holder already being stored, because it
 * writes to the active row's title bar. startPlay then starts playback over the item's time range
 * and a one-second timer. Player events and timer ticks arrive as Messages on messageHandler,
 * which routes them to the success, error, segment-end and progress handlers.
 */
package com.branoro.ezcamera.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.ezcamera.list.RemoteListUtil;
import com.branoro.ezcamera.model.bean.CameraInfoBean;
import com.branoro.ezcamera.ui.common.ScreenOrientationHelper;
import com.branoro.ezcamera.ui.util.AudioPlayUtil;
import com.branoro.ezcamera.ui.util.DataManager;
import com.branoro.ezcamera.ui.util.VerifyCodeInput;
import com.branoro.ezcamera.widget.loading.LoadingView;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;
import com.videogo.util.SDCardUtil;
import com.videogo.util.Utils;
import com.videogo.widget.CheckTextButton;
import com.videogo.widget.CustomRect;
import com.videogo.widget.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The adapter is also the surface callback, the touch listener and the verify-code listener, so
 * those events all act on the shared player and on the active holder field rather than on the row
 * that raised them.
 */
public class CameraAdapter extends RecyclerView.Adapter<CameraAdapter.ViewHolder>
        implements SurfaceHolder.Callback, View.OnTouchListener, VerifyCodeInput.VerifyCodeInputListener {
    public static final String TAG = "CameraAdapter";

    public Activity activity;
    public ScreenOrientationHelper orientationHelper;
    public LocalInfo localInfo;
    /**
     * The item now playing, set by startPlay; the time-range math, verify-code handling and player
     * creation all read its serial, start and end times.
     */
    public CameraInfoBean cameraInfo;

    /**
     * Backs getItemCount and gives the item for each row's play click; filled once in the
     * constructor and not changed by the code shown.
     */
    public List<CameraInfoBean> cameraInfos;
    public LayoutInflater inflater;
    public CameraItemClickListener itemClickListener;

    // 1 停止, 3 暂停, 4 已停止运行, 5 正在播放
    public int playState = 0;
    /**
     * True while the pause button shows the pause icon; onPlayPauseBtnClick flips it, and onStop
     * only stops playback when it is true.
     */
    public boolean isPlaying = true;
    public boolean isRecording = false;
    public AudioPlayUtil audioPlayer = null;
    public EZPlayer player;
    /**
     * Video height divided by width, used to size the surface; the default of 9/16 = 0.5625 holds
     * until the player reports a frame size.
     */
    public float aspectRatio = 9.0f / 16.0f;
    /**
     * Only one timer runs at a time, because startProgressTimer cancels the previous timer and
     * task before scheduling new ones.
     */
    public Timer progressTimer = null;
    public TimerTask progressTask = null;
    /**
     * Reset to 0 whenever controls are shown, hidden or reloaded, and wrapped back to 0 in
     * onProgressTick once it reaches 5.
     */
    public int tickCount = 0;
    public float scale = 1.0f;

    public boolean controlsHidden = true;
    /**
     * The row that owns the running playback, assigned in the play button handler; most
     * UI-updating methods dereference it without a null check, so they must not run before a play
     * click.
     */
    public ViewHolder holder;
    /**
     * Kept in step by onOrientationChanged, and read when sizing the surface, when consuming
     * touches and when deciding whether to lock sensor rotation.
     */
    public int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * The list is copied into a new ArrayList, so adding or removing entries in the caller's list
     * later does not change the item count. The screen size and a fixed-height bar are stored in
     * the shared LocalInfo singleton for the later surface sizing.
     */
    public CameraAdapter(Activity activity, Context context, List<CameraInfoBean> cameraInfos) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.cameraInfos = new ArrayList<CameraInfoBean>();
        this.cameraInfos.addAll(cameraInfos);
        localInfo = LocalInfo.getInstance();
        localInfo.setSoundOpen(true);
        audioPlayer = AudioPlayUtil.getInstance(context);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        localInfo.setScreenWidthHeight(dm.widthPixels, dm.heightPixels);
        // The bar height is 25 dp rounded up to pixels; for example, a density of 3.0 gives
        // ceil(75.0) = 75 px.
        localInfo.setNavigationBarHeight((int) Math.ceil(25 * activity.getResources().getDisplayMetrics().density));
    }

    /**
     * Created with the no-argument Handler constructor, so it delivers on the Looper of the thread
     * that builds the adapter; the Timer thread's 5000 ticks and the player's callbacks are
     * handled there.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "msg.what=" + msg.what);
            switch (msg.what) {
                // For this code the player puts the decoded video width in arg1 and the height in
                // arg2, which handlePlaySuccess uses for the aspect ratio.
                case 205:
                    handlePlaySuccess(msg);
                    break;
                // This message carries an ErrorInfo in obj; handlePlayError reads its errorCode to
                // choose between the verify-code prompt and a generic toast.
                case 206:
                    ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                    handlePlayError(errorInfo);
                    LogUtils.i(TAG, "RemoteListContant.MSG_REMOTEPLAYBACK_PLAY_FAIL");
                    break;
                // These codes both mean the segment has ended; 4012 below leads to the same
                // handler only when arg1 holds 380061.
                case 201:
                case 380061:
                    handlePlaySegmentOver();
                    break;
                case 4012:
                    if (msg.arg1 == 380061) {
                        handlePlaySegmentOver();
                    }
                    break;
                case 221:
                    LogUtil.debugLog(TAG, "stop playback success");
                    break;
                case 5000:
                    // 进度定时器触发
                    onProgressTick();
                    break;
                case 6000:
                    LogUtils.i(TAG, "RemoteListContant.MSG_REMOTELIST_STREAM_TIMEOUT");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 播放成功回调
     */
    private void handlePlaySuccess(Message msg) {
        // A zero width keeps the previous ratio and avoids a divide by zero; for example, 1920 by
        // 1080 gives 1080 / 1920 = 0.5625.
        int videoWidth = msg.arg1;
        int videoHeight = msg.arg2;
        if (videoWidth != 0) {
            aspectRatio = (videoHeight * 1.0f) / (videoWidth * 1.0f);
        }
        // Setting state 5 lets onProgressTick start reading the OSD time, and turns the pause
        // button into a real pause rather than a stop.
        playState = 5;
        controlsHidden = true;
        holder.controlArea.setVisibility(View.VISIBLE);
        holder.progressArea.setVisibility(View.VISIBLE);
        tickCount = 0;
        holder.videoRecordingBtn.setEnabled(true);
        // Sensor rotation is switched on only once video is showing; pausePlay and the portrait
        // non-playing branch of onOrientationChanged switch it off again.
        orientationHelper.enableSensorOrientation();
        holder.loadingImgView.setVisibility(View.GONE);
        holder.loadingPbLayout.setVisibility(View.GONE);
        holder.touchProgressLayout.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.loadingPlayLin.setVisibility(View.GONE);
        // Sound is opened on every successful start, together with the LocalInfo flag the
        // constructor set to true.
        if (player!=null){
            player.openSound();
        }
    }

    /**
     * The target area is the full screen width by the screen height, minus the stored bar height
     * when in portrait; the SDK helper then fits the video's aspect ratio into it.
     */
    private void adjustSurfaceLayout(ViewHolder holder) {
        int viewWidth = localInfo.getScreenWidth();
        // 竖屏时需扣除导航栏高度
        int viewHeight = orientation == Configuration.ORIENTATION_PORTRAIT
                ? localInfo.getScreenHeight() - localInfo.getNavigationBarHeight()
                : localInfo.getScreenHeight();
        // The fourth argument is the width scaled to a 16:9 height, for example 1080 px wide gives
        // 607 px, which the SDK helper receives as the reference height.
        RelativeLayout.LayoutParams realplayPlayerParam = Utils.getPlayViewLp(aspectRatio, orientation,
                localInfo.getScreenWidth(), (int) (localInfo.getScreenWidth() * 9.f / 16.f),
                viewWidth, viewHeight);

        // Only the computed width and height are kept, in fresh RelativeLayout params that center
        // the surface in its parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(realplayPlayerParam.width, realplayPlayerParam.height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.surfaceView.setLayoutParams(params);
        applySurfaceScale(1, null, null);
    }

    private void applySurfaceScale(float scale, CustomRect displayRect, CustomRect originalRect) {
    }

    /**
     * 播放失败回调
     */
    private void handlePlayError(ErrorInfo errorInfo) {

        // Any failure first sets state 1 and stops the stream, so a retry after the verify-code
        // prompt starts from a stopped player.
        LogUtil.debugLog(TAG, "handlePlayFail. Playback failed. error info is " + errorInfo.toString());
        playState = 1;
        stopPlaybackSafely();

        // For the three encryption codes, the stored verify code for this serial is cleared to
        // null and a dialog asks for a new one; the entered value comes back through
        // onInputVerifyCode.
        switch (errorInfo.errorCode) {

            case 400035:
            case 400036:
            case 400902:
                //视频加密回调
                DataManager.getInstance().setDeviceSerialVerifyCode(cameraInfo.getDeviceSerial(), null);
                VerifyCodeInput.VerifyCodeInputDialog(activity, this).show();
                break;
            default:
                ToastUtil.showToast(activity, R.string.remoteplayback_fail);
                break;
        }
    }

    /**
     * Saves the entered code under the current device serial, shows the loading view and restarts
     * playback over the whole item range using that code; nothing restarts if no player exists
     * yet.
     */
    @Override
    public void onInputVerifyCode(final String verifyCode) {
        LogUtil.debugLog(TAG, "verify code is " + verifyCode);

        DataManager.getInstance().setDeviceSerialVerifyCode(cameraInfo.getDeviceSerial(), verifyCode);
        if (player != null) {
            showLoadingView();
            setControlsVisible(true);
            if (cameraInfo != null) {
                if (player != null) {
                    player.setPlayVerifyCode(DataManager.getInstance().getDeviceSerialVerifyCode(cameraInfo.getDeviceSerial()));
                }
                player.startPlayback(cameraInfo.getStartTime(), cameraInfo.getEndTime());
            }
        }
    }

    /**
     * 播放进度回调
     */
    private void updatePlayProgress(Calendar osdTime) {
        // Converts the OSD time into a permille position within the item's range, matching the max
        // of 1000 that onBindViewHolder sets on both bars.
        long osdTimeValue = osdTime.getTimeInMillis();
        long oSDTime = osdTimeValue - cameraInfo.getStartTime().getTimeInMillis();
        long endTime = cameraInfo.getEndTime().getTimeInMillis() - cameraInfo.getStartTime().getTimeInMillis();
        LogUtils.d(TAG, "end - begin =" + endTime);
        LogUtils.d(TAG, "osd - begin = " + oSDTime);
        // For example, with a one-hour range of 3,600,000 ms and the OSD time 1,800,000 ms past
        // the start, x = 1,800,000,000 / 3,600,000 = 500.
        double x = (oSDTime * 1000L) / (double) endTime;
        LogUtils.d(TAG, "x = " + x);

        int progress = (int) x;

        // An OSD time earlier than the item start gives a negative value, which is pinned to 0 so
        // the bars never go below their minimum.
        if (progress < 0) {
            progress = 0;
        }
        LogUtils.d(TAG, "progress = " + progress);
        holder.progressSeekbar.setProgress(progress);
        holder.progressBar.setProgress(progress);
        LogUtil.i(TAG, "handlePlayProgress, begin time:"
                + cameraInfo.getStartTime().getTimeInMillis() + " endtime:" + cameraInfo.getEndTime().getTimeInMillis() + " osdTime:"
                + osdTime.getTimeInMillis() + " progress:" + progress);
        // The label is given whole seconds since the start; 1,800,000 ms becomes 1800, and a
        // negative offset is shown as 0.
        updateBeginTime(oSDTime >= 0 ? (int) (oSDTime / 1000) : 0);
    }

    /**
     * Puts the active row into its loading look: the surface and spinner are visible, buffer texts
     * read 0%, the progress bar is reset and hidden, and the controls are shown without the
     * progress area or the big play button.
     */
    private void showLoadingView() {

        holder.remotePlayBackArea.setVisibility(View.VISIBLE);
        holder.surfaceView.setVisibility(View.INVISIBLE);
        holder.surfaceView.setVisibility(View.VISIBLE);
        holder.loadingImgView.setVisibility(View.VISIBLE);
        holder.loadingPbLayout.setVisibility(View.VISIBLE);

        holder.touchProgressLayout.setVisibility(View.GONE);
        holder.progressBar.setProgress(0);
        holder.progressBar.setVisibility(View.GONE);

        holder.remoteLoadingBufferTv.setText("0%");
        holder.touchLoadingBufferTv.setText("0%");
        controlsHidden = false;
        holder.controlArea.setVisibility(View.VISIBLE);
        holder.progressArea.setVisibility(View.GONE);
        tickCount = 0;

        holder.loadingPlayBtn.setVisibility(View.GONE);
    }


    /**
     * surface 创建监听
     *
     * @param holder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //设置SurfaceView的一些变量的值
        if (player != null) {
            // The surface can be created after startPlay has already set a holder, so handing it
            // over again here keeps the player drawing to the current surface.
            player.setSurfaceHold(holder);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * The player is detached from the surface when it goes away, so it does not keep drawing to a
     * destroyed surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setSurfaceHold(null);
        }

    }

    public void onResume() {
    }


    /**
     * 重置暂停背景
     **/
    private void resetPausedView(boolean needResetIcon, boolean needResetProgressBar) {
        // Used after a seek: it shows the buffering overlay, and can optionally restore the pause
        // icon and reset both bars to 0.
        showBufferingState();
        if (needResetIcon) {
            showPauseIcon();
        }
        if (needResetProgressBar) {
            holder.progressBar.setProgress(0);
            holder.progressSeekbar.setProgress(0);
        }
    }

    /**
     * Unlike showLoadingView, this shows the touch progress overlay and leaves the surface and
     * spinner visibility as they are.
     */
    private void showBufferingState() {
        holder.touchProgressLayout.setVisibility(View.VISIBLE);
        holder.progressBar.setProgress(0);
        holder.progressBar.setVisibility(View.GONE);
        holder.remoteLoadingBufferTv.setText("0%");
        holder.touchLoadingBufferTv.setText("0%");
        controlsHidden = false;
        holder.controlArea.setVisibility(View.VISIBLE);
        holder.progressArea.setVisibility(View.GONE);
        tickCount = 0;

        holder.loadingPlayBtn.setVisibility(View.GONE);
    }

    /**
     * Called when resuming from any state other than paused; in portrait it turns off sensor
     * rotation first.
     */
    private void pausePlay() {
        //恢复播放
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationHelper.disableSensorOrientation();
        }
        // The resume position is taken from the player's OSD time when available, otherwise from
        // the seek bar via calculateCurrentTime, and is written to the log.
        Calendar pausedTime = calculateCurrentTime();
        Calendar osdTime = null;
        if (player != null) {
            osdTime = player.getOSDTime();
        }
        Calendar realStartTime = Calendar.getInstance();
        realStartTime.setTimeInMillis(osdTime != null ? osdTime.getTimeInMillis() : pausedTime.getTimeInMillis());
        LogUtil.infoLog(TAG, "pausePlay:" + realStartTime);
        // The reload stops the existing player, or creates one, and shows the loading view, while
        // keeping the pause icon and the progress as they are.
        if (cameraInfo != null) {
            restartPlayer(false, false);
        }
    }

    /**
     * When an item is set, the player is reloaded without resetting the icon or progress; the
     * second branch covers states 4 and 6, resets both and rewrites the time labels.
     */
    private void restartIfStopped() {
        if (cameraInfo != null) {
            restartPlayer(false, false);
        } else if (playState == 4 || playState == 6) {
            restartPlayer(true, true);
            updateTimeRange(cameraInfo.getStartTime().getTimeInMillis(), cameraInfo.getEndTime().getTimeInMillis());
        }
    }

    /**
     * obtainMessage takes a Message from the shared pool; the null check guards against a handler
     * field that has been cleared.
     */
    private void sendPlayMessage(int what, int arg1, int arg2) {
        if (messageHandler != null) {
            Message msg = messageHandler.obtainMessage();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * 重置播放器并显示加载界面
     *
     * @param isStarting          是否重置暂停图标
     * @param isRestartSurfaceAnd 是否重置进度条
     */
    private void restartPlayer(boolean isStarting, boolean isRestartSurfaceAnd) {
        // The flags map to resetPausedView's two options: the first restores the pause icon, the
        // second zeroes both the seek bar and the progress bar.
        preparePlayer();
        showLoadingView();
        if (isStarting) {
            showPauseIcon();
        }
        if (isRestartSurfaceAnd) {
            holder.progressBar.setProgress(0);
            holder.progressSeekbar.setProgress(0);
        }
    }

    /**
     * 已有播放器时停止播放，否则创建播放器并设置验证码
     */
    private void preparePlayer() {
        // With an existing player, recording and playback are stopped so it can be started again;
        // otherwise a player is created for the current serial and camera number, with any stored
        // verify code applied.
        if (player != null) {
            player.stopLocalRecord();
            player.stopPlayback();
        } else {
            player = EZOpenSDK.getInstance().createPlayer(cameraInfo.getDeviceSerial(), cameraInfo.getCameraNo());
            player.setPlayVerifyCode(DataManager.getInstance().getDeviceSerialVerifyCode(cameraInfo.getDeviceSerial()));
        }
    }

    /**
     * The orientation helper is told first, and playback is stopped only when the pause button was
     * showing pause, so a user-paused session is left paused.
     */
    public void onStop() {
        if (orientationHelper != null) {
            orientationHelper.postOnStop();
        }
        LogUtil.debugLog(TAG, "onStop():" + isPlaying + " status:"
                + playState);
        if (isPlaying) {
            stopPlaying();
        }
    }

    /**
     * Stops playback, hands the player back to the SDK, then removes all queued messages so no
     * late timer tick or player callback reaches views that are gone.
     */
    public void onDestroy() {

        stopPlaying();
        if (player != null) {
            EZOpenSDK.getInstance().releasePlayer(player);
        }

        removeHandler(messageHandler);
    }

    private void stopPlaying() {
        // State 4 marks the stop as done, so calling onStop and then onDestroy stops the stream
        // and timer only once.
        if (playState == 4) {
            return;
        }
        LogUtil.debugLog(TAG, "停止运行.........");


        stopPlaybackSafely();
        hideControlArea();
        stopProgressTimer();
        playState = 4;
    }

    /**
     * Checks for null because it can run from onStop before any row has been played.
     */
    private void hideControlArea() {
        if (holder == null) {
            return;
        }
        if (holder.controlArea != null) {
            holder.controlArea.setVisibility(View.GONE);
        }
        if (holder.progressBar != null) {
            holder.progressBar.setVisibility(View.GONE);
        }
        tickCount = 0;
        controlsHidden = true;
    }

    /**
     * 视频流停止播放安全方法
     */
    private void stopPlaybackSafely() {
        // Stopping can throw if the player is already in a bad state; the exception is printed so
        // error and segment-end handling can carry on.
        try {
            if (this.player != null) {
                this.player.stopPlayback();
                this.player.stopLocalRecord();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放结束后，包括 播放结束停止播放、进度条拉到底部进行播放
     */
    private void handlePlaySegmentOver() {
        // Used for a natural end and for dragging the seek bar to the end: it stops the stream,
        // finishes any recording, hides the controls and shows the replay button.
        LogUtil.errorLog(TAG, "handlePlaySegmentOver");
        stopPlaybackSafely();
        finishRecording();
        // In landscape the surface is resized again for the current orientation and aspect ratio.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            adjustSurfaceLayout(holder);
        }
        //隐藏控制器
        holder.controlArea.setVisibility(View.GONE);
        holder.loadingPlayBtn.setVisibility(View.VISIBLE);
        holder.loadingPlayLin.setVisibility(View.VISIBLE);
        tickCount = 0;
        holder.progressBar.setVisibility(View.GONE);
        // Copying the end label into the begin label makes the time display show the whole
        // duration as played.
        holder.beginTimeTV.setText(holder.endTimeTV.getText());
        controlsHidden = true;
        playState = 1;
        holder.loadingPbLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns at once unless recording; otherwise it plays the record sound, shows the saved
     * toast, stops local recording and resets the button image, but leaves isRecording for the
     * caller to change.
     */
    private void finishRecording() {
        //非录制状态，之间返回
        if (!isRecording) {
            return;
        }
        audioPlayer.playAudioFile(AudioPlayUtil.RECORD_SOUND);
        ToastUtil.showToast(activity, R.string.already_saved_to_volume);
        if (player != null) {
            player.stopLocalRecord();
        }
        holder.videoRecordingBtn.setBackgroundResource(R.drawable.palyback_video_selector);
    }

    /**
     * Also sets isPlaying, so the icon and the flag read by onPlayPauseBtnClick and onStop stay in
     * agreement.
     */
    private void showPauseIcon() {
        isPlaying = true;
        holder.pauseBtn.setBackgroundResource(R.drawable.ez_remote_list_pause_btn_selector);
    }


    /**
     * The task only posts a 5000 message, so the progress work itself runs on the handler's thread
     * and not on the Timer thread.
     */
    private void startProgressTimer() {
        stopProgressTimer();
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                sendPlayMessage(5000, 0, 0);
            }

        };
        // The first tick runs at once, then one every 1000 ms.
        progressTimer.schedule(progressTask, 0, 1000);
    }

    /**
     * Cancels both the Timer and its task and clears the fields, so a later startProgressTimer
     * starts from nothing.
     */
    private void stopProgressTimer() {
        tickCount = 0;
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * Runs once a second from the timer; the bars are moved only while state is 5, so a paused or
     * stopped stream keeps its last position.
     */
    private void onProgressTick() {
        if (tickCount == 5) {
            tickCount = 0;
        }

        if (isRecording) {
            onRecordingTick();
        }

        // getOSDTime may return null before the first frame, and that tick is then skipped.
        if (player != null) {
            if (playState == 5) {
                Calendar realtime = player.getOSDTime();

                if (realtime != null) {
                    updatePlayProgress(realtime);
                }
            }
        }
    }

    private void onRecordingTick() {
    }

    /**
     * Acts as a two-way state machine, keyed first on isPlaying and then on playState.
     */
    public void onPlayPauseBtnClick() {

        if (isPlaying) {

            //暂停录像
            isPlaying = false;
            holder.pauseBtn.setBackgroundResource(R.drawable.remote_list_play_btn_selector);

            // Pausing a stream that is not yet playing stops it outright and shows the play
            // button; pausing a live stream (state 5) finishes any recording and moves to paused
            // state 3.
            if (playState != 5) {
                showPlayIconAndLoading();
            } else {
                playState = 3;
                if (player != null) {
                    finishRecording();
                    player.pausePlayback();
                }
            }
        } else {

            // 开启录像
            isPlaying = true;
            holder.pauseBtn.setBackgroundResource(R.drawable.ez_remote_list_pause_btn_selector);
            // 非暂停状态则重新加载播放
            if (playState != 3) {
                pausePlay();
            } else {
                // Only state 3 can resume in place; any other state goes through pausePlay, which
                // rebuilds the player and shows loading.
                if (player != null) {
                    // 已处于暂停状态则调用resume就可以继续播放
                    player.resumePlayback();
                }
                orientationHelper.enableSensorOrientation();
                playState = 5;
            }
        }
    }
    /**
     * 停止播放并显示播放按钮
     */
    private void showPlayIconAndLoading() {
        // Sets state 1 and stops the stream before switching to the big play button, so a later
        // play reloads instead of resuming.
        playState = 1;
        stopPlaybackSafely();
        holder.loadingImgView.setVisibility(View.GONE);
        holder.loadingPbLayout.setVisibility(View.GONE);
        holder.loadingPlayBtn.setVisibility(View.VISIBLE);
        holder.loadingPlayLin.setVisibility(View.VISIBLE);
    }
    /**
     * 点击录制按钮
     */
    public void onRecordBtnClick() {
        // The flag is flipped before the storage checks, and stopping records through
        // finishRecording before flipping it.
        tickCount = 0;
        if (isRecording) {
            finishRecording();
            isRecording=!isRecording;
        } else {
            isRecording=!isRecording;

            // Recording needs usable external storage and at least 10485760 bytes (10 MB) free;
            // either failure shows a toast and starts no recording.
            if (!SDCardUtil.isSDCardUseable()) {
                ToastUtil.showToast(activity, R.string.remoteplayback_SDCard_disable_use);
                return;
            }
            // 剩余空间不足 10MB
            if (SDCardUtil.getSDCardRemainSize() < 10485760L) {
                ToastUtil.showToast(activity, R.string.remoteplayback_record_fail_for_memory);
                return;
            }
            // 开始录制
            audioPlayer.playAudioFile(AudioPlayUtil.RECORD_SOUND);
            if (player != null) {
                Date date = new Date();
                // The file goes into a folder named by year, month and day, and its name is hour,
                // minute, second and millisecond with an .mp4 ending, so two recordings started in
                // the same millisecond would share a name.
                String strDir = Environment.getExternalStorageDirectory().getPath() + "/EZOpenSDK/Records/" + String.format("%tY", date) + String.format("%tm", date) +
                        String.format("%td", date) + "/";
                String sRecordName = strDir + String.format("%tH", date)
                        + String.format("%tM", date) + String.format("%tS", date) + String.format("%tL", date) + ".mp4";
                player.startLocalRecordWithFile(sRecordName);
            }
        }

    }
    //横屏时消费 surface 的触摸事件
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true only for the surface in landscape; every other view, and the surface in
        // portrait, leaves the event to normal handling.
        return v.getId() == R.id.surface_view && orientation != Configuration.ORIENTATION_PORTRAIT;
    }
    /**
     * 刷新进度条指示时间
     */
    private void updateBeginTime(int oSDTime) {
        // Takes seconds since the item start and shows them as a UI duration in the active row's
        // begin label.
        String beginTime = RemoteListUtil.convToUIDuration(oSDTime);
        holder.beginTimeTV.setText(beginTime);

    }
    /**
     * 移除消息
     */
    public void removeHandler(Handler messageHandler) {
        // Passing null to removeCallbacksAndMessages removes every pending callback and message on
        // that handler.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * 显示加载进度
     */
    public void startLoading(ViewHolder holder) {
        // Works on the holder passed in, not on the active holder field, so any row can show its
        // spinner.
        holder.loadingPbLayout.setVisibility(View.VISIBLE);
        holder.loadingPlayBtn.setVisibility(View.GONE);
    }

    /**
     * 播放回放
     */
    public void startPlay(ViewHolder holder, CameraInfoBean cameraInfoBean) {
        // The active holder field must already be set, as the play click does before calling the
        // listener, since the title bar and orientation helper below use it, while the surface
        // comes from the holder argument.
        cameraInfo = cameraInfoBean;
        //恢复播放
        restartPlayer(true, true);
        // The handler is attached before startPlayback, so the first success or failure message
        // reaches messageHandler.
        player.setHandler(messageHandler);
        player.setSurfaceHold(holder.surfaceView.getHolder());
        player.startPlayback(cameraInfoBean.getStartTime(), cameraInfoBean.getEndTime());
        setControlsVisible(true);

        updateTimeRange(cameraInfo.getStartTime().getTimeInMillis(), cameraInfo.getEndTime().getTimeInMillis());
        // A new helper is made on every startPlay, tied to the active row's fullscreen button;
        // handlePlaySuccess and the orientation methods use it.
        orientationHelper = new ScreenOrientationHelper(activity, this.holder.mFullscreenButton);

        this.holder.mLandscapeTitleBar.setStyle(Color.rgb(255, 255, 255), activity.getResources().getDrawable(R.color.dark_bg_70p),
                activity.getResources().getDrawable(R.drawable.realplay_common_title_back_selector));
        this.holder.mLandscapeTitleBar.setOnTouchListener(this);
        if (cameraInfo != null) {
            this.holder.mLandscapeTitleBar.setTitle(cameraInfo.getDeviceSerial());
        }

        this.holder.mLandscapeTitleBar.removeAllLeftView();
        // Earlier left views are removed first, so repeated startPlay calls leave a single back
        // button on the landscape title bar.
        this.holder.mLandscapeTitleBar.addBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //开启计时进程，后期刷新
        startProgressTimer();
    }
    /**
     * 播放按钮隐藏显示
     */
    public void stopLoading(ViewHolder holder) {
        // Like startLoading, this works on the given holder and not on the active holder field.
        holder.loadingPbLayout.setVisibility(View.GONE);
        holder.loadingPlayBtn.setVisibility(View.VISIBLE);
    }

    /**
     * In landscape, back only rotates to portrait through the helper; in portrait it marks
     * isPlaying and stops playback.
     */
    public void onBackPressed() {
        if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            orientationHelper.portrait();
            return;
        }
        isPlaying = true;

        stopPlaying();
    }
    /**
     * 设置时间范围显示
     */
    private void updateTimeRange(long startTime, long endTime) {

        // The end label shows the range length in seconds; for example, a one-hour range gives
        // 3,600,000 / 1000 = 3600.
        String endTimeUI = RemoteListUtil.convToUIDuration((int) (endTime - startTime) / 1000);
        holder.beginTimeTV.setText("00:00:00");

        holder.endTimeTV.setText(endTimeUI);

    }
    /**
     * 根据进度条计算当前时间
     */
    private Calendar calculateCurrentTime() {
        // Turns the seek bar's permille value back into an absolute time within the item's range,
        // or returns null when no item is set.
        if (cameraInfo != null) {
            int progress = holder.progressSeekbar.getProgress();
            long startTime = cameraInfo.getStartTime().getTimeInMillis();
            long endTime = cameraInfo.getEndTime().getTimeInMillis();


            // For example, progress 250 over a one-hour range gives start + 250 × 3,600,000 /
            // 1000, which is start + 900,000 ms (15 minutes).
            long dstTime = startTime + progress * (endTime - startTime) / 1000;

            Calendar dstCal = Calendar.getInstance();
            dstCal.setTimeInMillis(dstTime);

            return dstCal;
        }
        return null;
    }

    /**
     * Fullscreen and no-limits layout are set or cleared together, so the video can use the whole
     * screen in landscape and the window returns to normal in portrait.
     */
    private void setFullscreenFlag(boolean flag) {
        if (flag) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Hides the controls and landscape title and shows the thin progress bar in their place.
     */
    private void hideControlsForLoading() {
        holder.controlArea.setVisibility(View.GONE);
        tickCount = 0;
        holder.progressBar.setVisibility(View.VISIBLE);
        tickCount = 0;
        controlsHidden = false;

        holder.mLandscapeTitleBar.setVisibility(View.GONE);
    }
    /**
     * Showing the controls hides the thin progress bar, as the two take turns; hiding only removes
     * the control area.
     */
    private void setControlsVisible(boolean isVisible) {
        if (!isVisible) {
            holder.controlArea.setVisibility(View.GONE);
            return;
        }
        holder.controlArea.setVisibility(View.VISIBLE);

        holder.progressBar.setVisibility(View.GONE);
        tickCount = 0;
        controlsHidden = false;
    }

    /**
     * Stores the new orientation, sizes the surface again, then chooses which controls, window
     * flags and title bar are visible.
     */
    public void onOrientationChanged(Configuration newConfig) {
        // 重新布局框架
        orientation = newConfig.orientation;
        adjustSurfaceLayout(holder);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏模式设置
            setFullscreenFlag(false);
            //隐藏loading
            holder.progressBar.setVisibility(View.GONE);
            holder.controlArea.setVisibility(View.VISIBLE);
            holder.mLandscapeTitleBar.setVisibility(View.GONE);
            // In portrait with nothing playing, sensor rotation is turned off and the controls are
            // hidden again.
            if (playState != 5) {
                orientationHelper.disableSensorOrientation();
                holder.controlArea.setVisibility(View.GONE);
            }
        } else {
            // 全屏模式设置
            setFullscreenFlag(true);
            // In landscape the controls are hidden behind the thin progress bar, and the landscape
            // title bar is shown.
            holder.controlArea.setVisibility(View.GONE);
            //显示loading
            holder.progressBar.setVisibility(View.VISIBLE);
            // 設置title
            holder.mLandscapeTitleBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return cameraInfos == null ? 0 : cameraInfos.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false, as RecyclerView adds the row view itself.
        return new ViewHolder(inflater.inflate(R.layout.activity_camera_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // Both bars use a scale of 1000 so that updatePlayProgress, calculateCurrentTime and the
        // seek math can all treat progress as permille of the range.
        holder.progressSeekbar.setMax(1000);
        holder.progressBar.setMax(1000);


        holder.controlArea.setOnTouchListener(this);
        holder.remotePlayBackArea.setOnTouchListener(this);
        // Every bound row registers the adapter as its surface callback, but the callbacks act on
        // the single shared player.
        holder.surfaceView.getHolder().addCallback(this);


        // Sizing uses the adapter's current aspect ratio and orientation, which may have been set
        // by another row's playback.
        adjustSurfaceLayout(holder);
        holder.surfaceView.setOnTouchListener(this);

        holder.progressSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                if (cameraInfo != null) {
                    long startTime = cameraInfo.getStartTime().getTimeInMillis();
                    long endTime = cameraInfo.getEndTime().getTimeInMillis();

                    // Only the label changes while dragging; for example, progress 500 over
                    // 3,600,000 ms gives 1,800,000 ms, shown as 1800 seconds.
                    long dstTime = (endTime - startTime) * progress / 1000;
                    String dstTimeUI = RemoteListUtil.convToUIDuration((int) dstTime / 1000);
                    holder.beginTimeTV.setText(dstTimeUI);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                int progress = seekbar.getProgress();
                // Releasing at 1000 (the end) is treated as the segment ending rather than as a
                // seek.
                if (progress == 1000) {
                    stopPlaybackSafely();
                    handlePlaySegmentOver();
                    return;
                }

                if (cameraInfo != null) {
                    long startTime = cameraInfo.getStartTime().getTimeInMillis();
                    long endTime = cameraInfo.getEndTime().getTimeInMillis();

                    // avg is the milliseconds per permille step; for a one-hour range it is 3600,
                    // so progress 250 seeks to start + 900,000 ms.
                    long avg = (endTime - startTime) / 1000;
                    final int MAX = 1000;
                    long trackTime = progress * avg + startTime;

                    // The buffering overlay and pause icon are shown before the seek, and the
                    // progress bar is set to the released value.
                    resetPausedView(true, false);


                    holder.progressBar.setProgress(progress);

                    LogUtil.i(TAG, "onSeekBarStopTracking, begin time:"
                            + startTime + " endtime:" + endTime + " avg:"
                            + avg + " MAX:" + MAX + " tracktime:" + trackTime);

                    if (player != null) {
                        Calendar seekTime = Calendar.getInstance();
                        seekTime.setTime(new Date(trackTime));
                        // The seek time is built from epoch milliseconds, and playback continues
                        // from there on the same player.
                        player.seekPlayback(seekTime);
                    }
                }
            }
        });

        holder.loadingPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens without a listener; the first click only records the holder, and
                // later clicks stop the current stream and run segment-end handling first.
                if (itemClickListener != null) {
                    if (CameraAdapter.this.holder == null) {
                        CameraAdapter.this.holder = holder;
                    } else {
                        // 先停止上个holder
                        if (player != null) {
                            player.stopLocalRecord();
                            player.stopPlayback();
                            handlePlaySegmentOver();
                            CameraAdapter.this.holder = holder;
                        }
                    }
                    // The listener gets this row's holder and its own item, read from the list by
                    // the bound position.
                    itemClickListener.onClickPlay(holder, cameraInfos.get(position));
                }
            }
        });
        holder.pauseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pause and record pass only the row position; acting on it is left to the
                // listener.
                if (itemClickListener != null) {
                    itemClickListener.onClickPause(position);
                }
            }
        });

        holder.videoRecordingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClickRecord(position);
                }
            }
        });

    }

    public void setOnCameraItemListener(CameraItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Holds the views of one row layout; the adapter keeps one of these as the active holder for
     * playback.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public SurfaceView surfaceView;
        public ImageButton pauseBtn;
        public ImageButton videoRecordingBtn;
        public CheckTextButton mFullscreenButton;
        public RelativeLayout loadingPlayLin;
        public ImageButton loadingPlayBtn;
        public LinearLayout touchProgressLayout;
        public TextView touchLoadingBufferTv;
        public LinearLayout loadingPbLayout;
        public LoadingView loadingImgView;
        public TextView remoteLoadingBufferTv;
        public ProgressBar progressBar;
        public LinearLayout controlArea;
        public LinearLayout progressArea;
        public SeekBar progressSeekbar;
        public TextView beginTimeTV;
        public TextView endTimeTV;
        public RelativeLayout remotePlayBackArea;
        public TitleBar mLandscapeTitleBar;

        /**
         * Views are looked up once per holder and cast to the types the layout is expected to
         * hold.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            surfaceView = (SurfaceView) itemView.findViewById(R.id.surface_view);
            pauseBtn = (ImageButton) itemView.findViewById(R.id.remote_playback_pause_btn);
            videoRecordingBtn = (ImageButton) itemView.findViewById(R.id.remote_playback_video_recording_btn);
            mFullscreenButton = (CheckTextButton)
                    itemView.findViewById(R.id.fullscreen_button);
            loadingPlayLin = (RelativeLayout) itemView.findViewById(R.id.loading_play_lin);
            loadingPlayBtn = (ImageButton) itemView.findViewById(R.id.loading_play_btn);
            touchProgressLayout = (LinearLayout) itemView.findViewById(R.id.touch_progress_layout);
            touchLoadingBufferTv = (TextView) itemView.findViewById(R.id.touch_loading_buffer_tv);
            loadingPbLayout = (LinearLayout) itemView.findViewById(R.id.loading_pb_ly);
            loadingImgView = (com.branoro.ezcamera.widget.loading.LoadingView) itemView.findViewById(R.id.remote_loading_iv);
            remoteLoadingBufferTv = (TextView) itemView.findViewById(R.id.remote_loading_buffer_tv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            controlArea = (LinearLayout) itemView.findViewById(R.id.control_area);
            progressArea = (LinearLayout) itemView.findViewById(R.id.progress_area);
            progressSeekbar = (SeekBar) itemView.findViewById(R.id.progress_seekbar);
            beginTimeTV = (TextView) itemView.findViewById(R.id.begin_time_tv);
            endTimeTV = (TextView) itemView.findViewById(R.id.end_time_tv);
            remotePlayBackArea = (RelativeLayout) itemView.findViewById(R.id.remote_playback_area);
            mLandscapeTitleBar = (TitleBar) itemView.findViewById(R.id.pb_title_bar_landscape);
        }
    }

    /**
     * Implemented by the host to respond to play, pause and record taps on a row.
     */
    public interface CameraItemClickListener {
        void onClickPlay(ViewHolder holder, CameraInfoBean info);

        void onClickPause(int position);

        void onClickRecord(int position);
    }
}
