/*
 * First step of mobile registration: on a 200 envelope it parses the data field into a
 * MobileRegisterBean, stores the mobile and controlled speaker ids through Constant, and then
 * requests the user id, passing itself to GetUserIDCallback so that onResponse runs only after
 * that second request succeeds.
 */
package com.sdk.orion.callback;

import com.google.gson.Gson;
import com.sdk.orion.bean.MobileRegisterBean;
import com.sdk.orion.bean.OvsBean;
import com.sdk.orion.orion.OrionClient;
import com.sdk.orion.utils.Constant;

public abstract class MobileRegisterCallBack extends StringCallBack {

    public static final int SUCCESS_CODE = 200;

    public abstract void onResponse();

    @Override
    public void onSucceed(String response) {
        // 保存注册信息，再获取用户ID
        Gson gson = new Gson();
        OvsBean ovsBean = gson.fromJson(response, OvsBean.class);
        int code = Integer.parseInt(ovsBean.getCode());
        // Other codes are dropped quietly: nothing is saved, no follow-up request is sent and
        // onResponse is not called.
        if (code == SUCCESS_CODE) {
            Gson gson2 = new Gson();
            MobileRegisterBean mobileRegisterBean = gson2.fromJson(ovsBean.getData(), MobileRegisterBean.class);
            Constant.saveMobileId(mobileRegisterBean.getMobileId());
            Constant.saveMobileDeviceId(mobileRegisterBean.getMobileDeviceId());
            Constant.saveSpeakerId(mobileRegisterBean.getControlSpeakerId());
            Constant.saveSpeakerDeviceId(mobileRegisterBean.getControlSpeakerDeviceId());
            OrionClient.getInstance().getUserID(new GetUserIDCallback(this));

        }
    }

}
