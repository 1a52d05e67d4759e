/*
 * Sends a version check for one plugin type to the home update service and hands the data field of
 * the reply to the caller. One shared instance is created lazily. Each check is a separate POST
 * run on an IO thread, with callbacks delivered on the Android main thread.
 */
package com.branoro.msmartsdk.h5;

import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class MideaWeexPluginManager {

    /**
     * volatile lets the double-checked creation in getInstance hand other threads a fully built
     * instance.
     */
    public static volatile MideaWeexPluginManager instance = null;

    public static MideaWeexPluginManager getInstance() {
        if (instance == null) {
            synchronized (MideaWeexPluginManager.class) {
                if (instance == null) {
                    instance = new MideaWeexPluginManager();
                }
            }
        }

        return instance;
    }

    /**
     * The body is {"type": type}. An error building it is reported at once on the calling thread;
     * network errors arrive through onError on the main thread.
     */
    public void checkAppPluginInfo(String type, final MSmartDataCallback<String> callback) {
        JSONObject jsonObject= new JSONObject();
        try {
            jsonObject.put("type", type);
            RetrofitManager.getInstance()
                    .getApiService()
                    .post("/sl/home/update/app/plugin/check", jsonObject)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<MSHomeResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(MSHomeResponse response) {
                            // Only getData() is passed on; the rest of the response is dropped.
                            callback.onComplete(response.getData());
                        }

                        @Override
                        public void onError(Throwable e) {
                            MSmartErrorMessage message = new MSmartErrorMessage();
                            message.setErrorMessage(e.getMessage());
                            callback.onError(message);

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }catch (JSONException e) {
            e.printStackTrace();
            MSmartErrorMessage message = new MSmartErrorMessage();
            message.setErrorMessage(e.getMessage());
            callback.onError(message);
        }
    }
}
