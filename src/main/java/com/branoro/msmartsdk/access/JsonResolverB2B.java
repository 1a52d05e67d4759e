/*
 * Turns a cloud response body into a typed result for HttpResultResolver, setting the inherited
 * errorCode and errorMsg fields that isSuccess() and the caller read afterwards. A body without
 * "errorCode" is rejected by throwing.
 */
package com.branoro.msmartsdk.access;

import com.branoro.msmartsdk.access.common.JsonParse;
import com.branoro.msmartsdk.b2blibs.common.http.HttpResultResolver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 请求数据解析
 */

public class JsonResolverB2B<Result> extends HttpResultResolver<Result> {
	public final static String DATA = "data";
	public final static int SUCCESS = 0;
	public final static String ERROR_CODE = "errorCode";
	public final static String MSG = "msg";

	public JsonResolverB2B(Class<Result> resultClass) {
		super(resultClass);
	}

	/**
	 * 解析对象
	 */
	@Override
	public Result resolverHttpRespData(String httpRespData) throws Exception {
		JSONObject jsonObject = new JSONObject(httpRespData);

		if (jsonObject.has(ERROR_CODE)) {
			errorCode = jsonObject.getInt(ERROR_CODE);
		} else {
			throw new JSONException("Server response illegal,errorCode not found");
		}

		if (errorCode == SUCCESS) {//data
			if(mResultClass == null || mResultClass.equals(Void.class)){
				return null;
			}else{
				if (jsonObject.has(DATA)) {
					return JsonParse.parse(jsonObject.getJSONObject(DATA), mResultClass, null);
				} else {
					throw new JSONException("Server response illegal,result not found");
				}
			}
		} else {
			if (jsonObject.has(MSG)) {// errormsg
				errorMsg = jsonObject.getString(MSG);
			} else {
				throw new JSONException("Server response illegal,msg not found");
			}
			if (jsonObject.has(DATA)) {
				return (Result) jsonObject.getJSONObject(DATA);
			}
		}

		return null;
	}

	@Override
	public boolean isSuccess() {
		return errorCode == SUCCESS;
	}
}
