/*
 * Builds and sends one signed HTTP request to the cloud API and returns its raw JSON, with chosen
 * fields encrypted on the way out and decrypted on the way back. Callers chain setters and the
 * add*AES* methods, then call build(), which appends session, app id and client type parameters,
 * serialises and encrypts the body, encrypts and merges the query parameters and attaches the
 * certificate. Then executeAsync() or executeSync() submits the built request through
 * RequestContext and decrypts every registered result field. Each helper wraps a single
 * HttpRequest, so it serves one call.
 */
package com.branoro.msmartsdk.access;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.cloud.JsonResolver;
import com.branoro.msmartsdk.access.cloud.request.RequestContext;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.common.network.http.HttpCallback;
import com.branoro.msmartsdk.common.network.http.HttpRequest;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 发起Http请求工具类
 * 
 */

public class HttpRequestHelper {

	private final static String TAG = HttpRequestHelper.class.getSimpleName();
	public static final byte METHOD_GET = 0;
	public static final byte METHOD_POST = 1;

	public static final String KEY_IS_SUCCESS = "is_success";
	public static final String KEY_RAW_DATA = "raw_data";
	public static final String KEY_ERROR = "error";

	/**
	 * Fixed fourteen-digit local time pattern for the "stamp" parameter, e.g. 20240131235959 for
	 * the last second of that day.
	 */
	private static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

	/**
	 * Holds a transport code from 0 to 3 that setMethod derives, not just METHOD_GET or
	 * METHOD_POST; defaults to 1, plain POST.
	 */
	private byte method = METHOD_POST;
	private boolean appIdRequired;  //是否需要增加APPId
	private boolean sessionRequired = true;  //是否需要增加SessionId
	private boolean clientTypeRequired = false; //是否增加clientType=1参数项
	/**
	 * Holds the key already decrypted with the app key by setDataKey; empty means the
	 * add*WithDataKey methods fall back to the SDK context's data key.
	 */
	private String dataKey; //登录后分配的数据秘钥
	private String sessionId; //SessionId
	
	private Map<String,Object> bodyData; //Body Data
	private Map<String, String> params;//请求参数
	/**
	 * Maps a body field name to the key type used to encrypt every primitive value of that name,
	 * at any depth.
	 */
	private Map<String,SecurityKeyType> bodyDataEncodeKeys;//待加密的Body Data 字段
	private Map<String,SecurityKeyType> paramsEncodeKeys;//待加密的 Params 字段
	private Map<String,SecurityKeyType> decodeKeys;//待解密的结果字段
	private HttpRequest request;//请求核心类

	private HttpSession httpSession;

	/**
	 * Matches on the language code alone, so any region of Chinese gives true; the result picks
	 * "zh_CN" or "en_US" for the language parameter.
	 */
	private boolean isChineseLocale(){
		String language = SDKContext.getInstance().getContext().getResources().getConfiguration().locale.getLanguage();

		if(language.endsWith("zh")){
			return true;
		}
		return false;
	}

	/**
	 * With HTTPS the port is dropped, leaving "requestHost:"; otherwise a positive port is
	 * appended, e.g. port 8080 gives "requestHost:8080" and port 0 gives "requestHost:". The path
	 * becomes "/tag/path". The common parameters are fixed here, so the stamp is the construction
	 * time, not the send time.
	 */
	public HttpRequestHelper(String requestHost, int port, String tag, String path) {
		request = new HttpRequest(
				String.format("%s:%s", requestHost, BuildConfig.IS_USE_HTTPS ? "" : (port > 0 ? port : "")),
				String.format("/%s/%s", tag, path));
		request.addRequestParam("src",SDKContext.getInstance().getAppSrc());
		request.addRequestParam("format", "2");
		request.addRequestParam("stamp", currentTimestamp());
		request.addRequestParam("language", isChineseLocale() ? "zh_CN" : "en_US");
	}

	/**
	 * Each constant holds one key string on the enum itself, so every map entry pointing to, say,
	 * APP_KEY reads whichever key was set on that constant most recently.
	 */
	public enum SecurityKeyType {
		APP_KEY,
		DATA_KEY,
		CUSTOMIZE_KEY;
		//秘钥key，加解专用;
		String key;
		
