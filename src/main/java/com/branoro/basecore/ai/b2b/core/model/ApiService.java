/*
 * Declares the Retrofit 2 endpoints that the network layer calls, each taking its target through
 * @Url and returning an RxJava Observable. The two JSON-body post overloads expect a response
 * parsed into MSHomeResponse. The form, query, multipart, put and delete calls return the raw
 * ResponseBody for the caller to read. The post overloads with two and three arguments are told
 * apart only by parameter types: a JSONObject body against a field map.
 */
package com.branoro.basecore.ai.b2b.core.model;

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
 * 网络API接口服务(Retrofit 2)
 */
public interface ApiService {

    /**
     * Sends the JSONObject as the request body with no extra headers; the response is converted to
     * MSHomeResponse.
     */
    @POST
    Observable<MSHomeResponse> post(@Url String url, @Body JSONObject body);

    @POST
    Observable<MSHomeResponse> post(@Url String url, @Body JSONObject body, @HeaderMap Map<String, Object> headers);

    /**
     * The params map becomes the query string and the headers map becomes request headers; the
     * body comes back unparsed.
     */
    @GET
    Observable<ResponseBody> get(@Url String url,
                                 @QueryMap Map<String, Object> params,
                                 @HeaderMap Map<String, Object> headers);

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> post(@Url String url,
                                  @FieldMap Map<String, Object> fields,
                                  @HeaderMap Map<String, Object> headers);

    /**
     * Each params entry becomes a named part, and each MultipartBody.Part in parts is added as it
     * stands, for example a file part built by the caller.
     */
    @Multipart
    @POST
    Observable<ResponseBody> upload(@Url String url,
                                    @PartMap Map<String, Object> params,
                                    @HeaderMap Map<String, Object> headers,
                                    @Part List<MultipartBody.Part> parts);

    /**
     * Same form encoding as the form post, sent with the PUT method.
     */
    @FormUrlEncoded
    @PUT
    Observable<ResponseBody> put(@Url String url,
                                 @FieldMap Map<String, Object> fields,
                                 @HeaderMap Map<String, Object> headers);

    /**
     * DELETE carries no body here, so params go in the query string.
     */
    @DELETE
    Observable<ResponseBody> delete(@Url String url,
                                    @QueryMap Map<String, Object> params,
                                    @HeaderMap Map<String, Object> headers);
}
