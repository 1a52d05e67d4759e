/*
 * Adapts the SDK's raw callback into a pair of methods, one taking string data and one taking a
 * Throwable, which subclasses implement. The raw result is parsed as an envelope with errorCode,
 * msg and data. errorCode 0 passes data on, and any other code becomes a ServerHttpException.
 * Parse failures and SDK errors also arrive at onError(Throwable).
 */
package com.branoro.basecore.ai.b2b.core.net;

import android.text.TextUtils;

import com.branoro.basecore.ai.b2b.core.base.MSmartInternalException;
import com.branoro.basecore.ai.b2b.core.model.exception.ServerHttpException;
import com.branoro.libui.smart.lib.ui.eventbus.EventCenter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public abstract class BaseMSmartDataCallback implements
        MSmartDataCallback {
    @Override
    public void onComplete(Object o) {
        String result = o.toString();
        try {
            JSONObject jsonResult = new JSONObject(result);

            int errorCode = jsonResult.optInt("errorCode");
            String msg = jsonResult.optString("msg");
            String data = jsonResult.optString("data");
            // A missing errorCode reads as 0 through optInt, so such a reply counts as success.
            // Empty or missing data is replaced by "{}", so subclasses get an empty JSON object
            // instead of an empty string.
            if (errorCode == 0) {
                onComplete(TextUtils.isEmpty(data) ? "{}" : data);
            } else {
                LogUtils.d("AliYunPushReceiver", "errorCode =" + errorCode);
                if (3106 == errorCode)
                    EventBus.getDefault().post(new EventCenter<>(176));
                onError(new ServerHttpException(errorCode, msg));
            }
        } catch (Exception e) {
            onError(new MSmartInternalException(e.getMessage()));
        }
    }

    public abstract void onComplete(String data);

    public abstract void onError(Throwable e);

    @Override
    public void onError(MSmartErrorMessage msmartError) {
        onError(new ServerHttpException(msmartError.getErrorCode(), msmartError.getErrorMessage()));
    }
}
