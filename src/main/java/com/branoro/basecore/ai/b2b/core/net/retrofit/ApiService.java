/*
 * Declares the HTTP calls as Retrofit methods that each take a full or relative address through
 * @Url, so a single interface serves every endpoint. Callers obtain it from RetrofitManager, where
 * each call passes through ApiProxyHandler and MSHomeHttpInterceptor. JSON-body posts come back
 * parsed as MSHomeResponse, and every other method returns the raw ResponseBody.
 */
package com.branoro.basecore.ai.b2b.core.net.retrofit;

import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 描述：该类定义新服务器所有API接口,用@GET,@POST等注解表示网络请求
 */
public interface ApiService {

    /**
     * Query parameters and headers are supplied per call as maps, and Retrofit turns each value
     * into a string.
     */
    @GET
    Observable<ResponseBody> get(@Url String path,
                                 @QueryMap Map<String, Object> params,
                                 @HeaderMap Map<String, Object> headers);

    /**
     * The JSONObject body gets a msgId added by SLRequestBodyConverter, and the reply is parsed
     * and checked by SLResponseConverter.
     */
    @POST
    Observable<MSHomeResponse> post(@Url String path, @Body JSONObject params);

    @POST
    Observable<MSHomeResponse> post(@Url String path, @Body JSONObject params,
                                    @HeaderMap Map<String, Object> headers);

    /**
     * Form-encoded overload. Its reply stays an unparsed ResponseBody, so business error codes are
     * not checked for it.
     */
    @POST
    @FormUrlEncoded
    Observable<ResponseBody> post(@Url String path, @FieldMap Map<String, Object> map,
                                  @HeaderMap Map<String, Object> headers);

    @FormUrlEncoded
    @PUT
    Observable<ResponseBody> put(@Url String path, @FieldMap Map<String, Object> params,
                                 @HeaderMap Map<String, Object> headers);

    @DELETE
    Observable<ResponseBody> delete(@Url String path,
                                    @QueryMap Map<String, Object> params,
                                    @HeaderMap Map<String, Object> headers);

    /**
     * Sends the map entries and the prebuilt file parts together in one multipart request.
     */
    @Multipart
    @POST
    Observable<ResponseBody> upload(@Url String path,
                                    @PartMap Map<String, Object> params,
                                    @HeaderMap Map<String, Object> headers,
                                    @Part() List<MultipartBody.Part> imgParts);

}
