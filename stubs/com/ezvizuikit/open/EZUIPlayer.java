/*
 * Stand-in for EZVIZ's EZUIKit EZUIPlayer (com.ezvizuikit.open; the camera player view, no
 * registry serves it). No camera stream is reachable, so the stand-in shows a black view: it
 * checks the kit's token and the ezopen:// URL (ezopen://host/SERIAL/CHANNEL.live|.hd.live|.rec),
 * reports prepared, started and the play time each second to its callback as the real player does,
 * and draws no frames.
 */
package com.ezvizuikit.open;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * A black FrameLayout that imitates a camera player's lifecycle on a main-thread Handler. setUrl
 * stops any play, checks the kit's key, token and URL, then posts onPrepared or onPlayFail.
 * startPlay works only after a successful prepare: it shows the loading view, and on the next post
 * it switches to playing, reports success and a size, and starts a one-second onPlayTime tick.
 * stopPlay or releasePlayer cancels that tick.
 */
public class EZUIPlayer extends FrameLayout {
    public static final int STATUS_INIT = 0;
    public static final int STATUS_START = 1;
    public static final int STATUS_STOP = 2;
    public static final int STATUS_PLAY = 3;

    private static final Pattern EZOPEN_URL =
            Pattern.compile("ezopen://[^/]+/[A-Za-z0-9]+/\\d+(\\.hd)?\\.(live|rec)(\\?.*)?");

    public interface EZUIPlayerCallBack {
        void onPlaySuccess();

        void onPlayFail(EZUIError error);

        void onVideoSizeChange(int width, int height);

        void onPrepared();

        void onPlayTime(Calendar calendar);

        void onPlayFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private EZUIPlayerCallBack callBack;
    private View loadingView;
    private String url;
    private int status = STATUS_INIT;
    private boolean prepared;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (status == STATUS_PLAY) {
                if (callBack != null) {
                    callBack.onPlayTime(Calendar.getInstance());
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    public EZUIPlayer(Context context) {
        this(context, null);
    }

    public EZUIPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setCallBack(EZUIPlayerCallBack callBack) {
        this.callBack = callBack;
    }

    public void setLoadingView(View view) {
        if (loadingView != null) {
            removeView(loadingView);
        }
        loadingView = view;
        if (view != null) {
            view.setVisibility(GONE);
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setSurfaceSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = width;
            lp.height = height > 0 ? height : width * 9 / 16;
            setLayoutParams(lp);
        }
    }

    /** Sets the play URL; the callback hears onPrepared, or onPlayFail when the URL or token is bad. */
    public void setUrl(String url) {
        stopPlay();
        this.url = url;
        prepared = false;
        final EZUIError error = check();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack == null) {
                    return;
                }
                if (error != null) {
                    callBack.onPlayFail(error);
                } else {
                    prepared = true;
                    callBack.onPrepared();
                }
            }
        });
    }

    private EZUIError check() {
        if (TextUtils.isEmpty(EZUIKit.appKey) || TextUtils.isEmpty(EZUIKit.accessToken)) {
            return new EZUIError(EZUIError.UE_ERROR_ACCESSTOKEN_ERROR_OR_EXPIRE);
        }
        if (url == null || !EZOPEN_URL.matcher(url).matches()) {
            return new EZUIError(EZUIError.UE_ERROR_URL_FORMAT_ERROR);
        }
        return null;
    }

    public void startPlay() {
        if (!prepared || status == STATUS_PLAY) {
            return;
        }
        status = STATUS_START;
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (status != STATUS_START) {
                    return;
                }
                status = STATUS_PLAY;
                if (loadingView != null) {
                    loadingView.setVisibility(GONE);
                }
                if (callBack != null) {
                    callBack.onPlaySuccess();
                    // The size is a fixed 1280x720, not the size of a real stream, because this
                    // stub decodes no stream.
                    callBack.onVideoSizeChange(1280, 720);
                }
                tick.run();
            }
        });
    }

    public void stopPlay() {
        if (status == STATUS_START || status == STATUS_PLAY) {
            status = STATUS_STOP;
            handler.removeCallbacks(tick);
            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }
        }
    }

    public void releasePlayer() {
        stopPlay();
        handler.removeCallbacksAndMessages(null);
        callBack = null;
        prepared = false;
    }

    public int getStatus() {
        return status;
    }
}
