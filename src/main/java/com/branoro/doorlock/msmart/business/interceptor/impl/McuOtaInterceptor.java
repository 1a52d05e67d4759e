/*
 * Drives the MCU firmware upgrade over command type 0x07, where parameter byte 0 names the step:
 * query, send data, check, send end, compare or end. Each sending method takes a fresh message id
 * for the device, builds the command and sends it. Once the transport reports success, it
 * registers the caller's callback with CommandInterceptor under that device and id; a transport
 * failure goes straight to callback.onError instead. When the lock answers, intercept takes and
 * removes the callback stored under the response's message id and completes it with success, or
 * with the status byte as a DoorLockException. sendMcuOtaData differs: it completes on transport
 * success alone without registering.
 */
package com.branoro.doorlock.msmart.business.interceptor.impl;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.clj.fastble.utils.HexUtil;
import com.branoro.doorlock.msmart.business.callback.BaseCallback;
import com.branoro.doorlock.msmart.business.callback.CheckMcuOtaDataCallback;
import com.branoro.doorlock.msmart.business.callback.CompareMcuOtaCallback;
import com.branoro.doorlock.msmart.business.callback.EndMcuOtaCallback;
import com.branoro.doorlock.msmart.business.callback.SendMcuOtaDataCallback;
import com.branoro.doorlock.msmart.business.callback.SendMcuOtaDataEndCallback;
import com.branoro.doorlock.msmart.business.callback.StartMcuOtaCallback;
import com.branoro.doorlock.msmart.business.interceptor.CommandInterceptor;
import com.branoro.doorlock.msmart.business.protocol.Command;
import com.branoro.doorlock.msmart.business.transport.TransportService;
import com.branoro.doorlock.msmart.common.Message;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;
import com.branoro.doorlock.msmart.openapi.bean.McuOtaInfo;
import com.branoro.doorlock.msmart.openapi.listener.DataReportListener;

public class McuOtaInterceptor extends CommandInterceptor {
    //门锁mcu ota命令类型宏定义
    public byte typeQueryOta = 0x00;
    /**
     * Step codes written into byte 0 of outgoing parameters and matched against byte 0 of
     * responses; with these values each response matches at most one branch of intercept.
     */
    public byte typeSendOtaData = 0x01;
    public byte typeCheckOtaData = 0x02;
    public byte typeSendOtaDataEnd = 0x03;
    public byte typeCompareOta = 0x04;
    public byte typeEndOta = 0x05;

    /**
     * This and the four post methods below all forward to the same
     * CommandInterceptor.postCallbackDelay, so they differ only in name; pairing a callback with
     * its response rests on deviceId and requestId alone.
     */
    public static void putCallback(final String deviceId, final int requestId, final BaseCallback callback) {
        CommandInterceptor.postCallbackDelay(deviceId,requestId,callback);
    }

    public static void postCompareOtaCallbackDelay(final String deviceId, final int requestId, final BaseCallback callback) {
        CommandInterceptor.postCallbackDelay(deviceId,requestId,callback);
    }

    public static void postCheckOtaDataCallbackDelay(final String deviceId, final int requestId, final BaseCallback callback) {
        CommandInterceptor.postCallbackDelay(deviceId,requestId,callback);
    }

    public static void postSendOtaDataEndCallbackDelay(final String deviceId, final int requestId, final BaseCallback callback) {
        CommandInterceptor.postCallbackDelay(deviceId,requestId,callback);
    }

    public static void postEndOtaCallbackDelay(final String deviceId, final int requestId, final BaseCallback callback) {
        CommandInterceptor.postCallbackDelay(deviceId,requestId,callback);
    }

