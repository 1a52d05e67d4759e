/*
 * Plugs custom converters into Retrofit that pick their behaviour by the declared Java type.
 * JSONObject request bodies get a timestamp msgId and are sent as JSON. Replies declared as
 * MSHomeResponse are parsed, and a non-zero errorCode becomes a typed exception, sometimes after
 * an EventBus event is posted. Every other request or response body passes through untouched.
 */
package com.branoro.basecore.ai.b2b.core.net.retrofit;

import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;
import com.branoro.basecore.ai.b2b.core.model.exception.APPInternalException;
import com.branoro.basecore.ai.b2b.core.model.exception.AccessTokenExpiredException;
import com.branoro.basecore.ai.b2b.core.model.exception.AccountKickedException;
import com.branoro.basecore.ai.b2b.core.model.exception.RefreshTokenExpiredException;
import com.branoro.basecore.ai.b2b.core.model.exception.ServerHttpException;
import com.branoro.libui.smart.lib.ui.eventbus.EventCenter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

import timber.log.Timber;

/**
 * Desc: 新服务器转换工厂
 */
public class MSHomeConverterFactory extends Converter.Factory {

    /**
     * Uses the same log tag as MSHomeHttpInterceptor, so the request and response logs of one call
     * appear together.
     */
    public static final String TAG = "HttpLog";

    public static MSHomeConverterFactory create() {
        return new MSHomeConverterFactory();
    }

    //在需要自定义转化的地方使用
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The choice is by exact type. Any other body type gets the pass-through converter.
        if (type == JSONObject.class) {
            return new SLRequestBodyConverter<>();
        }
        return new RequestBodyConverter();
    }

    //在需要自定义转化的地方使用
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Only a return type of exactly MSHomeResponse is parsed. Every other return type,
        // ResponseBody included, gets the raw body.
        if (type == MSHomeResponse.class) {
            return new SLResponseConverter();
        }
        return new StreamingResponseBodyConverter();
    }

    public static final class SLRequestBodyConverter<T> implements Converter<T, RequestBody> {
        private SLRequestBodyConverter() {
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            // put changes the caller's JSONObject itself, so converting the same object again
            // overwrites msgId with a newer value. For example, a time of 1587976462024 ms is
            // stored as the string "1587976462024".
            if (value instanceof JSONObject) {
                try {
                    ((JSONObject) value).put("msgId", String.valueOf(System.currentTimeMillis()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // OkHttp adds a UTF-8 charset to this media type when it encodes the string.
                RequestBody body = RequestBody.create(
                        MediaType.parse("application/json"),
                        value.toString()
                );
                return body;

            }
            // Values that are not JSONObject are sent as their toString text with the same JSON
            // media type.
            return RequestBody.create(MediaType.parse("application/json"),
                    value.toString());
        }
    }

    public static final class RequestBodyConverter implements Converter<RequestBody, RequestBody> {
        private RequestBodyConverter() {
        }

        @Override
        public RequestBody convert(RequestBody value) {
            return value;
        }
    }

    public static final class StreamingResponseBodyConverter implements Converter<ResponseBody, ResponseBody> {
        private StreamingResponseBodyConverter() {
        }

        @Override
        public ResponseBody convert(ResponseBody value) throws IOException {
            return value;
        }
    }

    public static final class SLResponseConverter implements Converter<ResponseBody, MSHomeResponse> {
        private SLResponseConverter() {
        }

        @Override
        public MSHomeResponse convert(ResponseBody value) throws IOException {

            // string() reads the whole body into memory at once. The body cannot be read a second
            // time after this.
            String responseBodyString = value.string();

            //HttpLog ResponseBody={"errorCode":3141,"data":null,"msgId":"1587976462024"}
            Timber.tag(TAG).d("ResponseBody=" + responseBodyString);
            MSHomeResponse response = null;
            try {
                response = new MSHomeResponse();
                JSONObject jsonObject = new JSONObject(responseBodyString);
                // optInt gives 0 when errorCode is missing or not a number, so such a reply counts
                // as a success.
                int errorCode = jsonObject.optInt("errorCode");
                response.setErrorCode(errorCode);
                response.setMsg(jsonObject.optString("msg"));
                response.setMsgId(jsonObject.optString("msgId"));
                //正常业务数据
                if (errorCode == 0) {

                    // data is stored only on success, as its string form, so a nested object stays
                    // JSON text for the caller to parse.
                    response.setData(jsonObject.optString("data"));
                }

            } catch (JSONException e) {
                Timber.tag(TAG).e(e.getMessage());
                // Malformed JSON never reaches the error-code mapping below. It fails here
                // instead.
                throw new APPInternalException(e.getMessage());
            }


            // Example trace for the logged body with errorCode 3141: the first two checks fail,
            // the third matches, event 212 is posted, and RefreshTokenExpiredException ends the
            // call. Events are posted before the throw, so subscribers hear of it even though the
            // request fails.
            if (response.getErrorCode() != 0) {//接口业务操作失败
                if (3000 == (response.getErrorCode())) {
                    // ApiProxyHandler handles this exception by logging in again and retrying the
                    // request.
                    throw new AccessTokenExpiredException();

                } else if (3106 == (response.getErrorCode())) {//异地登录
                    EventCenter eventCenter = new EventCenter(
                            210);
                    EventBus.getDefault().post(eventCenter);
                    throw new AccountKickedException();

                } else if (3140 == (response.getErrorCode()) || 3141 == (response.getErrorCode())
                        || 7001 == (response.getErrorCode())) {//refreshToken过期
                    EventCenter eventCenter = new EventCenter(
                            212);
                    EventBus.getDefault().post(eventCenter);
                    throw new RefreshTokenExpiredException();

                } else {
                    // Any other non-zero code carries the server's code and msg in the exception.
                    throw new ServerHttpException(response.getErrorCode(), response.getMsg());
                }
            }

            return response;

        }
    }

}
