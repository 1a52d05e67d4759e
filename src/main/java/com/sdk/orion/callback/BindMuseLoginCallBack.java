/*
 * Handles a login response wrapped in an envelope: the business code must be 200, then the data
 * field is parsed a second time into token fields, which are stored through Constant together with
 * the open id, and onResponse runs last.
 */
package com.sdk.orion.callback;

import com.google.gson.Gson;
import com.sdk.orion.bean.BindLoginOrRefreshBean;
import com.sdk.orion.bean.ErrorBean;
import com.sdk.orion.bean.OvsBean;
import com.sdk.orion.utils.Constant;
import com.sdk.orion.utils.PublicMethod;

/**
 * MUSE登录
 */

public abstract class BindMuseLoginCallBack extends StringCallBack {
    public abstract void onResponse();

    @Override
    public void onSucceed(String result) {
        Gson gson = new Gson();
        OvsBean ovsBean = gson.fromJson(result, OvsBean.class);
        int code = Integer.parseInt(ovsBean.getCode());
        switch (code) {
            case 200:
                break;
            default:
                // Any code other than 200 throws with a JSON-serialized ErrorBean as the message;
                // a missing or non-numeric code throws NumberFormatException from parseInt first.
                throw new IllegalStateException(new Gson().toJson(new ErrorBean(code, "数据解析异常")));
        }
        // 获取响应对象
        if (ovsBean.getData() != null) {
            String dataStr = ovsBean.getData().toString();

            Gson gson2 = new Gson();
            BindLoginOrRefreshBean bindLoginOrRefreshBean = gson2.fromJson(dataStr, BindLoginOrRefreshBean.class);

            Constant.saveAccessToken(bindLoginOrRefreshBean.getAccess_token());
            Constant.saveRefreshToken(bindLoginOrRefreshBean.getRefresh_token());
            Constant.saveExpiresIn(PublicMethod.getSystemTimelong() + 5000L);
            Constant.saveMuseOpenId(bindLoginOrRefreshBean.getOpen_id());
            onResponse();
        }
    }
}
