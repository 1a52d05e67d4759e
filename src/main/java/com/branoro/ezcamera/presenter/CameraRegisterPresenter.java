/*
 * Runs each camera-service request from EzCameraManager on the io scheduler, brings its result to
 * the main thread and forwards it to the attached view's success or failure callback. The three
 * methods are independent, so the order of verify code, opening the service and fetching the token
 * is up to the caller. Each subscription is registered through addSubscription of the base
 * presenter.
 */
package com.branoro.ezcamera.presenter;

import com.branoro.basecore.ai.b2b.core.presenter.BasePresenter;
import com.branoro.ezcamera.helper.EzCameraManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 萤石服务开通：获取短信验证码 -> 用验证码开通萤石服务 -> 获取 Token，结果交给 View
 */
public class CameraRegisterPresenter extends BasePresenter<CameraRegisterContract.View> {

    public void getVerifyCode() {
        addSubscription(EzCameraManager.getVerifyCodeForCamera()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isGet -> {
                    // The view may be gone by the time the result arrives; then the result is
                    // dropped.
                    if (mView != null) {
                        mView.onGetVerifyCode(isGet);
                    }
                }, e -> {
                    if (mView != null) {
                        mView.onGetVerifyCodeFailed(e);
                    }
                }));
    }

    public void openYSService(String smsCode) {
        // The SMS code is passed on unchanged.
        addSubscription(EzCameraManager.openYSService(smsCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isOpen -> {
                    if (mView != null) {
                        mView.onOpenYSService(isOpen);
                    }
                }, e -> {
                    if (mView != null) {
                        mView.onOpenYSServiceFailed(e);
                    }
                }));
    }

    /**
     * The token is requested for the given house id.
     */
    public void getAccessToken(String houseId) {
        addSubscription(EzCameraManager.getEzCameraAccessToken(houseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(token -> {
                    if (mView != null) {
                        mView.onGetAccessToken(token);
                    }
                }, e -> {
                    if (mView != null) {
                        mView.onGetAccessTokenFailed(e);
                    }
                }));
    }
}
