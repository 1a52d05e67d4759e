/*
 * Stand-in for Umeng Share's ShareAction (com.umeng.umsdk:share-core, not served here). Umeng's
 * share service is not in this build; share() hands the content to the platform's app through the
 * framework's ACTION_SEND (text, a link as "title description url", an image through the media
 * store), reporting onStart, then onResult, or onError when the app or the image cannot be reached.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
    private String text;
    private UMImage image;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) { this.platform = platform; return this; }
    public ShareAction withText(String text) { this.text = text; return this; }
    public ShareAction withMedia(UMImage image) { this.image = image; return this; }
    public ShareAction withMedia(UMWeb web) { this.web = web; return this; }
    public ShareAction setCallback(UMShareListener listener) { this.listener = listener; return this; }

    public void share() {
        if (listener != null) listener.onStart(platform);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(platform.getPackageName());
        try {
            if (image != null) {
                String url = image.getBitmap() == null ? null : MediaStore.Images.Media.insertImage(
                        activity.getContentResolver(), image.getBitmap(), "share", null);
                if (url == null) throw new IllegalStateException("image not stored");
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
            } else {
                StringBuilder body = new StringBuilder();
                if (web != null) {
                    for (String part : new String[]{web.getTitle(), web.getDescription(), web.getUrl()}) {
                        if (!TextUtils.isEmpty(part)) body.append(body.length() > 0 ? " " : "").append(part);
                    }
                } else if (text != null) {
                    body.append(text);
                }
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            }
            activity.startActivity(intent);
            if (listener != null) listener.onResult(platform);
        } catch (ActivityNotFoundException | IllegalStateException | SecurityException e) {
            if (listener != null) listener.onError(platform, e);
        }
    }
}
