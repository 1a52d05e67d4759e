/*
 * Retrofit endpoint: a POST to a caller-supplied URL with the map sent as query parameters,
 * emitted as an RxJava Observable.
 */
package com.branoro.ezcamera.model.bean;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface HikvisionApis {
    @POST
    Observable<YSBaseResult<CameraAlarmTime>> getRecordTime(@Url String str, @QueryMap Map<String, String> map);
}
