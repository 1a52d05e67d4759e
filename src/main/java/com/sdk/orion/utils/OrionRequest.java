/*
 * Produces request objects only after checking login state and token expiry. When the stored
 * expiry has passed and both access and refresh tokens exist, OrionClient refreshes first and the
 * request is built in the refresh callback; with valid tokens it is built at once; otherwise the
 * caller gets a failure with code 1111. Each built request is also written to the shared static
 * orionRequest, so the latest call overwrites it. getRefreshTokenRequest differs: it ignores token
 * presence and refreshes through a URL.
 */
package com.sdk.orion.utils;

import com.h.o.StringRequest;
import com.sdk.orion.callback.OrionRequestCallBack;
import com.sdk.orion.callback.RefreshTokenCallback;
import com.sdk.orion.orion.OrionClient;
import com.sdk.orion.utils.ParamsUtils.CommonParamsUtil;

/**
 * 网络请求拦截（刷TOKEN+设置公共参数）
 */

public class OrionRequest {

    /**
     * Shared by every method here. On the refresh path it is assigned later from the callback, so
     * with overlapping calls it holds whichever request was built last.
     */
    public static StringRequest orionRequest;

    public static void getUCenterRequest(final String url, final OrionRequestCallBack callBack) {
        long expiresIn = Constant.getExpiresIn();
        // Refresh happens only when the current time exceeds the stored expiry. For example, a
        // stored expiry of 1000 with a current time of 1500 refreshes first, while a current time
        // of 900 goes to the direct branch.
        if (PublicMethod.getSystemTimelong() > expiresIn && !Constant.getAccessToken().isEmpty() && !Constant.getRefreshToken().isEmpty()) {
            OrionClient.getInstance().refreshToken(new RefreshTokenCallback() {
                @Override
                public void onResponse() {
                    orionRequest = new StringRequest(url);
                    callBack.onResponse(orionRequest);
                }

                @Override
                public final void onFailed(int code, String message) {
                    // The base class's failure handling runs first, then the failure is forwarded
                    // to the caller's callback.
                    super.onFailed(code, message);
                    callBack.onFailed(code, message);
                }
            });
        } else if (!Constant.getAccessToken().isEmpty() && !Constant.getRefreshToken().isEmpty()) {
            orionRequest = new StringRequest(url);
            callBack.onResponse(orionRequest);
        } else {
            callBack.onFailed(1111, "Token无效，请重新登录");
        }
    }

    public static void getXiaoWeiRequest(final OrionRequestCallBack callBack) {
        long expiresIn = Constant.getExpiresIn();
        if (PublicMethod.getSystemTimelong() > expiresIn && !Constant.getAccessToken().isEmpty() && !Constant.getRefreshToken().isEmpty()) {
            // Only onResponse is overridden here, so a failed refresh is handled by
            // RefreshTokenCallback's own onFailed and is not forwarded to callBack.
            OrionClient.getInstance().refreshToken(new RefreshTokenCallback() {
                @Override
                public void onResponse() {
                    orionRequest = CommonParamsUtil.getXiaoWeiRequest();
                    callBack.onResponse(orionRequest);
                }
            });
        } else if (!Constant.getAccessToken().isEmpty() && !Constant.getRefreshToken().isEmpty()) {
            orionRequest = CommonParamsUtil.getXiaoWeiRequest();
            callBack.onResponse(orionRequest);
        } else {
            callBack.onFailed(1111, "Token无效，请重新登录");
        }
    }

    public static void getOvsCommonRequest(final OrionRequestCallBack callBack) {
        long expiresIn = Constant.getExpiresIn();
        if (PublicMethod.getSystemTimelong() > expiresIn && !Constant.getAccessToken().isEmpty() && !Constant.getRefreshToken().isEmpty()) {
            OrionClient.getInstance().refreshToken(new RefreshTokenCallback() {
                @Override
                public void onResponse() {
                    orionRequest = CommonParamsUtil.getOvsCommonRequest();
                    callBack.onResponse(orionRequest);
                }

                @Override
                public final void onFailed(int code, String message) {
                    super.onFailed(code, message);
                    callBack.onFailed(code, message);
                }
            });
        } else if (!Constant.getAccessToken().isEmpty() && !Constant.getRefreshToken().isEmpty()) {
            orionRequest = CommonParamsUtil.getOvsCommonRequest();
            callBack.onResponse(orionRequest);
        } else {
            callBack.onFailed(1111, "Token无效，请重新登录");
        }
    }

    public static void getRefreshTokenRequest(String url, final OrionRequestCallBack callBack) {
        long expiresIn = Constant.getExpiresIn();
        // No token-presence check: an expired time alone triggers getRefreshToken with the given
        // URL. Both branches then build the OVS common request.
        if (PublicMethod.getSystemTimelong() > expiresIn) {
            OrionClient.getInstance().getRefreshToken(url, new RefreshTokenCallback() {
                @Override
                public void onResponse() {
                    orionRequest = CommonParamsUtil.getOvsCommonRequest();
                    callBack.onResponse(orionRequest);
                }

                @Override
                public final void onFailed(int code, String message) {
                    super.onFailed(code, message);
                    callBack.onFailed(code, message);
                }

            });
        } else {
            orionRequest = CommonParamsUtil.getOvsCommonRequest();
            callBack.onResponse(orionRequest);
        }
    }
}