		public void setKey(String key){
			this.key = key;
		}

		public String getKey(){
			return key; 
		}

		@Override
		public String toString() {
			return "SecurityKeyType{" +
					" key='" + key + '\'' +
					" | " +
					" this=" + super.toString() +
					'}';
		}
	}
	
	public HttpRequestHelper setParams(Map<String, String> params) {
		this.params = params;
		return this;
	}

	public HttpRequestHelper setRequestTimeout(int timeout) {
		this.request.setRequestTimeout(timeout);
		return this;
	}

	public HttpRequestHelper setBodyData(Map<String,Object> body){
		this.bodyData = body;
		return this;
	}

	/**设置获取的Token*/
	public HttpRequestHelper setSession(String session) {
		this.sessionId = session;
		return this;
	}

	/**设置获取到的密钥*/
	public HttpRequestHelper setDataKey(String dataKey) {
		// Must run before addParamsAESEncodeWithDataKey, addBodyDataAESEncodeWithDataKey or
		// addAESDecodeWithDataKey, because those read the key at call time.
		this.dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(dataKey,SDKContext.getInstance().getAppKey());
		return this;
	}

	/**设置请求方式*/
	public HttpRequestHelper setMethod(byte method) {
		if(BuildConfig.IS_USE_HTTPS){
			// HTTPS shifts the code by two: GET becomes 2 and POST becomes 3, against 0 and 1 over
			// plain HTTP. Any value other than METHOD_POST counts as GET.
			this.method = method == METHOD_POST ? (byte) 3 : (byte) 2;
		}else{
			this.method = method == METHOD_POST ? (byte) 1 : (byte) 0;
		}

		return this;
	}

	/**是否设置sesionId可选项*/
	public HttpRequestHelper setSessionRequired(boolean isSessionRequired){
		this.sessionRequired = isSessionRequired;
		return this;
	}

	/**
	 * 是否需要获取设置clientType,此项客户端传递值"1"
     */
	public HttpRequestHelper setNeedClientType(boolean clientTypeNeedGet){
		this.clientTypeRequired = clientTypeNeedGet;
		return this;
	}

	//添加AES加密字段参数与秘钥默认、手动输入秘钥值
	public HttpRequestHelper addParamsAESEncodeWithAppKey(String... paramFieldKey){
		if(paramsEncodeKeys == null){
			paramsEncodeKeys = new HashMap<String,SecurityKeyType>();
		}
		
		// The app key is read once and stored on the APP_KEY constant; encryptValue later encrypts
		// these fields with eaesWithKey.
		String keyContent = SDKContext.getInstance().getAppKey();
		
		for(String key : paramFieldKey){
			SecurityKeyType type = SecurityKeyType.APP_KEY;
			type.setKey(keyContent);
			paramsEncodeKeys.put(key, type);
		}
		
		return this;
	}

	public HttpRequestHelper addParamsAESEncodeWithDataKey(String... paramFieldKey){
		if(paramsEncodeKeys == null){
			paramsEncodeKeys = new HashMap<String,SecurityKeyType>();
		}
		
		// Uses the key from setDataKey if given, else the context's data key.
		String keyContent = dataKey;
		if(TextUtils.isEmpty(dataKey)){
			keyContent = SDKContext.getInstance().getDataKey();
		}
		
		for(String key : paramFieldKey){
			SecurityKeyType type = SecurityKeyType.DATA_KEY;
			type.setKey(keyContent);
			paramsEncodeKeys.put(key, type);
		}
		
		return this;
	}

	public HttpRequestHelper addParamsAESEncodeWithKey(String fieldName,String keyContent){
		if(paramsEncodeKeys == null){
			paramsEncodeKeys = new HashMap<String,SecurityKeyType>();
		}
		SecurityKeyType type = SecurityKeyType.CUSTOMIZE_KEY;
		type.setKey(keyContent);
		paramsEncodeKeys.put(fieldName, type);
		return this;
	}

