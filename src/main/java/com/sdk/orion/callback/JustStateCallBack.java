/*
 * Response listener for requests where only success matters: parseNetworkResponse checks the
 * envelope's code and returns null for 200, so no payload reaches the result. The request, start,
 * finish and logging hooks are empty here, so subclasses override only the methods they need.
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

public abstract class JustStateCallBack implements OnResponseListener<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        String result = response.get().toString();
        // 判断响应是否异常
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        Gson gson = new Gson();
        OvsBean baseBean = gson.fromJson(result, OvsBean.class);
        int code = Integer.parseInt(baseBean.getCode());
        // 根据业务返回吗判断业务是否处理成功
        switch (code) {
            case 200:
                return null;
            // Any non-200 code throws IllegalStateException with a JSON ErrorBean message; a
            // missing or non-numeric code throws NumberFormatException first.
            default:
                throw new IllegalStateException(new Gson().toJson(new ErrorBean(code, "数据解析异常")));
        }
    }

    @Override
    public void onRequest(RequestBean params) {

    }

    @Override
    public void onStart(int what) {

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
    public void onFinish(int what) {

    }

}
