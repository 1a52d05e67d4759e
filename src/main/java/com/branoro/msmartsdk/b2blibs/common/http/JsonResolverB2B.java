/*
 * Reads a response envelope with errorCode, msg and data keys, storing the code (0 is success)
 * and, on failure, the message, then maps data onto mResultClass through JsonParse; a missing
 * required key throws JSONException.
 */
package com.branoro.msmartsdk.b2blibs.common.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description HTTP 响应数据解析
 */
public class JsonResolverB2B<Result> extends HttpResultResolver<Result> {

    public static final int SUCCESS = 0;

    public static final String ERROR_CODE = "errorCode";
    public static final String MSG = "msg";
    public static final String DATA = "data";

    /**
     * Before resolverHttpRespData runs, errorCode is its default 0, so this reports success.
     */
    @Override
    public boolean isSuccess() {
        return (errorCode == SUCCESS);
    }


    public JsonResolverB2B(Class<Result> resultClass) {
        super(resultClass);
    }

    @Override
    public Result resolverHttpRespData(String responData) throws Exception {
        JSONObject object = new JSONObject(responData);
        if (!object.has(ERROR_CODE)) {
            throw new JSONException("Server response illegal,errorCode not found");
        }
        errorCode = object.getInt(ERROR_CODE);
        if (errorCode != SUCCESS) {
            //请求失败
            if (!object.has(MSG)) {
                throw new JSONException("Server response illegal,msg not found");
            }

            errorMsg = object.getString(MSG);

            if (!object.has(DATA)) {
                return null;
            }

            // A failed response that carries data is still parsed, so callers can get a result
            // while isSuccess() is false.
            return JsonParse.parse(object.getJSONObject(DATA), mResultClass, null);

        } else {
            //请求成功
            if (mResultClass == null || mResultClass.equals(Void.class)) {
                // With no result class or Void, data is never read, so a success body needs no
                // data key.
                return null;
            }

            if (!object.has(DATA)) {
                throw new JSONException("Server response illegal,result not found");
            }

            return JsonParse.parse(object.getJSONObject(DATA), mResultClass, null);
        }
    }

}
