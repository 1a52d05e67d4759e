/*
 * Parses a JSON share request and hands it to UserShareManager once runtime permissions are
 * granted. The request carries a type (0 image, 1 link, 2 text), a target that is passed on as the
 * platform index, and data, a JSON object that is read as text and parsed again. Work happens only
 * on API 23 and above, and only inside the permission callback.
 */
package com.branoro.msmartsdk.umeng.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.branoro.libui.smart.lib.ui.utils.RxPermissionsUtils;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class UserShareUtils {

    /**
     * 分享类型 - 图片
     */
    public static final int TYPE_IMAGE = 0;
    /**
     * 分享类型 - 链接
     */
    public static final int TYPE_URL = TYPE_IMAGE + 1;
    /**
     * 分享类型 - 文字
     */
    public static final int TYPE_TEXT = TYPE_URL + 1;

    public static void share(final Activity activity,
                             String params,
                             final UserShareManager.ShareCallback callback) {

        try {
            JSONObject jsonObject = new JSONObject(params);
            // A missing type becomes -1, which no case matches, so nothing is shared; a missing
            // target becomes 0, which UserShareManager maps to WEIXIN.
            final int type = jsonObject.optInt("type", -1);
            final int target = jsonObject.optInt("target", 0);
            // optString turns a nested object into its text, so data can be either an object or a
            // string of JSON. A missing data gives an empty string, which the next line rejects
            // with a JSONException.
            String data = jsonObject.optString("data");
            final JSONObject dataObject = new JSONObject(data);
            // Below API 23 there is no else branch, so the request is dropped and the callback is
            // never called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                RxPermissionsUtils.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.CALL_PHONE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.GET_ACCOUNTS},
                        new RxPermissionsUtils.RxPermissionCallback() {
                            @Override
                            public void call(boolean granted) {
                                // A denied request ends here silently, again without calling the
                                // callback.
                                if (granted) {
                                    switch (type) {
                                        case TYPE_IMAGE:
                                            String base64 = dataObject.optString("base64");
                                            UserShareManager.getInstance().shareImage(activity, base64, target, callback);
                                            break;
                                        case TYPE_URL:
                                            String title = dataObject.optString("title");
                                            String desc = dataObject.optString("desc");
                                            String url = dataObject.optString("url");

                                            UserShareManager.getInstance().shareUrl(activity, url, title, desc, target, callback);
                                            break;
                                        case TYPE_TEXT:
                                            String text = dataObject.optString("text");
                                            UserShareManager.getInstance().shareText(activity, text, target, callback);
                                            break;
                                    }
                                }
                            }
                        });
            }
        } catch (JSONException e) {
            // Bad JSON is only logged by its message; the caller's callback is not told.
            Timber.e(e.getMessage());
        }
    }

}
