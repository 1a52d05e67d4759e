/*
 * Builds, once per process through getInstance, the networking stack used by callers. An OkHttp
 * client with fixed timeouts and MSHomeHttpInterceptor, then Retrofit with the custom converter
 * factory and the RxJava2 adapter, then the Retrofit service wrapped in an ApiProxyHandler proxy.
 * Callers receive only the wrapped service, so every call gets header rewriting, response error
 * mapping and token-expiry retry.
 */
package com.branoro.basecore.ai.b2b.core.net.retrofit;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * 描述：Retrofit网络请求管理类
 *
 */

public class RetrofitManager {
    //新服务器BASE_URL (setting "basecore.home.url" / BASECORE_HOME_URL points it elsewhere)
    public static String BASE_URL= System.getProperty("basecore.home.url", System.getenv("BASECORE_HOME_URL") != null ? System.getenv("BASECORE_HOME_URL") : "https://api.example:443");

    public static RetrofitManager sInstance;
    public Retrofit retrofit;
    public OkHttpClient okHttpClient;

    /**
     * Read and write timeouts are 60000 ms each, and the connect timeout is 30000 ms.
     */
    public static final long READ_TIMEOUT = 1 * 60 * 1000;
    public static final long WRITE_TIMEOUT = 1 * 60 * 1000;
    public static final long CONNECT_TIMEOUT = 30 * 1000;

    public ApiService apiService;

    /**
     * The order matters: the client must exist before Retrofit is built, and the Retrofit service
     * before the proxy that forwards to it.
     */
    public RetrofitManager() {
        okHttpClient = new OkHttpClient.Builder()
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new MSHomeHttpInterceptor())
                .build();
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(BASE_URL)
                .addConverterFactory(MSHomeConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // This inner proxy performs the HTTP calls. The outer proxy below hands each call to
        // ApiProxyHandler, which forwards it here.
        ApiService apiService=retrofit.create(ApiService.class);//动态代理生成的代理对象
        //手写代理对象
        this.apiService= (ApiService) Proxy.newProxyInstance(ApiService.class.getClassLoader(), new Class[]{ApiService.class}, new ApiProxyHandler(apiService));

    }

    /**
     * BASE_URL is read when the first instance is constructed, so changing it afterwards does not
     * affect the instance returned here.
     */
    public static RetrofitManager getInstance() {
        if (sInstance == null) {
            synchronized (RetrofitManager.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * Returns the wrapped proxy, never the raw Retrofit service.
     */
    public ApiService getApiService() {
        return apiService;
    }


}
