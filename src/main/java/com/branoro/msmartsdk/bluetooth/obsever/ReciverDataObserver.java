/*
 * BaseObserver typed to ReciverDataModel, so onDataChange receives incoming data for the given
 * MAC.
 */
package com.branoro.msmartsdk.bluetooth.obsever;

import com.branoro.msmartsdk.bluetooth.model.ReciverDataModel;

public abstract class ReciverDataObserver extends BaseObserver<ReciverDataModel> {
    public ReciverDataObserver(String mac) {
        super(mac);
    }
}
