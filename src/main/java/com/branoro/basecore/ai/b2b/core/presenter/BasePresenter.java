/*
 * Holds the view and a lazily created CompositeDisposable for a presenter; initVM attaches the
 * view, addSubscription collects Rx subscriptions, and onDestroy disposes them and drops the view.
 */
package com.branoro.basecore.ai.b2b.core.presenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * PresenterBase
 */
public class BasePresenter<V> {

    public V mView;

    public CompositeDisposable mCompositeDisposable;

    public void addSubscription(Disposable disposable){
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    public void initVM(V view) {
        mView = view;
    }

    public void onDestroy(){
        unSubscribe();
        mView = null;
    }
    
    //将所有注册取消
    public void unSubscribe(){
        // clear disposes every held subscription but leaves the container usable for later adds.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();//保证Activity结束时取消所有正在执行的订阅
        }
    }
}
