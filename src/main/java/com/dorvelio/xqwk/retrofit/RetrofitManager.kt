/*
 * Builds the single Retrofit client lazily on first use of service. It uses an OkHttp client with
 * request logging and 60-second timeouts, RxJava 2 call adapters and Gson conversion.
 */
package com.dorvelio.xqwk.retrofit

import com.dorvelio.xqwk.constant.Constant
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The one Retrofit client of the app, on Constant.BASE_URL (RxJava 2 calls, Gson bodies).
 */
object RetrofitManager {

    /**
     * Built on the first access only. Constant.BASE_URL is read at that moment, so later changes
     * to the property or environment setting do not reach this client.
     */
    val service: RetrofitService by lazy { getRetrofit().create(RetrofitService::class.java) }

    private fun getOkHttpClient(): OkHttpClient {
        val logging = HttpLoggingInterceptor()
        // Release builds log nothing; other builds log the request line and response status at
        // BASIC level.
        logging.level = if (Constant.IS_RELEASE) HttpLoggingInterceptor.Level.NONE else HttpLoggingInterceptor.Level.BASIC
        // Connect, read and write each time out after 60 seconds.
        return OkHttpClient.Builder()
                .addInterceptor(logging)
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .build()
    }

    /**
     * Retrofit rejects a base URL that does not end in "/", which Constant.BASE_URL must keep.
     */
    private fun getRetrofit(): Retrofit {
        return Retrofit.Builder()
                .baseUrl(Constant.BASE_URL)
                .client(getOkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }
}
