/*
 * Observer for raw scan results that splits successful results from failed ones by their code.
 */
package com.branoro.msmartsdk.bluetooth.obsever;

import com.branoro.msmartsdk.bluetooth.model.BleDeviceModel;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.Observable;

public abstract class ScanDeviceObserver extends BaseObserver<BleDeviceModel> {

    public ScanDeviceObserver(String mac) {
        super(mac);
    }

    /**
     * The default only logs; subclasses override it to react to scan failures.
     */
    public void onError(int errorCode, String error) {
        LogUtils.e("xxx", errorCode + error);
    }

    /**
     * Replaces the MAC filter of BaseObserver: every BleDeviceModel with code 0 goes to
     * onDataChange and any other code to onError. An argument of another type throws
     * ClassCastException, which is caught and logged.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg == null)
            return;

        try {
            if (((BleDeviceModel) arg).getCode() == 0) {
                onDataChange((BleDeviceModel) arg);
            } else {
                onError(((BleDeviceModel) arg).getCode(), "scan failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("类型转换出错");
        }
    }
}
