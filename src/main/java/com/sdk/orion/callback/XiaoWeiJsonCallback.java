/*
 * Deserializes the whole response body into the subclass's declared type T, read from the generic
 * superclass. The raw body is logged first. Empty bodies and any exception yield null, and the
 * other listener hooks come from SimpleResponseListener.
 */
package com.sdk.orion.callback;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.h.o.Response;
import com.h.o.SimpleResponseListener;

import java.lang.reflect.ParameterizedType;

public abstract class XiaoWeiJsonCallback<T> extends SimpleResponseListener<T> {

    @Override
    public T parseNetworkResponse(Response response) {
        try {
            String responseData = response.get().toString();
            Log.d("", "responseData : " + responseData);
            if (TextUtils.isEmpty(responseData)) {
                return null;
            }

            // A subclass that does not name T directly makes this cast throw, which the catch
            // turns into null.
            return new Gson().fromJson(responseData, ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
        } catch (Exception e) {
            return null;
        }
    }
}
