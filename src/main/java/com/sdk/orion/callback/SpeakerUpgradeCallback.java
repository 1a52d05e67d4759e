/*
 * Turns a network response into the subclass's type T, but only when the JSON envelope's code
 * equals SUCCESS_CODE; every other outcome yields null. T is read by reflection from the generic
 * superclass, so the concrete subclass must name T directly, as in an anonymous `new
 * SpeakerUpgradeCallback<Foo>() {}`. All remaining listener hooks are empty, so subclasses
 * override only the ones they need.
 */
package com.sdk.orion.callback;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.h.o.LogData;
import com.h.o.OnResponseListener;
import com.h.o.Response;
import com.sdk.orion.bean.RequestBean;
import com.sdk.orion.bean.SpeakerUpgradeBean;

import java.lang.reflect.ParameterizedType;

public abstract class SpeakerUpgradeCallback<T> implements OnResponseListener<T> {
    public static final int SUCCESS_CODE = 200;

    @Override
    public T parseNetworkResponse(Response response) {
        try {
            // If get() returns null, toString throws, and the catch below turns that into a null
            // result.
            String result = response.get().toString();
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            // The body is parsed twice: once into SpeakerUpgradeBean just to read the code, then
            // again into T.
            SpeakerUpgradeBean upgradeBean = new Gson().fromJson(result, SpeakerUpgradeBean.class);
            if (upgradeBean.getCode() == SUCCESS_CODE) {
                // The whole body, not a data sub-field, becomes T. For example, a subclass of
                // SpeakerUpgradeCallback<Foo> maps the full JSON onto Foo.
                return new Gson().fromJson(result, ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
            }
            return null;
        } catch (Exception e) {
            // Any exception ends in null, so callers cannot tell a parse failure from a
            // non-success code.
            e.printStackTrace();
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
    public void onSucceedForLog(T t, LogData logData) {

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
