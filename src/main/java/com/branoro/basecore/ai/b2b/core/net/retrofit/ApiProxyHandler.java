/*
 * Wraps a Retrofit-built ApiService so that every call goes through invoke, which calls the real
 * service method by reflection inside an RxJava chain. When that chain fails with
 * AccessTokenExpiredException, the handler runs UserModelManager's autoLogin and, if the login
 * left no error behind, resubscribes so that the same method runs again with the same arguments.
 * The result of the login is kept in the shared refreshTokenError field, which the refresh step
 * reads right after it subscribes. Any other error is passed on to the caller unchanged.
 */
package com.branoro.basecore.ai.b2b.core.net.retrofit;

import com.branoro.basecore.ai.b2b.core.model.UserModelManager;
import com.branoro.basecore.ai.b2b.core.model.exception.AccessTokenExpiredException;
import com.branoro.msmartsdk.common.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 描述：接口代理监听
 *
 */

public class ApiProxyHandler implements InvocationHandler {
    public static final String TAG = ApiProxyHandler.class.getSimpleName();

    /**
     * The service built by Retrofit itself; every proxied call is forwarded to it by reflection.
     */
    public ApiService proxyObject;

    /**
     * Shared by every call made through this handler: it holds the last autoLogin error, or null
     * after a successful login, and is read by the refresh step to decide between retrying and
     * failing.
     */
    public Throwable refreshTokenError = null;

    public ApiProxyHandler(ApiService proxyObject) {
        this.proxyObject = proxyObject;
    }


    private Observable<?> refreshAccessTokenWhenTokenExpired(Method method, Object[] args) {
        // Locks on the class rather than the instance, so refreshes started by concurrent calls,
        // even through different handlers, run one at a time.
        synchronized (ApiProxyHandler.class) {
            // onNext clears refreshTokenError and onError stores the error. The check below reads
            // whatever value the field holds once subscribe returns.
            UserModelManager.getInstance().autoLogin().subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String s) {
                    //当接口自动登录成功,则清空异常状态
                    refreshTokenError = null;
                }

                @Override
                public void onError(Throwable e) {
                    refreshTokenError = e;

                }

                @Override
                public void onComplete() {

                }
            });
            // Emitting any item tells retryWhen to resubscribe, which runs the proxied method
            // again. An error ends the whole call with the login failure.
            if (refreshTokenError == null) {
                return Observable.just(true);
            }
            return Observable.error(refreshTokenError);

        }
    }

    /**
     * Observable.just(1) gives retryWhen a source it can subscribe to again, so each retry repeats
     * the reflective call rather than replaying an earlier result.
     */
    @Override
    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
        // 调用被代理的接口,遇到token过期时自动登录后重试
        return Observable.just(1)
                .flatMap(new Function<Integer, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Integer integer) throws Exception {
                        Observable<?> resultObservable;//被代理方法的返回值
                        try {
                            // Assumes each ApiService method returns an Observable. The cast and
                            // the reflective call are both inside the try block.
                            resultObservable = (Observable<?>) method.invoke(proxyObject, args);
                        } catch (Exception e) {
                            LogUtils.e(TAG, e.getMessage());
                            // Reflection failures, including a wrapped exception thrown by the
                            // target method, become an error in the stream instead of escaping
                            // from invoke.
                            resultObservable = Observable.error(e);
                        }
                        return resultObservable;
                    }
                })
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                        // Each upstream error is examined here. The Observable returned for it
                        // decides whether the call is retried (an item) or ends (an error).
                        return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                if (throwable instanceof AccessTokenExpiredException) {
                                    // Reached when the converter maps server errorCode 3000 to
                                    // this exception.
                                    return refreshAccessTokenWhenTokenExpired(method, args);
                                } else {//不识别的错误直接触发onError
                                    return Observable.error(throwable);
                                }
                            }
                        });
                    }
                });
    }
}
