/*
 * Sends an image, plain text or a web link to WeChat through the Umeng share SDK, from a lazily
 * created shared instance. Each share method maps type 0 to WEIXIN and type 1 to WEIXIN_CIRCLE,
 * checks that the target app is installed, builds the media and starts a ShareAction. That
 * action's listener passes two events on to the caller's ShareCallback: onStart becomes onSuccess
 * and onError becomes onFailed. onResult and onCancel are only logged, and the not-installed path
 * shows a toast and returns without calling back.
 */
package com.branoro.msmartsdk.umeng.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.branoro.basecore.ai.b2b.core.util.ImageUtil;
import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.msmartsdk.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import timber.log.Timber;

public class UserShareManager {
    /**
     * Tag for every Timber log line in this class; getTag returns the same value.
     */
    public static final String TAG = "UserShareManager";

    public static String getTag() {
        return TAG;
    }

    public static UserShareManager instance;

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists. The
     * inner test, run under the class lock, stops a thread that waited on the lock from building a
     * second instance.
     */
    public static UserShareManager getInstance() {
        if (instance == null) {
            synchronized (UserShareManager.class) {
                if (instance == null) {
                    instance = new UserShareManager();
                }
            }
        }

        return instance;
    }

    /**
     * 分享图片
     *
     */
    public void shareImage(final Activity activity,String shareImageBase64, int type, final ShareCallback callback) {
        Timber.tag(TAG).d("shareImage()  shareImageBase64 = " + shareImageBase64);
        // Starts as WEIXIN, so any type other than 0 or 1, such as 2 or -1, still shares to
        // WEIXIN.
        SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN;
        switch (type) {
            case 0:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case 1:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
        }

        // Runs before any decoding. This early return calls neither callback method, so a caller
        // waiting on one is never notified.
        if (!UMShareAPI.get(activity).isInstall(activity, share_media)) {
            ToastUtil.showToast(activity, R.string.weixin_not_install);
            return;
        }
        // Strips only the JPEG data-URL header, which is exactly 23 characters; a header such as
        // data:image/png;base64, stays in the string passed to the decoder.
        if (shareImageBase64.startsWith("data:image/jpeg;base64,")) {
            shareImageBase64 = shareImageBase64.substring(23);
        }
        Bitmap shareImage = ImageUtil.stringToBitmap(shareImageBase64);
        // The thumbnail is a separate mutable copy in RGB_565 (16 bits per pixel, no alpha), so
        // the thumb does not share the decoded bitmap object.
        Bitmap shareThumb = shareImage.copy(Bitmap.Config.RGB_565, true);
        UMImage image = new UMImage(activity, shareImage);
        UMImage thumb = new UMImage(activity, shareThumb);
        image.setThumb(thumb);

        ShareAction shareAction = new ShareAction(activity).withMedia(image)
                .setPlatform(share_media)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Timber.tag(TAG).d("onResult");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Timber.tag(TAG).d("onError");
                        // This is the only path to onFailed; the throwable is dropped, so the
                        // caller gets no reason.
                        callback.onFailed();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Timber.tag(TAG).d("onCancel");
                    }

                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        Timber.tag(TAG).d("onStart");
                        // Success is reported when the share starts, not when it completes, so a
                        // later onCancel, which is only logged, leaves the caller with an
                        // onSuccess for a share that was not sent.
                        callback.onSuccess();
                    }
                });
        // Nothing is sent until share() runs; the builder calls above only configure the action.
        shareAction.share();
    }

    /**
     * 分享文字
     *
     */
    public void shareText(final Activity activity, String shareText, int type, final ShareCallback callback) {
        // Same type-to-platform mapping as shareImage, with WEIXIN as the fallback.
        SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN;
        switch (type) {
            case 0:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case 1:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
        }

        // Same install check and silent return as in shareImage.
        if (!UMShareAPI.get(activity).isInstall(activity, share_media)) {
            ToastUtil.showToast(activity, R.string.weixin_not_install);
            return;
        }

        ShareAction shareAction = new ShareAction(activity).withText(shareText)
                .setPlatform(share_media)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Timber.tag(TAG).d("onResult");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Timber.tag(TAG).d("onError");
                        callback.onFailed();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Timber.tag(TAG).d("onCancel");
                    }

                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        Timber.tag(TAG).d("onStart");
                        callback.onSuccess();
                    }
                });
        shareAction.share();
    }


    /**
     * 分享链接
     *
     */
    public void shareUrl(final Activity activity, String shareUrl, String title, String desc, int type, final ShareCallback callback) {
        SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN;
        switch (type) {
            case 0:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case 1:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
        }

        if (!UMShareAPI.get(activity).isInstall(activity, share_media)) {
            ToastUtil.showToast(activity, R.string.weixin_not_install);
            return;
        }

        // The link is wrapped in a UMWeb so it carries the title and description; the listener
        // below relays events exactly as in shareImage.
        UMWeb umWeb = new UMWeb(shareUrl);
        umWeb.setTitle(title);
        umWeb.setDescription(desc);

        ShareAction shareAction = new ShareAction(activity).withMedia(umWeb)
                .setPlatform(share_media)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Timber.tag(TAG).d("onResult");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Timber.tag(TAG).d("onError");
                        callback.onFailed();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Timber.tag(TAG).d("onCancel");
                    }

                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        Timber.tag(TAG).d("onStart");
                        callback.onSuccess();
                    }
                });
        shareAction.share();
    }


    private void release() {

    }

    /**
     * onSuccess is fired from the listener's onStart and onFailed from its onError; a missing app
     * or a cancel triggers neither.
     */
    public interface ShareCallback {

        void onSuccess();
        void onFailed();
    }

}
