/*
 * Parses a successful response body as an AuthorizeBean, stores its code through
 * Constant.saveAuthorizeCode, and then calls the subclass's onResponse, which receives no data.
 */
package com.sdk.orion.callback;

import com.google.gson.Gson;
import com.sdk.orion.bean.AuthorizeBean;
import com.sdk.orion.utils.Constant;

public abstract class AuthorizeCallBack extends StringCallBack {

    public abstract void onResponse();

    @Override
    public void onSucceed(String response) {
        Gson gson = new Gson();
        AuthorizeBean authorizeBean = gson.fromJson(response, AuthorizeBean.class);
        Constant.saveAuthorizeCode(authorizeBean.getCode());
        onResponse();
    }
}
