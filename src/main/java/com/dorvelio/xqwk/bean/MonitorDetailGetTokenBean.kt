/*
 * Declares remote endpoints as a Retrofit interface: each method sends its map entries as URL
 * query parameters on a POST and emits the parsed reply through an RxJava Observable.
 */
package com.dorvelio.xqwk.bean

import io.reactivex.Observable
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface MonitorDetailGetTokenBean {

    @POST("api/lapp/token/get")
    fun getMonitorToken(@QueryMap params: Map<String, String>): Observable<MonitorTokenBean>

    @POST("api/lapp/device/list")
    fun getDeviceList(@QueryMap params: Map<String, String>): Observable<MonitorDeviceListBean>

    @POST("api/lapp/camera/list")
    fun getCameraList(@QueryMap params: Map<String, String>): Observable<MonitorCamerListBean>

    /**
     * Start and stop are separate requests that share the SuccessDeviceBean reply type; nothing
     * here pairs them, so sending a stop is up to the caller.
     */
    @POST("api/lapp/device/ptz/start")
    fun startDeviceControl(@QueryMap params: Map<String, String>): Observable<SuccessDeviceBean>

    @POST("api/lapp/device/ptz/stop")
    fun stopDeviceControl(@QueryMap params: Map<String, String>): Observable<SuccessDeviceBean>

    @POST("api/lapp/device/capture")
    fun catchDevicePicture(@QueryMap params: Map<String, String>): Observable<MonitorCatchBean>

    @POST("api/lapp/video/by/time")
    fun getDevicePicList(@QueryMap params: Map<String, String>): Observable<MonitorDevicePicBean>
}
