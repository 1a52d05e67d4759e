/*
 * Downloads one file over Retrofit and OkHttp, writes it to a given path and reports through a
 * DownloadListener. The constructor builds a client whose DownloadInterceptor receives the same
 * listener; download then requests the file on an IO thread, writes the stream on a computation
 * thread, and signals completion or failure on the main thread.
 */
package com.branoro.basecore.ai.b2b.core.update;

import android.support.annotation.NonNull;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;

public class DownloadUtils {

    /**
     * Applies to connecting only; read and write timeouts stay at OkHttp's defaults.
     */
    public static final int DEFAULT_TIMEOUT = 15;

    public Retrofit retrofit;
    public DownloadListener listener;

    public DownloadUtils(String baseUrl, DownloadListener listener) {

        this.listener = listener;

        DownloadInterceptor interceptor = new DownloadInterceptor(listener);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();

        // Retrofit rejects a base URL that does not end with '/', so callers pass the URL's
        // directory part.
        retrofit = new Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();

    }


    public void download(@NonNull String downloadUrl, final String filePath) {

        DownloadService service = retrofit.create(DownloadService.class);


        service.download(downloadUrl)
                .subscribeOn(Schedulers.io())//请求网络 在调度者的io线程
                .unsubscribeOn(Schedulers.io()) //取消请求 在io线程
                .map(new Function<ResponseBody, InputStream>() {
                    @Override
                    public InputStream apply(@io.reactivex.annotations.NonNull ResponseBody responseBody) {
                        return responseBody.byteStream();
                    }
                })//下载文件

                .observeOn(Schedulers.computation()) //在子线程
                .doOnNext(new Consumer<InputStream>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull InputStream inputStream) {
                        writeFile(inputStream, filePath);

                    }
                })//写文件

                .observeOn(AndroidSchedulers.mainThread())//回主线程更新
                .subscribe(new Observer<InputStream>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull InputStream inputStream) { }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        // Network and stream errors arrive here on the main thread and are passed
                        // on as the exception message.
                        listener.onFail(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        listener.onFinishDownload();
                    }
                });

    }

    /**
     * Deletes any existing file first so a new download replaces it, then copies in 1024-byte
     * chunks until read returns -1; both streams are closed in finally, and closing the body
     * stream releases the response.
     */
    private void writeFile(InputStream is, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);

            byte[] b = new byte[1024];
            int len = 0;
            while ((len = is.read(b)) != -1) {
                fos.write(b, 0, len);
            }

        } catch (FileNotFoundException e) {
            listener.onFail("FileNotFoundException");
        } catch (IOException e) {
            listener.onFail("IOException");
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
