/*
 * Gives every RxJava stream type one reusable transformer that runs subscription work on one
 * scheduler and delivers results on another. Subclasses pass only the scheduler pair to the
 * constructor. Each apply overload makes the same two operator calls, so one object can be given
 * to compose() on an Observable, Single, Maybe, Completable or Flowable.
 */
package com.hazz.kotlinmvp.rx.scheduler

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import org.reactivestreams.Publisher

/**
 * T is both the input and the output type, so items pass through unchanged; Completable carries no
 * items and needs no type argument.
 */
abstract class BaseScheduler<T>(private val subscribeOnScheduler: Scheduler, private val observeOnScheduler: Scheduler) :   ObservableTransformer<T, T>, //被观察者
    SingleTransformer<T, T>, //任务
    MaybeTransformer<T, T>, //空任务
    CompletableTransformer,  //无观察者响应任务
    FlowableTransformer<T, T> { //被观察者背压


    /**
     * subscribeOn decides where the source is subscribed and runs, while observeOn re-dispatches
     * every later signal, so code downstream sees items, errors and completion on
     * observeOnScheduler.
     */
    override fun apply(upstream: Completable): CompletableSource {
        return upstream.subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)
    }

    override fun apply(upstream: Flowable<T>): Publisher<T> {
        return upstream.subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)
    }

    override fun apply(upstream: Maybe<T>): MaybeSource<T> {
        return upstream.subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)
    }

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream.subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)
    }

    override fun apply(upstream: Single<T>): SingleSource<T> {
        return upstream.subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)

    }
}
