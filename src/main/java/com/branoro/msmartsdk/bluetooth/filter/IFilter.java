/*
 * Single-method predicate that implementations use to judge a scanned BleDeviceModel.
 */
package com.branoro.msmartsdk.bluetooth.filter;

import com.branoro.msmartsdk.bluetooth.model.BleDeviceModel;

public interface IFilter {
    boolean filter(BleDeviceModel bleDeviceModel);

}