	//添加AES加密字段参数与秘钥默认、手动输入秘钥值
	public HttpRequestHelper addBodyDataAESEncodeWithAppKey(String... dataKey){
		if(bodyDataEncodeKeys == null){
			bodyDataEncodeKeys = new HashMap<String,SecurityKeyType>();
		}

		String keyContent = SDKContext.getInstance().getAppKey();

		for(String key : dataKey){
			SecurityKeyType type = SecurityKeyType.APP_KEY;
			type.setKey(keyContent);
			bodyDataEncodeKeys.put(key, type);
		}

		return this;
	}


	public HttpRequestHelper addBodyDataAESEncodeWithDataKey(String... dataKey){
		if(bodyDataEncodeKeys == null){
			bodyDataEncodeKeys = new HashMap<String,SecurityKeyType>();
		}

		String keyContent = this.dataKey;
		if(TextUtils.isEmpty(this.dataKey)){
			keyContent = SDKContext.getInstance().getDataKey();
		}

		for(String key : dataKey){
			SecurityKeyType type = SecurityKeyType.DATA_KEY;
			type.setKey(keyContent);
			bodyDataEncodeKeys.put(key, type);
		}

		return this;
	}

	public HttpRequestHelper addBodyDataAESEncodeWithKey(String fieldName,String keyContent){
		if(bodyDataEncodeKeys == null){
			bodyDataEncodeKeys = new HashMap<String,SecurityKeyType>();
		}

		SecurityKeyType type = SecurityKeyType.CUSTOMIZE_KEY;
		type.setKey(keyContent);
		bodyDataEncodeKeys.put(fieldName, type);
		return this;
	}

	//添加AES解密字段参数与秘钥默认、手动输入秘钥值
	public HttpRequestHelper addAESDecodeWithAppKey(String... result){
		if(decodeKeys == null){
			decodeKeys = new HashMap<String,SecurityKeyType>();
		}
		
		String keyContent = SDKContext.getInstance().getAppKey();
		
		for(String key : result){
			SecurityKeyType type = SecurityKeyType.APP_KEY;
			type.setKey(keyContent);
			decodeKeys.put(key, type);
		}
		return this;
	}

	public HttpRequestHelper addAESDecodeWithDataKey(String... result){
		if(decodeKeys == null){
			decodeKeys = new HashMap<String,SecurityKeyType>();
		}
		
		String keyContent = dataKey;
		if(TextUtils.isEmpty(dataKey)){
			keyContent = SDKContext.getInstance().getDataKey();
		}
		
		for(String key : result){
			SecurityKeyType type = SecurityKeyType.DATA_KEY;
			type.setKey(keyContent);
			decodeKeys.put(key, type);
		}
		return this;
	}

	public HttpRequestHelper addAESDecodeWithKey(String fieldName,String keyContent){
		if(decodeKeys == null){
			decodeKeys = new HashMap<String,SecurityKeyType>();
		}
		SecurityKeyType type = SecurityKeyType.CUSTOMIZE_KEY;
		type.setKey(keyContent);
		decodeKeys.put(fieldName, type);
		return this;
	}

	public HttpRequestHelper setAppIdRequired(boolean isAppIdRequired){
		this.appIdRequired = isAppIdRequired;
		return this;
	}
	
	public HttpRequestHelper setFileParams(Map<String,File> fileParams){
		// Each file is handed to the request at once under its field name; null or empty maps add
		// nothing.
		if(fileParams == null || fileParams.isEmpty()){
			return this;
		}
		
		for(String fieldName: fileParams.keySet()){
			request.addRequestFileParam(fieldName, fileParams.get(fieldName));
		}
		return this;
	}

