/*
 * Turns a found SearchHostBean into a deferred TCP request: apply wraps the bean in a
 * TcpRequestEmitter, and subscribing to it sends the stored request JSON to the bean's host on
 * tcpPort through the manager, whose fields TcpRequestEmitter reads directly.
 */
package com.branoro.msmartsdk.bosheng.model;

import com.branoro.msmartsdk.bosheng.bean.SearchHostBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class HostSearchMapper implements Function<SearchHostBean, ObservableSource<String>> {

    final BoshengUserManager manager;
    final String params;
    final int tcpPort;


    public HostSearchMapper(BoshengUserManager boshengUserManager, String params, int tcpPort) {
        this.manager = boshengUserManager;
        this.params = params;
        this.tcpPort = tcpPort;
    }

    @Override
    public ObservableSource<String> apply(final SearchHostBean searchHostBean) throws Exception {
        return createHostSource(searchHostBean);
    }

    public ObservableSource<String> createHostSource(SearchHostBean bean) throws Exception {
        // Observable.create does not send anything until the source is subscribed, which flatMap
        // does for each bean.
        return Observable.create(new TcpRequestEmitter(this,bean));
    }
}
