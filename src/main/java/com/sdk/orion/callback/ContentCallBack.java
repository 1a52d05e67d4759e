/*
 * Turns a raw network response into an object of the subclass's type argument T. The body is read
 * as a BaseContentBean envelope, a status code is picked from one of two field layouts, and for a
 * success code the data field is turned back into text and either returned as is, when T is
 * String, or parsed by Gson into T. Failing codes throw IllegalStateException carrying a JSON
 * ErrorBean.
 */
package com.sdk.orion.callback;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.h.o.Response;
import com.h.o.SimpleResponseListener;
import com.sdk.orion.bean.BaseContentBean;
import com.sdk.orion.bean.ErrorBean;

import java.lang.reflect.ParameterizedType;

public abstract class ContentCallBack<T> extends SimpleResponseListener<T> {


    @Override
    public T parseNetworkResponse(Response response) throws Exception {
        String result = response.get().toString();
        // 判断响应是否异常
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        Gson gson = new Gson();
        BaseContentBean baseBean = gson.fromJson(result, BaseContentBean.class);
        String dataStr;
        int code;
        // When err is 1 the status is taken from code; otherwise err itself is the status, so err
        // 0 counts as success below.
        if (baseBean.getErr() == 1){
             code = baseBean.getCode();
             String message = baseBean.getMessage();
        }else {
             code = baseBean.getErr();
             String msg = baseBean.getMsg();
        }
        // 根据业务返回吗判断业务是否处理成功
        switch (code) {
            // Both 200 and 0 count as success; a null data field returns null rather than
            // throwing.
            case 200:
                if (baseBean.getData() == null) {
                    return null;
                }
                // 获取响应对象
                dataStr = baseBean.getData().toString();
                break;
            case 0:
                if (baseBean.getData() == null) {
                    return null;
                }
                dataStr = baseBean.getData().toString();
                break;
            default:
                throw new IllegalStateException(new Gson().toJson(new ErrorBean(code, "数据解析异常")));

        }
        // 将Result对象转化为泛型类型，并且返回
        T object = null;
        try {
            // T comes from the direct generic superclass, so the subclass has to extend this class
            // with a concrete type argument, for example an anonymous new
            // ContentCallBack<Foo>(){}.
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
            // A failure in the branches above retries the Gson parse once with the same type; if
            // that throws too, the exception leaves this method.
            gson = new Gson();
            object = gson.fromJson(dataStr, ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
            return object;
        }
    }

}
