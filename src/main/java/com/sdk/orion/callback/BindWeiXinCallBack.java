/*
 * Deserializes each successful response body with Gson and hands the resulting bean straight to
 * the subclass's onResponse, saving nothing.
 */
package com.sdk.orion.callback;

import com.google.gson.Gson;
import com.sdk.orion.bean.BindWeiXinBean;

public abstract class BindWeiXinCallBack extends StringCallBack {

    public abstract void onResponse(BindWeiXinBean bindWeiXinBean);

    @Override
    public void onSucceed(String response) {
        Gson gson = new Gson();
        BindWeiXinBean bindWeiXinBean = gson.fromJson(response,BindWeiXinBean.class);
        onResponse(bindWeiXinBean);
    }

}
