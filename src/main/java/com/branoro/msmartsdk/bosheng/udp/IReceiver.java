/*
 * Callback that receives channel data together with an IResult code.
 */
package com.branoro.msmartsdk.bosheng.udp;

public interface IReceiver extends IResult {
    int onReceive(byte[] data, int result);
}
