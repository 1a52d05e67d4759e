/*
 * BaseObserver typed to WriteDataModel, so onDataChange receives write results for the given MAC.
 */
package com.branoro.msmartsdk.bluetooth.obsever;

import com.branoro.msmartsdk.bluetooth.model.WriteDataModel;

public abstract class WriteDataNotifyObserver extends BaseObserver<WriteDataModel> {
    public WriteDataNotifyObserver(String mac) {
        super(mac);
    }
}
