/*
 * Presenter base that holds the model, the view and the owning activity, and gathers Rx
 * subscriptions in one composite. init fills the three references, taking the model from
 * MvpRelationUtil.getT with index 0. onDestroy clears the subscriptions and drops all three
 * references, so none of them may be used after it.
 */
package com.branoro.basecore.ai.b2b.core.base;

import android.app.Activity;

import com.branoro.basecore.ai.b2b.core.util.MvpRelationUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 表示层的基类，持有M层与V层的引用
 */
public class BasePresenter<M, V> {
    public M mModel;
    public V mView;
    public Activity mContext;
    public String TAG = BasePresenter.class.getSimpleName();

    public CompositeDisposable mCompositeDisposable = new CompositeDisposable();



    /**
     * 添加订阅
     * @param disposable
     */
    public void addSubscription(Disposable disposable) {
        // Recreates the composite if a caller set the field to null, so adding never fails on a
        // null container.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }
    public void init(Activity context,V view){
        M model = MvpRelationUtil.getT(this,0);
        mModel = model;
        mView = view;
        mContext = context;
    }

    public void onDestroy() {
        unSubscribe();
        mView = null;
        mModel = null;
        mContext = null;
    }

    /**
     * 取消订阅
     */
    public void unSubscribe() {
        if (mCompositeDisposable != null) {
            // clear() disposes the current subscriptions but leaves the container usable, so
            // addSubscription still works after unSubscribe.
            mCompositeDisposable.clear();
        }
    }
}
