/*
 * Parses a response envelope like JsonCallback but takes the payload from the skill data field
 * instead of data. Code 200 with skill data returns it as text when T is String or parses it with
 * Gson into T; 200 without skill data returns null, and any other code throws
 * IllegalStateException with a JSON ErrorBean message.
 */
package com.sdk.orion.callback;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.h.o.Response;
import com.h.o.SimpleResponseListener;
import com.sdk.orion.bean.ErrorBean;
import com.sdk.orion.bean.OvsBean;

import java.lang.reflect.ParameterizedType;

public abstract class SkillDataCallBack<T> extends SimpleResponseListener<T> {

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
        // A missing or non-numeric code makes parseInt throw NumberFormatException before the
        // switch.
        int code = Integer.parseInt(baseBean.getCode());
        // 根据业务返回吗判断业务是否处理成功
        switch (code) {
            case 200:
                if (baseBean.getSkillData() == null) {
                    return null;
                }
                // 获取响应对象
                dataStr = baseBean.getSkillData().toString();
                break;
            default:
                throw new IllegalStateException(new Gson().toJson(new ErrorBean(code, "数据解析异常")));

        }
        // 将Result对象转化为泛型类型，并且返回
        T object = null;
        try {
            // T is taken from the subclass's direct generic superclass, so the subclass has to
            // extend this class with a concrete type argument.
            if (((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0] == String.class) {
                object = (T) dataStr;
                return object;
            } else {
                if (((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0] != null) {
                    gson = new Gson();
                    object = gson.fromJson(dataStr, ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
                    return object;
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
                gson = new Gson();
                object = gson.fromJson(dataStr, ((ParameterizedType) SkillDataCallBack.class.getGenericSuperclass()).getActualTypeArguments()[0]);
                return object;
        }
    }

}