    /**
     * 校验升级数据
     *
     * @param callback 升级数据校验回调
     */
    public void checkMcuOtaData(final String deviceId, int crc, final CheckMcuOtaDataCallback callback) {
        // Final so the send callback can register under it; the lock's answer must carry the same
        // id for intercept to find the callback.
        final byte msgId = Message.getNextMessageId(deviceId);
        //组装命令
        Command _command = new Command();
        _command.setCommandType((byte) 0x07);
        _command.setMsgId(msgId);
        // Step code followed by the CRC in big-endian order, e.g. crc 0x12345678 gives 02 12 34 56
        // 78.
        _command.setParameter(new byte[]{typeCheckOtaData,
                (byte) ((crc >> 24) & 0x0ff), (byte) ((crc >> 16) & 0x0ff),
                (byte) ((crc >> 8) & 0x0ff), (byte) (crc & 0x0ff)});
        //发送命令
        sendData(deviceId,_command.assembleMessage(), new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                //回调
                postCheckOtaDataCallbackDelay(deviceId,msgId, callback);
            }

            @Override
            public void onError(int code) {
                // Transport errors are reported at once with the transport code, and no callback
                // is stored.
                callback.onError(new DoorLockException(code));
            }
        });
    }

    /**
     * 对比MCU版本
     *
     * @param callback 版本对比回调
     */
    public void compareMcuOta(final String deviceId,final CompareMcuOtaCallback callback) {
        final byte msgId = Message.getNextMessageId(deviceId);
        //组装命令
        Command _command = new Command();
        _command.setCommandType((byte) 0x07);
        _command.setMsgId(msgId);
        // Only the step code is sent; the answer has the query response's layout and is parsed the
        // same way.
        _command.setParameter(new byte[]{typeCompareOta});
        //发送命令
        sendData(deviceId,_command.assembleMessage(), new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                //回调
                postCompareOtaCallbackDelay(deviceId,msgId, callback);
            }

            @Override
            public void onError(int code) {
                callback.onError(new DoorLockException(code));
            }
        });
    }

    /**
     * 结束MCU升级
     *
     * @param callback 结束升级回调
     */
    public void endMcuOta(final String deviceId,final EndMcuOtaCallback callback) {
        final byte msgId = Message.getNextMessageId(deviceId);
        //组装命令
        Command _command = new Command();
        _command.setCommandType((byte) 0x07);
        _command.setMsgId(msgId);
        // Single-byte parameter; completed by the typeEndOta branch of intercept.
        _command.setParameter(new byte[]{typeEndOta});
        //发送命令
        sendData(deviceId,_command.assembleMessage(), new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                //回调
                postEndOtaCallbackDelay(deviceId,msgId, callback);
            }

            @Override
            public void onError(int code) {
                callback.onError(new DoorLockException(code));
            }
        });
    }

    /**
     * 数据拦截处理
     * 门锁MCU OTA响应数据
     *
     * @return 是否拦截
     */
    @Override
    public boolean intercept(final String deviceId, Command command, DataReportListener listener) {
        //门锁MCU OTA数据响应
        if (command.getCommandType() == (byte) 0x07) {
            BleLog.i("---> response mcu ota data:" + HexUtil.formatHexString(command.getParameter()));
            //数据处理
            byte[] parameter = command.getParameter();
            // A null or empty parameter leaves the command unclaimed; the empty check also guards
            // the read of byte 0.
            if (parameter == null) {
                BleLog.w("command.getParameter() is NULL.....");
                return false;
            }

            //获取升级所需数据的响应

            if (parameter.length == 0) {
                BleLog.w("command.getParameter() is empty.....");
                return false;
            }

            // Query response: byte 1 is a status; a zero status needs 23 bytes for the data after
            // it, a non-zero one only 2, so a short success is skipped and its callback is not
            // taken.
            if (parameter[0] == typeQueryOta && hasLength(parameter, 2)
                    && (parameter[1] != 0x00 || hasLength(parameter, 23))) {
                final StartMcuOtaCallback callback =
                        (StartMcuOtaCallback) CommandInterceptor.getAndRemoveCallback(deviceId,command.getMsgId());
                if (callback != null) {
                    if (parameter[1] == 0x00) {
                        McuOtaInfo _mcuOtaInfo = new McuOtaInfo();
                        byte[] _mcuId = new byte[6];
                        // Bytes 2 to 7 become the MCU id as a hex string, bytes 8 to 15 the
                        // version as ASCII with surrounding spaces and control characters trimmed.
                        System.arraycopy(parameter, 2, _mcuId, 0, 6);
                        byte[] _mcuVersion = new byte[8];
                        System.arraycopy(parameter, 8, _mcuVersion, 0, 8);
                        // The charset-name String constructor declares a checked exception; if
                        // anything here throws, the fields not yet set stay unset and onSuccess is
                        // still called.
                        try {
                            _mcuOtaInfo.setMcuId(HexUtil.formatHexString(_mcuId));
                            _mcuOtaInfo.setMcuVersion((new String(_mcuVersion, "US-ASCII")).trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Read unsigned: byte 16 is the section count, bytes 17 and 18 the section
                        // size big-endian (01 00 gives 256), bytes 19 to 22 the flash size (00 01
                        // 00 00 gives 65536).
                        _mcuOtaInfo.setSectionNum(parameter[16]&0xff);
                        _mcuOtaInfo.setSectionSize(((parameter[17]&0xff) << 8) + (parameter[18]&0xff));
                        _mcuOtaInfo.setFlashSize(((parameter[19]&0xff) << 24) + ((parameter[20]&0xff) << 16) + ((parameter[21]&0xff) << 8) + (parameter[22]&0xff));

                        callback.onSuccess(_mcuOtaInfo);
                    } else {
                        // A non-zero status becomes the error code as its signed byte value.
                        callback.onError(new DoorLockException(parameter[1]));
                    }
                }
            }
            //对比MCU版本的响应

            if (parameter[0] == typeCompareOta && hasLength(parameter, 2)
                    && (parameter[1] != 0x00 || hasLength(parameter, 23))) {
                final CompareMcuOtaCallback callback =
                        (CompareMcuOtaCallback) CommandInterceptor.getAndRemoveCallback(deviceId,command.getMsgId());
                if (callback != null) {
                    if (parameter[1] == 0x00) {
                        McuOtaInfo _mcuOtaInfo = new McuOtaInfo();
                        byte[] _mcuId = new byte[6];
                        System.arraycopy(parameter, 2, _mcuId, 0, 6);
                        byte[] _mcuVersion = new byte[8];
                        System.arraycopy(parameter, 8, _mcuVersion, 0, 8);
                        try {
                            _mcuOtaInfo.setMcuId(HexUtil.formatHexString(_mcuId));
                            _mcuOtaInfo.setMcuVersion((new String(_mcuVersion, "US-ASCII")).trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        _mcuOtaInfo.setSectionNum(parameter[16]&0xff);
                        _mcuOtaInfo.setSectionSize(((parameter[17]&0xff) << 8) + (parameter[18]&0xff));
                        _mcuOtaInfo.setFlashSize(((parameter[19]&0xff) << 24) + ((parameter[20]&0xff) << 16) + ((parameter[21]&0xff) << 8) + (parameter[22]&0xff));

                        callback.onSuccess(_mcuOtaInfo);
                    } else {
                        callback.onError(new DoorLockException(parameter[1]));
                    }
                }
            }
            //发送升级数据的响应

            if (parameter[0] == typeSendOtaData && hasLength(parameter, 2)) {
                final SendMcuOtaDataCallback callback =
                        (SendMcuOtaDataCallback) CommandInterceptor.getAndRemoveCallback(deviceId,command.getMsgId());
                if (callback != null) {
                    if (parameter[1] == 0x00) {
                        callback.onSuccess();
                    } else {
                        callback.onError(new DoorLockException(parameter[1]));
                    }
                }
            }
            //校验升级数据的响应

            if (parameter[0] == typeCheckOtaData && hasLength(parameter, 2)) {
                final CheckMcuOtaDataCallback callback =
                        (CheckMcuOtaDataCallback) CommandInterceptor.getAndRemoveCallback(deviceId,command.getMsgId());
                if (callback != null) {
                    if (parameter[1] == 0x00) {
                        callback.onSuccess();
                    } else {
                        callback.onError(new DoorLockException(parameter[1]));
                    }
                }
            }
            //发送升级结束的响应

            if (parameter[0] == typeSendOtaDataEnd && hasLength(parameter, 2)) {
                final SendMcuOtaDataEndCallback callback =
                        (SendMcuOtaDataEndCallback) CommandInterceptor.getAndRemoveCallback(deviceId,command.getMsgId());
                if (callback != null) {
                    if (parameter[1] == 0x00) {
                        callback.onSuccess();
                    } else {
                        callback.onError(new DoorLockException(parameter[1]));
                    }
                }
            }
            //结束MCU升级的响应

            if (parameter[0] == typeEndOta && hasLength(parameter, 2)) {
                final EndMcuOtaCallback callback =
                        (EndMcuOtaCallback) CommandInterceptor.getAndRemoveCallback(deviceId,command.getMsgId());
                if (callback != null) {
                    if (parameter[1] == 0x00) {
                        callback.onSuccess();
                    } else {
                        callback.onError(new DoorLockException(parameter[1]));
                    }
                }
            }
            // Any type-0x07 command with a non-empty parameter is claimed, even when no step
            // matched or a length check failed.
            return true;
        }
        return false;
    }

    /**
     * Returns whether the array holds at least length bytes, logging the actual length when not.
     */
    private static boolean hasLength(byte[] parameter, int length) {
        if (parameter.length < length) {
            BleLog.w("mcu ota data too short: " + parameter.length);
            return false;
        }
        return true;
    }

    /**
     * 获取升级所需数据
     *
     * @param callback 获取升级数据回调
     */
    public void queryMcuOta(final String deviceId,final StartMcuOtaCallback callback) {
        // Asks the lock for its MCU id, version and section layout; the typeQueryOta branch of
        // intercept parses the answer.
        final byte msgId = Message.getNextMessageId(deviceId);
        //组装命令
        Command _command = new Command();
        _command.setCommandType((byte) 0x07);
        _command.setMsgId(msgId);
        _command.setParameter(new byte[]{typeQueryOta});
        //发送命令
        sendData(deviceId,_command.assembleMessage(), new TransportService.PackageSendCallback() {

            @Override
            public void onSuccess() {
                //回调
                putCallback(deviceId,msgId, callback);
            }

            @Override
            public void onError(int code) {
                callback.onError(new DoorLockException(code));
            }
        });
    }

    /**
     * 发送升级数据
     *
     * @param callback 发送升级数据回调
     */
    public void sendMcuOtaData(final String deviceId,final byte[] otaData,final SendMcuOtaDataCallback callback) {
        final byte msgId = Message.getNextMessageId(deviceId);
        //组装命令
        Command _command = new Command();
        _command.setCommandType((byte) 0x07);
        _command.setMsgId(msgId);
        // otaData with the step code prepended, so one byte longer, e.g. data d0 d1 d2 becomes 01
        // d0 d1 d2.
        byte[] _param = new byte[otaData.length + 1];
        _param[0] = typeSendOtaData;
        System.arraycopy(otaData, 0, _param, 1, otaData.length);
        _command.setParameter(_param);
        //发送命令
        sendData(deviceId,_command.assembleMessage(), new TransportService.PackageSendCallback() {
            @Override
            public void onError(int code) {
                callback.onError(new DoorLockException(code));
            }

            @Override
            public void onSuccess() {
                // Completes on transport success alone; no callback from this call is stored for
                // the lock's response.
                callback.onSuccess();
            }
        });
    }

    /**
     * 发送升级结束
     *
     * @param callback 发送升级结束回调
     */
    public void sendMcuOtaDataEnd(final String deviceId,final SendMcuOtaDataEndCallback callback) {
        final byte msgId = Message.getNextMessageId(deviceId);
        //组装命令
        Command _command = new Command();
        _command.setCommandType((byte) 0x07);
        _command.setMsgId(msgId);
        // Marks that all data has been sent; its callback is stored on transport success and
        // completed by the typeSendOtaDataEnd response.
        _command.setParameter(new byte[]{typeSendOtaDataEnd});
        //发送命令
        sendData(deviceId,_command.assembleMessage(), new TransportService.PackageSendCallback() {

            @Override
            public void onSuccess() {
                //回调
                postSendOtaDataEndCallbackDelay(deviceId,msgId, callback);
            }

            @Override
            public void onError(int code) {
                callback.onError(new DoorLockException(code));
            }
        });
    }


}
