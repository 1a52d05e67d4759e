/*
 * Second step of mobile registration: it is handed the MobileRegisterCallBack that started the
 * flow, and on success stores the user id and open id from the response's data object through
 * Constant before calling that callback's onResponse. Failures and logging hooks are forwarded to
 * the same callback, so the caller deals with one callback for the whole flow.
 */
package com.sdk.orion.callback;

import com.google.gson.Gson;
import com.h.o.LogData;
import com.sdk.orion.bean.UserIDBean;
import com.sdk.orion.utils.Constant;

public class GetUserIDCallback extends StringCallBack {

    public MobileRegisterCallBack mobileRegisterCallBack;

    public GetUserIDCallback(MobileRegisterCallBack mobileRegisterCallBack){
        this.mobileRegisterCallBack = mobileRegisterCallBack;
    }

    @Override
    public void onFailed(int code, String relResult) {
        // Unlike the logging hooks, this forward has no null check, so the callback given to the
        // constructor must not be null.
        mobileRegisterCallBack.onFailed(code, relResult);
    }

    @Override
    public void onFailedForLog(int what, String url, LogData logData) {
        if (mobileRegisterCallBack!=null){
            mobileRegisterCallBack.onFailedForLog(what,url,logData);
        }
    }

    @Override
    public void onFinishForLog(int what, LogData logData) {
        if (mobileRegisterCallBack!=null){
            mobileRegisterCallBack.onFinishForLog(what,logData);
        }
    }

    @Override
    public void onStartForLog(int what, LogData logData) {
        if (mobileRegisterCallBack!=null){
            mobileRegisterCallBack.onStartForLog(what,logData);
        }
    }

    @Override
    public void onSucceed(String response) {
        Gson gson = new Gson();
        UserIDBean userIDBean = gson.fromJson(response,UserIDBean.class);
        // A response without a data object throws NullPointerException here, before anything is
        // saved.
        Constant.saveUserID(userIDBean.getData().getUser_id());
        Constant.saveOpenID(userIDBean.getData().getOpen_id());
        mobileRegisterCallBack.onResponse();
    }

    @Override
    public void onSucceedForLog(String relResult, LogData logData) {
        if (mobileRegisterCallBack!=null){
            mobileRegisterCallBack.onSucceedForLog(relResult,logData);
        }
    }
}
