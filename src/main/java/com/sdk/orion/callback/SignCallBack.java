/*
 * Extracts a signature string from a response: parseNetworkResponse reads the body as a SignBean
 * and returns the sign value in its data object. An empty body, a missing data object or a missing
 * sign all give an empty string instead of null. The remaining listener hooks are empty, leaving
 * result handling to subclasses.
 */
package com.sdk.orion.callback;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.h.o.LogData;
import com.h.o.OnResponseListener;
import com.h.o.Response;
import com.sdk.orion.bean.RequestBean;
import com.sdk.orion.bean.SignBean;

public abstract class SignCallBack implements OnResponseListener<String> {
    @Override
    public void onStart(int what) {

    }

    @Override
    public void onFinish(int what) {

    }

    @Override
    public void onSucceedForLog(String relResult, LogData logData) {

    }

    @Override
    public void onFailedForLog(int what, String url, LogData logData) {

    }

    @Override
    public void onFinishForLog(int what, LogData logData) {

    }

    @Override
    public void onStartForLog(int what, LogData logData) {

    }

    @Override
    public void onRequest(RequestBean requestBean) {

    }

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        String result = response.get().toString();
        // 判断响应是否异常
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        Gson gson = new Gson();
        SignBean signBean = gson.fromJson(result, SignBean.class);
        // 没有签名时返回空串
        if (signBean.getData() == null || signBean.getData().getSign() == null) {
            return "";
        }
        return signBean.getData().getSign();
    }

}
