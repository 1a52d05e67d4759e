/*
 * Turns a TCP reply or failure into the JSON strings carried by requestBackAudio's stream. On
 * success it emits one object holding errorCode 0, the bean's device type and host, and the reply
 * parsed as data, then completes. On failure it ends the stream with a Throwable whose message is
 * a JSON object with errorCode, errorMsg and data "{}". Disconnects are ignored.
 */
package com.branoro.msmartsdk.bosheng.model;

import com.branoro.msmartsdk.bosheng.callback.BoshengRequestCallback;
import com.branoro.msmartsdk.bosheng.utils.BoshengErrorCode;

import io.reactivex.ObservableEmitter;

import org.json.JSONException;
import org.json.JSONObject;

public class TcpResponseCallback implements BoshengRequestCallback {

    private final ObservableEmitter emitter;
    private final TcpRequestEmitter requestEmitter;

    public TcpResponseCallback(TcpRequestEmitter tcpRequestEmitter, ObservableEmitter e) {
        this.requestEmitter = tcpRequestEmitter;
        this.emitter= e;
    }
    @Override
    public void onFailure(int errorCode, String errorMeg) {
        JSONObject resultObject = new JSONObject();
        try {
            // A JSON failure message that has an errorCode has its code and message copied;
            // otherwise TYPE_OTHER_ERROR is used with the raw text. A message that is not JSON
            // throws here before any put, so the Throwable message is "{}".
            JSONObject erroro = new JSONObject(errorMeg);
            if(!erroro.has("errorCode"))
            {
                resultObject.put("errorCode", BoshengErrorCode.TYPE_OTHER_ERROR.getErrorCode());
                resultObject.put("errorMsg", errorMeg);
            }else {
                // Falls back to 100 when errorCode is present but is not a number.
                resultObject.put("errorCode", erroro.optInt("errorCode", 100));
                resultObject.put("errorMsg", erroro.optString("errorMsg"));
            }
            resultObject.put("data","{}");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        emitter.onError(new Throwable(resultObject.toString()));
    }

    @Override
    public void onDisConnected(String s) {

    }

    @Override
    public void onSuccess(int errorCode, String rs) {
        JSONObject resultObject = new JSONObject();
        try {
            // A reply that is not JSON throws here before any put, so the stream still emits "{}"
            // through onNext and completes.
            JSONObject rs_js = new JSONObject(rs);
            resultObject.put("errorCode", 0);
            resultObject.put("devType",requestEmitter.bean.getArg().getDeviceType());
            resultObject.put("host",requestEmitter.bean.getHost());
            resultObject.put("data",rs_js);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        emitter.onNext(resultObject.toString());
        emitter.onComplete();
    }
}
