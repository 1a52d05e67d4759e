/*
 * Handles a token refresh by parsing the body into access and refresh tokens, storing them through
 * Constant with an expiry value of PublicMethod.getSystemTimelong() plus 5000, and then calling
 * onResponse.
 */
package com.sdk.orion.callback;

import android.util.Log;

import com.google.gson.Gson;
import com.sdk.orion.bean.BindLoginOrRefreshBean;
import com.sdk.orion.utils.Constant;
import com.sdk.orion.utils.PublicMethod;

public abstract class RefreshTokenCallback extends JsonUCenterCallback {

    public abstract void onResponse();

    @Override
    public void onFailed(int code, String relResult) {

    }

    @Override
    public void onSucceed(String response) {

        Log.d("RefreshTokenCallback"," response received");

        Gson gson = new Gson();
        BindLoginOrRefreshBean bindLoginOrRefreshBean = gson.fromJson(response, BindLoginOrRefreshBean.class);
        Constant.saveAccessToken(bindLoginOrRefreshBean.getAccess_token());
        Constant.saveRefreshToken(bindLoginOrRefreshBean.getRefresh_token());
        Constant.saveExpiresIn(PublicMethod.getSystemTimelong() + 5000L);
        onResponse();
    }

}