	/**
	 * Walks the object depth first. A primitive whose key equals fieldName is replaced with its
	 * encrypted text and the scan of that object stops, so only the first match per object is
	 * changed. Nested objects and arrays are searched too. An array whose element is not an object
	 * throws, and the exception is logged, ending the walk with the fields changed so far.
	 */
	private JSONObject encryptField(JSONObject node, String fieldName) {
		try {
			Iterator<String> it = node.keys();
			while (it.hasNext()) {
				String key = it.next();
				if (node.optJSONArray(key) == null && node.optJSONObject(key) == null) {
					if (TextUtils.equals(key, fieldName)) {//jsonobject
						node.put(key, encryptValue(node.get(key).toString(), bodyDataEncodeKeys.get(fieldName)));
						break;
					}
				}
				if (node.optJSONObject(key) != null) {
					encryptField(node.getJSONObject(key), fieldName);
				}
				if (node.optJSONArray(key) != null) {
					JSONArray jsonArray = node.getJSONArray(key);
					for (int i = 0; i < jsonArray.length(); i++) {
						encryptField(jsonArray.getJSONObject(i), fieldName);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e.getMessage());
		}
		return node;
	}

	/**
	 * Over HTTPS, reads an X.509 certificate from the asset path in the SDK context and sets it on
	 * the request. If reading or parsing fails, the trace is printed and the request goes on with
	 * no certificate.
	 */
	private void applyCertificate(HttpRequest request) {
		if(!BuildConfig.IS_USE_HTTPS){
			return;
		}

		Certificate ca = null;
		CertificateFactory cf = null;
		BufferedInputStream bis = null;

		try {
			InputStream caInput = SDKContext.getInstance().getContext().getAssets().open(SDKContext.getInstance().getCrtPath());
			cf = CertificateFactory.getInstance("X.509");
			bis = new BufferedInputStream(caInput);
			ca = cf.generateCertificate(bis);
		}catch (CertificateException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(bis != null){
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if(ca != null && request != null){
			request.setCertificate(ca);
		}
	}

	//AES 解密
	private String decryptValue(String value, SecurityKeyType keyType) {
		return EncodeAndDecodeUtils.getInstance().daesWithKey(value,keyType.getKey());
	}

	/**
	 * 递归解密JSON中指定名称的字段
	 */
	private JSONObject decryptField(JSONObject node, String fieldName) throws Exception {
		Iterator<String> it = node.keys();
		while (it.hasNext()) {
			String key = it.next();
			if (node.optJSONArray(key) == null && node.optJSONObject(key) == null) {
				if (TextUtils.equals(key, fieldName)) {//jsonobject
					node.put(key, decryptValue(node.get(key).toString(), decodeKeys.get(fieldName)));
					break;
				}
			}
			if (node.optJSONObject(key) != null) {
				decryptField(node.getJSONObject(key), fieldName);
			}
			if (node.optJSONArray(key) != null) {
				JSONArray jsonArray = node.getJSONArray(key);
				for (int i = 0; i < jsonArray.length(); i++) {
					decryptField(jsonArray.getJSONObject(i), fieldName);
				}
			}
		}
		return node;
	}

	/**对BodyData的数据进行加密*/
	private void encodeBodyData(){
		if(bodyData == null){
			return;
		}
		//Map BodyData --> Json String BodyData
		JSONObject jsonObject=null;
		try {
			jsonObject = new JSONObject();
			for (String name : bodyData.keySet()) {
				jsonObject.put(name, bodyData.get(name));
			}

			if (bodyDataEncodeKeys != null) {
				for (String name : bodyDataEncodeKeys.keySet()) {
					jsonObject = encryptField(jsonObject, name);
				}
			}

		} catch (JSONException e) {
			LogUtils.e(TAG,e.getMessage());
		}
		
		// The body is sent as a JSON string even if a put failed, carrying whatever entries were
		// added before the error.
		request.setBodyData(jsonObject.toString());
	}

	/**对parmas的数据进行加密*/
	private void encodeParams(){
		if(params == null){
			return;
		}
		String requestPath = request.getRequestPath();

		// For the token request the session id that build() has just added is removed again and
		// the SDK session id is sent under "code" instead; this works only because build() adds
		// sessionId before calling encodeParams. The params map must accept put.
		if(requestPath.contains("intellease/token/get")) {
			if(sessionRequired) {
				request.getRequestParams().remove("sessionId");
			}
			params.put("code", SDKContext.getInstance().getSessionID());
		}

		// An empty map adds nothing; the put above keeps the map non-empty on the token path.
		if (!params.isEmpty()) {
			//参数加密
			if (paramsEncodeKeys != null) {
				for (String paramKey : paramsEncodeKeys.keySet()) {
					// Registered keys absent from params are skipped. Only values are encrypted,
					// and the map passed to setParams is changed in place.
					if (params.containsKey(paramKey)) {
						//只加密参数的Value值
						params.put(paramKey, encryptValue(params.get(paramKey), paramsEncodeKeys.get(paramKey)));
					}
				}
			}

			request.addRequestParams(params);
		}
	}

	/**AES加密键值对中的value*/
	private String encryptValue(String value, SecurityKeyType keyType) {
		// The app key goes through eaesWithKey; data and custom keys go through encodeAES.
		if (keyType == SecurityKeyType.APP_KEY) {
			return EncodeAndDecodeUtils.getInstance().eaesWithKey(value, keyType.getKey());
		} else {
			return EncodeAndDecodeUtils.getInstance().encodeAES(value, keyType.getKey());
		}
	}

	private String currentTimestamp(){
		return TIMESTAMP_FORMAT.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 构建请求
     */
	public HttpRequestHelper build(){
		if(sessionRequired){
			request.addRequestParam("sessionId", TextUtils.isEmpty(sessionId) ? SDKContext.getInstance().getSessionID(): sessionId);
		}
		if(appIdRequired){
			request.addRequestParam("appId", SDKContext.getInstance().getAppId());
		}
		if(clientTypeRequired){
			request.addRequestParam("clientType","1");
		}
		encodeBodyData();//处理BodyData 加密
		encodeParams();//处理Params 加密
		applyCertificate(request);
		return this;
	}

	public void cancelTask(){
		if(httpSession != null){
			httpSession.cancelTask();
		}
	}

	/**
	 * Decrypts each registered field of the raw response in turn, feeding each pass's output into
	 * the next, then hands the text to onComplete. If decryption throws, onError gets code 4355
	 * with result code 4354. Transport or server failures are turned into an error message by
	 * ConvertUtils.
	 */
	public void executeAsync(final MSmartDataCallback<String> dataCallback){
		httpSession = new RequestContext<>(request, new JsonResolver<>(Void.class), method)
				.submitRequest(new HttpCallback<Void>() {
					@Override
					public void onResponseSuccess(HttpResponse<Void> httpResponse) {
						String rawData = httpResponse.getRawData();
						
						LogUtils.i(TAG, "return data : " + rawData);

						if (decodeKeys != null && !TextUtils.isEmpty(rawData)) {
							try {
								for (String name : decodeKeys.keySet()) {
									rawData = decryptField(new JSONObject(rawData), name).toString();
								}
							}catch (Exception ex) {
								ex.printStackTrace();
								if(dataCallback != null){
									dataCallback.onError(new MSmartErrorMessage(4355, 4354, ex.getMessage(),null));
								}
							}
						}

						if(dataCallback != null){
							dataCallback.onComplete(rawData);
						}
					}

					@Override
					public void onResponseFailure(HttpResponse<Void> httpResponse) {
						super.onResponseFailure(httpResponse);

						if (dataCallback != null) {
							dataCallback.onError(ConvertUtils.getHttpErrorMessage(httpResponse));
						}
					}
				});
	}
	
	/**
	 * Blocks until the response is in. The Bundle holds the success flag, the raw data (empty on
	 * failure) and, only on failure, an MSmartErrorMessage built from the response's code, result
	 * code and message. A decryption error is thrown to the caller, not reported in the Bundle.
	 */
	public Bundle executeSync() throws Exception{
		String resultData = "";

		httpSession = new RequestContext<>(request, new JsonResolver<>(Void.class), method)
				.submitRequest(null);

		if(httpSession.getResponse().isSuccess()){
			resultData = httpSession.getResponse().getRawData();
		}

		if (decodeKeys != null && !TextUtils.isEmpty(resultData)) {
			for (String name : decodeKeys.keySet()) {
				resultData = decryptField(new JSONObject(resultData), name).toString();
			}
		}
		
		Bundle bundle = new Bundle();
		bundle.putBoolean(KEY_IS_SUCCESS, httpSession.getResponse().isSuccess());
		bundle.putString(KEY_RAW_DATA, resultData);
		bundle.putSerializable(KEY_ERROR, !httpSession.getResponse().isSuccess() ?
				new MSmartErrorMessage(
				httpSession.getResponse().getCode(),
				httpSession.getResponse().getResultCode(),
				httpSession.getResponse().getMessage(),
				null) : null);
		
		return bundle;
	}

}
