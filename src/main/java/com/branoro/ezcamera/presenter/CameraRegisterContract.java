/*
 * Callbacks a screen implements to get the results of three camera-service requests, each with a
 * success method and a failure method taking the error.
 */
package com.branoro.ezcamera.presenter;

/**
 * 萤石服务开通页面的契约：短信验证码、开通萤石服务、获取 Token 的结果回调
 */
public interface CameraRegisterContract {

    interface View {
        void onGetAccessToken(String accessToken);

        void onGetAccessTokenFailed(Throwable e);

        void onGetVerifyCode(boolean isGetVerifyCode);

        void onGetVerifyCodeFailed(Throwable e);

        void onOpenYSService(boolean isOpenYSService);

        void onOpenYSServiceFailed(Throwable e);
    }
}
