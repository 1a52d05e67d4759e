/*
 * Handles transparent data-pass packets in both directions. For outgoing data, transDataNoAck and
 * transDataWithAck wrap the caller's bytes in a Command of type 4 or 5 with the next message id
 * for that device and pass it to sendData. The with-ack path registers the caller's callback only
 * after the send succeeds, so its timeout starts once the write has gone through. For incoming
 * data, intercept claims types 4 and 5; a type 5 reply is matched to its stored callback by
 * message id, and the callback receives the reply's parameter bytes.
 */
package com.branoro.doorlock.msmart.business.interceptor.impl;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.clj.fastble.utils.HexUtil;
import com.branoro.doorlock.msmart.business.callback.BaseCallback;
import com.branoro.doorlock.msmart.business.callback.TransDataWithAckCallback;
import com.branoro.doorlock.msmart.business.interceptor.CommandInterceptor;
import com.branoro.doorlock.msmart.business.protocol.Command;
import com.branoro.doorlock.msmart.business.transport.TransportService;
import com.branoro.doorlock.msmart.common.Message;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;
import com.branoro.doorlock.msmart.openapi.listener.DataReportListener;

/**
 * 透传 数据包拦截器
 */
public class DataTransInterceptor extends CommandInterceptor {

    /**
     * Uses the default 10000 ms timeout.
     */
    public static void postAckCallback(String deviceId, int msgId, BaseCallback baseCallback){
        CommandInterceptor.postCallbackDelay(deviceId, msgId, baseCallback);
    }

    @Override
    public boolean intercept(String deviceId, Command command, DataReportListener dataReportListener) {
        // Type 4 is claimed after only being logged, and returning true stops any later
        // interceptor from seeing it.
        if (4 == command.getCommandType()) {
            BleLog.i("--->DATA_TRANS_NO_ACK:"+ HexUtil.formatHexString(command.getParameter()));
            return true;
        } else if(5 == command.getCommandType()){
            BleLog.i("--->DATA_TRANS_WITH_ACK:"+HexUtil.formatHexString(command.getParameter()));

            // The cast works as long as the callback stored under this device and message id was
            // registered by transDataWithAck. A reply that arrives after its timeout, or one with
            // no matching request, gets null and is still claimed.
            TransDataWithAckCallback transDataWithAckCallback = (TransDataWithAckCallback)getAndRemoveCallback(deviceId, command.getMsgId());
            if(transDataWithAckCallback != null){
                transDataWithAckCallback.onSuccess(command.getParameter());
            }

            return true;
        }

        return false;
    }

    /**
     * 以无应答的方式透传
     * @param deviceId 设备唯一标识，如蓝牙设备的mac地址
     * @param data 要透传的数据
     * @param packageSendCallback 发送回调
     */
    public void transDataNoAck(String deviceId, byte[] data, TransportService.PackageSendCallback packageSendCallback){
        int msgId = Message.getNextMessageId(deviceId);
        Command command = new Command();
        command.setCommandType((byte) 4);
        // The cast keeps only the low eight bits, so an id of 300 is written as 300 - 256 = 44.
        command.setMsgId((byte) msgId);
        command.setParameter(data);
        byte[] sendData = command.assembleMessage();
        // No callback is registered, so the success or failure of the send is all the caller
        // learns.
        sendData(deviceId, sendData, packageSendCallback);
    }

    /**
     * 以有应答的方式透传
     * @param deviceId 设备唯一标识，如蓝牙设备的mac地址
     * @param data 要透传的数据
     * @param transDataWithAckCallback 回调
     */
    public void transDataWithAck(String deviceId, byte[] data, TransDataWithAckCallback transDataWithAckCallback){
        final int msgId = Message.getNextMessageId(deviceId);
        Command command = new Command();
        command.setCommandType((byte) 5);
        command.setMsgId((byte) msgId);
        command.setParameter(data);
        byte[] sendData = command.assembleMessage();
        // If the send fails, the caller gets onError with the transport's code and no timeout is
        // scheduled.
        sendData(deviceId, sendData, new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                // The callback is registered only here, after a successful write, so a reply
                // handled before this line runs would find no callback.
                postAckCallback(deviceId, msgId, transDataWithAckCallback);
            }

            @Override
            public void onError(int errorCode) {
                transDataWithAckCallback.onError(new DoorLockException(errorCode));
            }
        });
    }

}
