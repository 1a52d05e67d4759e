/*
 * Parses a response envelope whose code field is numeric text and whose data field holds the
 * payload, returning it as T. Code 200 with data yields the data text when T is String or a Gson
 * parse into T otherwise; code 200 without data yields null. Any other code throws
 * IllegalStateException whose message is a JSON ErrorBean with the server's desc text.
 */
package com.sdk.orion.callback;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.h.o.Response;
import com.h.o.SimpleResponseListener;
import com.sdk.orion.bean.ErrorBean;
import com.sdk.orion.bean.OvsBean;

import java.lang.reflect.ParameterizedType;

public abstract class JsonCallback<T> extends SimpleResponseListener<T> {

    @Override
    public T parseNetworkResponse(Response response) throws Exception {
        String result = response.get().toString();
        // 判断响应是否异常
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        Gson gson = new Gson();
        OvsBean baseBean = gson.fromJson(result, OvsBean.class);
        String dataStr;
        // parseInt throws NumberFormatException when code is missing or not a number, before the
        // switch is reached.
        int code = Integer.parseInt(baseBean.getCode());
        // 根据业务返回吗判断业务是否处理成功
        switch (code) {
            case 200:
                if (baseBean.getData() == null) {
                    return null;
                }
                // 获取响应对象
                dataStr = baseBean.getData().toString();
                break;
            default:
                throw new IllegalStateException(new Gson().toJson(new ErrorBean(code, baseBean.getDesc())));

        }
        // 将Result对象转化为泛型类型，并且返回
        T object = null;
        try {
            // T is resolved from the subclass's direct generic superclass, so the subclass has to
            // declare a concrete type argument.
            if (((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0] == String.class) {
                object = (T) dataStr;
                return object;
            } else {
                if (((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0] != null) {
                    gson = new Gson();
                    object = gson.fromJson(dataStr, ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
                    return object;
                }
                return null;
            }
        } catch (Exception e) {
            // On any failure above the Gson parse is tried once more; a second failure propagates
            // to the caller.
            gson = new Gson();
            object = gson.fromJson(dataStr, ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
            return object;
        }
    }

}
