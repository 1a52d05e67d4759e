/*
 * On each subscription, sends the mapper's request JSON over TCP to the bean's host with data
 * length 1 and gives the emitter to a TcpResponseCallback, which completes the stream or fails it.
 */
package com.branoro.msmartsdk.bosheng.model;

import com.branoro.msmartsdk.bosheng.bean.SearchHostBean;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class TcpRequestEmitter implements ObservableOnSubscribe<String>{
    private final HostSearchMapper mapper;
    final SearchHostBean bean;

    public TcpRequestEmitter(HostSearchMapper hostSearchMapper, SearchHostBean searchHostBean) {
        this.mapper = hostSearchMapper;
        this.bean = searchHostBean;
    }

    @Override
    public void subscribe(ObservableEmitter<String> e) throws Exception {
        mapper.manager.sendTcpData(mapper.params,bean.getHost(),mapper.tcpPort,1,new TcpResponseCallback(this,e));
    }
}
