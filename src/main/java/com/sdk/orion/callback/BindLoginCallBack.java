/*
 * Parses a successful login or bind response, stores its access and refresh tokens through
 * Constant, and records an expiry value of PublicMethod.getSystemTimelong() plus 5000 before
 * notifying the subclass through onResponse.
 */
package com.sdk.orion.callback;

import com.google.gson.Gson;
import com.sdk.orion.bean.BindLoginOrRefreshBean;
import com.sdk.orion.utils.Constant;
import com.sdk.orion.utils.PublicMethod;

public abstract class BindLoginCallBack extends StringCallBack {
    public abstract void onResponse();

    @Override
    public void onSucceed(String response) {
        Gson gson = new Gson();
        BindLoginOrRefreshBean bean = gson.fromJson(response, BindLoginOrRefreshBean.class);
        Constant.saveAccessToken(bean.getAccess_token());
        Constant.saveRefreshToken(bean.getRefresh_token());
        Constant.saveExpiresIn(PublicMethod.getSystemTimelong() + 5000L);
        onResponse();
    }

}
