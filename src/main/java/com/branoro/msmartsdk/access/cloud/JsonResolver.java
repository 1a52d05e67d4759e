package com.branoro.msmartsdk.access.cloud;

import com.branoro.msmartsdk.access.common.JsonParse;
import com.branoro.msmartsdk.b2blibs.common.http.HttpResultResolver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http response json result resolver
 *
 * @param <Result> return data class
 */
public class JsonResolver<Result> extends HttpResultResolver<Result> {

    /**
     * Results are parsed into clazz; null or Void.class means no result body is expected.
     */
    public JsonResolver(final Class<Result> clazz) {
        super(clazz);
    }

    public static final int SUCCESS = 0;           // Http request success code
    public static final String RESULT = "result";  // server response field - result
    public static final String ERROR_CODE = "errorCode";  // server response field - errorCode
    public static final String MSG = "msg";        // server response field - msg

    /**
     * Only meaningful after resolverHttpRespData has read errorCode from a response.
     */
    @Override
    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    @Override
    public Result resolverHttpRespData(String httpRespDatas) throws Exception {
        // Throws JSONException if the body is not a JSON object.
        final JSONObject jsonObject = new JSONObject(httpRespDatas);
        if (!jsonObject.has(ERROR_CODE)) {
            throw new JSONException("Server response illegal,errorCode not found");
        }
        // get errorCode
        errorCode = jsonObject.getInt(ERROR_CODE);
        if (errorCode == SUCCESS) {// errorCode == 0, means Http request success
            // Callers expecting no data never need the result field.
            if (mResultClass == null || mResultClass.equals(Void.class)) {
                return null;
            }
            // result must be a JSON object, or getJSONObject throws.
            if (!jsonObject.has(RESULT)) {
                throw new JSONException("Server response illegal,result not found");
            }
            // parse json data
            return JsonParse.parse(jsonObject.getJSONObject(RESULT), mResultClass, null);
        }
        // if request failure,get msg field json data
        if (!jsonObject.has(MSG)) {
            throw new JSONException("Server response illegal,msg not found");
        }
        // errorMsg is set only here; a success response leaves it as it was.
        errorMsg = jsonObject.getString(MSG);
        // On failure the result comes back as the raw JSONObject, not parsed into mResultClass.
        if (jsonObject.has(RESULT)) {
            return (Result) jsonObject.getJSONObject(RESULT);
        } else {
            return null;
        }
    }
}
