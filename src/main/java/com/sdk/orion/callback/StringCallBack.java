/*
 * Unwraps the data field of a JSON envelope as a string. Unlike the other callbacks, a bad
 * envelope code is raised as an exception rather than returned as null. The lifecycle and logging
 * hooks are empty so that subclasses override only what they use.
 */
package com.sdk.orion.callback;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.h.o.LogData;
import com.h.o.OnResponseListener;
import com.h.o.Response;
import com.sdk.orion.bean.ErrorBean;
import com.sdk.orion.bean.OvsBean;
import com.sdk.orion.bean.RequestBean;

import java.lang.reflect.ParameterizedType;

public abstract class StringCallBack implements OnResponseListener<String> {
    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        // An empty body gives null before any JSON parsing is attempted.
        String result = response.get().toString();
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        OvsBean ovsBean = new Gson().fromJson(result, OvsBean.class);
        // The code arrives as text. A missing or non-numeric value makes parseInt throw
        // NumberFormatException, which this method lets propagate.
        int code = Integer.parseInt(ovsBean.getCode());
        if (code != 200) {
            // The exception message is JSON: an ErrorBean built from the numeric code and a fixed
            // text. For code 500, the caller can deserialize the message to recover 500.
            throw new IllegalStateException(new Gson().toJson(new ErrorBean(code, "数据解析异常")));
        }
        // A success envelope whose data is null still yields null.
        if (ovsBean.getData() != null) {
            String data = ovsBean.getData().toString();

            // The first type argument of the subclass's generic superclass chooses between
            // returning the raw data text and running it through Gson.
            if (((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0] == String.class) {

                return data;

            } else if (((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0] != null) {

                return new Gson().fromJson(data, ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);

            } else {

                return null;

            }
        }
        return null;
    }

    @Override
    public void onRequest(RequestBean requestBean) {

    }

    @Override
    public void onStart(int i) {

    }

    @Override
    public void onSucceedForLog(String s, LogData logData) {

    }

    @Override
    public void onFailedForLog(int i, String s, LogData logData) {

    }

    @Override
    public void onStartForLog(int i, LogData logData) {

    }

    @Override
    public void onFinishForLog(int i, LogData logData) {

    }

    @Override
    public void onFinish(int i) {

    }
}
