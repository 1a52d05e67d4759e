package com.branoro.basecore.ai.b2b.core.udp;

/**
 * Only onNext must be implemented; the other hooks default to doing nothing.
 */
public abstract class UDPResultCallback {


    /**
     * 请求开始
     */
    public void onStart(){}

    /**
     * 请求完成
     */
    public void onCompleted(){}

    /**
     * 请求错误
     *
     * @param e
     */
    public void onError(Throwable e){}

    /**
     * 请求成功
     *
     * @param udpResult
     */
    public abstract void onNext(UDPResult udpResult);
}
