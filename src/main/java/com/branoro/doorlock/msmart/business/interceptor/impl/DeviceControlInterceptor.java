/*
 * Encodes lock-control requests and routes their responses back to the waiting caller. Each
 * request method takes a message ID from Message.getNextMessageId, builds a type-0 Command whose
 * parameter starts with an opcode byte, and hands the assembled message to sendData. Only when the
 * transport reports success is the caller's callback stored via postCallbackDelay under the device
 * ID and that message ID; otherwise the caller gets onError with the transport's code. intercept
 * later receives type-0 responses, picks the branch whose opcode matches the first parameter byte,
 * takes the stored callback out by message ID and reports success or failure from the status byte.
 */
package com.branoro.doorlock.msmart.business.interceptor.impl;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.clj.fastble.utils.HexUtil;
import com.branoro.doorlock.msmart.business.callback.AddKeyInfoCallback;
import com.branoro.doorlock.msmart.business.callback.BaseCallback;
import com.branoro.doorlock.msmart.business.callback.ConfigZigbeeNetCallback;
import com.branoro.doorlock.msmart.business.callback.DeleteKeyInfoCallback;
import com.branoro.doorlock.msmart.business.callback.DoorLockCommonCallback;
import com.branoro.doorlock.msmart.business.callback.SetKeyInfoStateCallback;
import com.branoro.doorlock.msmart.business.interceptor.CommandInterceptor;
import com.branoro.doorlock.msmart.business.protocol.Command;
import com.branoro.doorlock.msmart.business.transport.TransportService;
import com.branoro.doorlock.msmart.common.Message;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockKeyInfo;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockLocalSettingCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockSetElectronLockNetCallback;
import com.branoro.doorlock.msmart.openapi.listener.DataReportListener;

/**
 * Description: 设备控制类命令拦截器
 */
public class DeviceControlInterceptor extends CommandInterceptor {

    /**
     * Opcode table shared by request encoding and response matching: each request writes one of
     * these as parameter byte 0, and intercept compares byte 0 of a response against the same
     * fields. They are public and mutable, so changing one changes both sides at once. With the
     * default distinct values, at most one branch of intercept fires per response.
     */
    public byte                        addKeyOpcode            = 0;
    public byte                        deleteKeyOpcode         = 1;
    public byte                        reservedOpcode2         = 2;
    public byte                        setKeyStateOpcode       = 3;
    public byte                        reservedOpcode4         = 4;
    public byte                        reservedOpcode5         = 5;
    public byte                        unlockOpcode            = 6;
    public byte                        reservedOpcode7         = 7;
    public byte                        volumeOpcode            = 8;
    public byte                        zigbeeNetOpcode         = 9;
    public byte                        electronLockOpcode      = 10;
    public byte                        clearRecordOpcode      = 11;


    /**
     * Second byte of a volume request, written by configVolumeSetting after volumeOpcode.
     */
    public byte                        volumeSubOpcode      = 1;
    public byte                        reservedSubOpcode2      = 2;
    public byte                        reservedSubOpcode3      = 3;
    public byte                        reservedSubOpcode4      = 4;
    public byte                        reservedSubOpcode5      = 5;

    /**
     * 保存回调接口Callback
     *
     * @param deviceId 设备ID
     * @param msgId    消息ID
     * @param callback 回调接口
     */
    public static void putCallback(String deviceId, int msgId, BaseCallback callback) {
        // Stores the callback under the device ID and message ID through the inherited
        // postCallbackDelay, which must itself be static for this static call to compile.
        // startConfigZigbeeNet uses this method, while the other requests use their own helpers
        // with identical bodies.
        postCallbackDelay(deviceId, msgId, callback);
    }

    /**
     * Handles responses of command type 0 and returns true for every such response that has at
     * least one parameter byte, even when no opcode matches or the callback was already taken;
     * false means this interceptor did not handle the command. Each branch removes the callback
     * stored for the response's message ID, so a second response with the same ID finds null and
     * is dropped. The stored object must be of the type the branch casts to, or a
     * ClassCastException is thrown.
     */
    @Override
    public boolean intercept(String deviceId, Command command, DataReportListener reportListener) {
        // Only type 0 is a control response; any other type is declined before the parameter is
        // read.
        if (command.getCommandType() != 0) {
            return false;
        }
        BleLog.i("---> response control data:" + HexUtil.formatHexString(command.getParameter()));
        byte[] commandParameter = command.getParameter();
        // A missing or empty parameter has no opcode byte, so the command is declined rather than
        // indexed.
        if (commandParameter == null) {
            BleLog.w("command.getParameter() is NULL.....");
            return false;
        }
        if (commandParameter.length < 1) {
            BleLog.w("command.getParameter() is EMPTY.....");
            return false;
        }
        // Add-key response: byte 1 is the status, where 0 means success and any other value
        // becomes error 1001. Responses shorter than 2 bytes skip this branch and leave the
        // callback stored.
        if (commandParameter[0] == this.addKeyOpcode && commandParameter.length >= 2) {
            AddKeyInfoCallback addKeyInfoCallback = (AddKeyInfoCallback) getAndRemoveCallback(deviceId, command.getMsgId());
            if (addKeyInfoCallback != null) {
                if (commandParameter[1] == 0) {
                    addKeyInfoCallback.onSuccess();
                } else {
                    addKeyInfoCallback.onError(new DoorLockException(1001));
                }
            }
        }
        // Delete-key response carries no status byte: any reply of at least 4 bytes is reported as
        // success, with bytes 1, 2 and 3 read back as user unique ID, key ID and key type.
        if (commandParameter[0] == this.deleteKeyOpcode && commandParameter.length >= 4) {
            DoorLockKeyInfo doorLockKeyInfo = new DoorLockKeyInfo();
            doorLockKeyInfo.setUsrUniqueId(commandParameter[1]);
            doorLockKeyInfo.setKeyId(commandParameter[2]);
            doorLockKeyInfo.setKeyType(commandParameter[3]);
            DeleteKeyInfoCallback deleteKeyInfoCallback = (DeleteKeyInfoCallback) getAndRemoveCallback(deviceId, command.getMsgId());
            if (deleteKeyInfoCallback != null) {
                deleteKeyInfoCallback.onDeleteKeyInfoSuccess(doorLockKeyInfo);
            }
        }
        // Set-key-state response: byte 1 is the status and bytes 2 to 4 are read as user unique
        // ID, key ID and key type. A nonzero status is passed raw to onFail together with the
        // decoded key, so status 3 gives onFail(key, 3).
        if (commandParameter[0] == this.setKeyStateOpcode && commandParameter.length >= 5) {
            DoorLockKeyInfo doorLockKeyInfo = new DoorLockKeyInfo();
            doorLockKeyInfo.setUsrUniqueId(commandParameter[2]);
            doorLockKeyInfo.setKeyId(commandParameter[3]);
            doorLockKeyInfo.setKeyType(commandParameter[4]);
            SetKeyInfoStateCallback KeyInfoStateCallback = (SetKeyInfoStateCallback) getAndRemoveCallback(deviceId, command.getMsgId());
            if (KeyInfoStateCallback != null) {
                if (commandParameter[1] == 0) {
                    KeyInfoStateCallback.onSuccess(doorLockKeyInfo);
                } else {
                    KeyInfoStateCallback.onFail(doorLockKeyInfo, commandParameter[1]);
                }
            }
        }
        // Zigbee network response: status 0 succeeds, and anything else maps to error 1001, as for
        // add-key.
        if (commandParameter[0] == this.zigbeeNetOpcode && commandParameter.length >= 2) {
            ConfigZigbeeNetCallback configZigbeeNetCallback = (ConfigZigbeeNetCallback) getAndRemoveCallback(deviceId, command.getMsgId());
            if (configZigbeeNetCallback != null) {
                if (commandParameter[1] == 0) {
                    configZigbeeNetCallback.onSuccess();
                } else {
                    configZigbeeNetCallback.onError(new DoorLockException(1001));
                }
            }
        }
        // Unlock response: a nonzero status maps to error 1000. The volume, electronic-lock and
        // clear-record branches below follow the same two-byte pattern and the same code.
        if (commandParameter[0] == this.unlockOpcode && commandParameter.length >= 2) {
            DoorLockCommonCallback doorLockDoUnLockCallback = (DoorLockCommonCallback) getAndRemoveCallback(deviceId, command.getMsgId());
            if (doorLockDoUnLockCallback != null) {
                if (commandParameter[1] == 0) {
                    doorLockDoUnLockCallback.onSuccess();
                } else {
                    doorLockDoUnLockCallback.onError(new DoorLockException(1000));
                }
            }
        }

        if (commandParameter[0] == this.volumeOpcode && commandParameter.length >= 2) {
            DoorLockLocalSettingCallback doorLockLocalSettingCallback = (DoorLockLocalSettingCallback) getAndRemoveCallback(deviceId, command.getMsgId());
            if (doorLockLocalSettingCallback != null) {
                if (commandParameter[1] == 0) {
                    doorLockLocalSettingCallback.onSuccess();
                } else {
                    doorLockLocalSettingCallback.onError(new DoorLockException(1000));
                }
            }
        }

        if (commandParameter[0] == this.electronLockOpcode && commandParameter.length >= 2) {
            DoorLockSetElectronLockNetCallback doorLockDoUnLockCallback = (DoorLockSetElectronLockNetCallback) getAndRemoveCallback(deviceId, command.getMsgId());
            if (doorLockDoUnLockCallback != null) {
                if (commandParameter[1] == 0) {
                    doorLockDoUnLockCallback.onSuccess();
                } else {
                    doorLockDoUnLockCallback.onError(new DoorLockException(1000));
                }
            }
        }
        // Clear-record responses use DoorLockCommonCallback, the same type as unlock, so either
        // branch's cast succeeds on the other's stored callback; only the opcode tells them apart.
        if (commandParameter[0] == this.clearRecordOpcode && commandParameter.length >= 2) {
            DoorLockCommonCallback doorLockClearUnLockCallback = (DoorLockCommonCallback) getAndRemoveCallback(deviceId, command.getMsgId());
            if (doorLockClearUnLockCallback != null) {
                if (commandParameter[1] == 0) {
                    doorLockClearUnLockCallback.onSuccess();
                } else {
                    doorLockClearUnLockCallback.onError(new DoorLockException(1000));
                }
            }
        }

        // Reached for every type-0 response with a parameter, whether or not a branch matched.
        return true;
    }


    /**
     * Builds a 28-byte add-key request: opcode, user unique ID, key type, validity type, a 4-byte
     * validity value, six start-time bytes and the key state. Password keys then add a length byte
     * and one byte per digit from index 16. Bytes that are not written stay 0, so non-password
     * keys or a null password send 13 trailing zeros.
     */
    public void addKeyInfo(final String deviceId, final DoorLockKeyInfo doorLockKeyInfo, final AddKeyInfoCallback addKeyInfoCallback) {

        // The ID is captured by the send callback so that the later response can be matched to
        // this request.
        final byte msgId = Message.getNextMessageId(deviceId);

        Command command = new Command();
        command.setCommandType((byte) 0);
        command.setMsgId(msgId);

        byte[] commandParameter = new byte[28];
        commandParameter[0] = this.addKeyOpcode;
        // The cast keeps only the low 8 bits of the ID, so 300 is sent as 44.
        commandParameter[1] = (byte) doorLockKeyInfo.getUsrUniqueId();
        commandParameter[2] = doorLockKeyInfo.getKeyType();
        commandParameter[3] = doorLockKeyInfo.getKeyValidType();
        // The validity value is written big-endian in bytes 4 to 7; 86400 (0x00015180) becomes 00
        // 01 51 80.
        commandParameter[4] = (byte) ((doorLockKeyInfo.getKeyValidValue() >> 24) & 0xFF);
        commandParameter[5] = (byte) ((doorLockKeyInfo.getKeyValidValue() >> 16) & 0xFF);
        commandParameter[6] = (byte) ((doorLockKeyInfo.getKeyValidValue() >> 8) & 0xFF);
        commandParameter[7] = (byte) (doorLockKeyInfo.getKeyValidValue() & 0xFF);

        // Each start-time field is a string turned into a single byte by HexUtil.hexStringToByte.
        // The same six-byte block appears in the delete and set-state requests at different
        // offsets.
        commandParameter[8] = HexUtil.hexStringToByte(doorLockKeyInfo.getStartTimeYear());
        commandParameter[9] = HexUtil.hexStringToByte(doorLockKeyInfo.getStartTimeMonth());
        commandParameter[10] = HexUtil.hexStringToByte(doorLockKeyInfo.getStartTimeDay());
        commandParameter[11] = HexUtil.hexStringToByte(doorLockKeyInfo.getStartTimeHour());
        commandParameter[12] = HexUtil.hexStringToByte(doorLockKeyInfo.getStartTimeMinute());
        commandParameter[13] = HexUtil.hexStringToByte(doorLockKeyInfo.getStartTimeSecond());
        commandParameter[14] = doorLockKeyInfo.getUsrKeyState();
        // Password bytes are added only for key type 1 with a non-null password.
        if (doorLockKeyInfo.getKeyType() == 1 && doorLockKeyInfo.getPassword() != null) {
            // The length byte is the character count: for 1234 it is 4, and bytes 16 to 19 hold 1,
            // 2, 3, 4.
            commandParameter[15] = (byte) doorLockKeyInfo.getPassword().length();

            byte[] password = toByteArray(doorLockKeyInfo.getPassword());

            // Only 12 bytes remain after index 16, so a password longer than 12 digits makes
            // System.arraycopy throw IndexOutOfBoundsException before anything is sent.
            System.arraycopy(password, 0, commandParameter, 16, password.length);
        }

        command.setParameter(commandParameter);

        sendData(deviceId, command.assembleMessage(), new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                // The callback is stored only after the transport accepts the bytes, so a failed
                // send leaves nothing for intercept to find.
                postAddKeyInfoCallback(deviceId, msgId, addKeyInfoCallback);
            }

            @Override
            public void onError(int errorCode) {
                // Transport failures reach the caller directly with the transport's error code.
                addKeyInfoCallback.onError(new DoorLockException(errorCode));
            }
        });
    }

    /**
     * Turns a digit string into one byte per character that holds the digit's value, not its
     * character code: 7 becomes 7, not 55.
     */
    private byte[] toByteArray(String iSource) {
        int iArrayLen = iSource.length();
        byte[] bytes = new byte[iArrayLen];
        for (int i = 0; i < iArrayLen; i++) {
            // Byte.parseByte on a single character throws NumberFormatException for anything that
            // is not a decimal digit, such as a letter or a lone minus sign.
            bytes[i] = Byte.parseByte(iSource.substring(i, i + 1), 10);
        }
        return bytes;
    }

    /**
     * Same storage as putCallback, used after a successful add-key send.
     */
    public static void postAddKeyInfoCallback(String deviceId, int msgId, BaseCallback callback) {
        postCallbackDelay(deviceId, msgId, callback);
    }

    /**
     * Builds an 11-byte delete request: opcode, user unique ID, key ID, key type and execute type,
     * then the six start-time bytes at indexes 5 to 10. The reply is read by the delete branch of
     * intercept.
     */
    public void deleteKeyInfo(final String deviceId, final DoorLockKeyInfo deleteDoorLockKeyInfo, final DeleteKeyInfoCallback deleteKeyInfoCallback) {
        final byte msgId = Message.getNextMessageId(deviceId);

        Command command = new Command();
        command.setCommandType((byte) 0);
        command.setMsgId(msgId);

        byte[] commandParameter = new byte[11];
        commandParameter[0] = this.deleteKeyOpcode;
        // Both IDs are cast to byte, keeping only their low 8 bits.
        commandParameter[1] = (byte) deleteDoorLockKeyInfo.getUsrUniqueId();
        commandParameter[2] = (byte) deleteDoorLockKeyInfo.getKeyId();
        commandParameter[3] = deleteDoorLockKeyInfo.getKeyType();
        commandParameter[4] = deleteDoorLockKeyInfo.getExecuteType();

        commandParameter[5] = HexUtil.hexStringToByte(deleteDoorLockKeyInfo.getStartTimeYear());
        commandParameter[6] = HexUtil.hexStringToByte(deleteDoorLockKeyInfo.getStartTimeMonth());
        commandParameter[7] = HexUtil.hexStringToByte(deleteDoorLockKeyInfo.getStartTimeDay());
        commandParameter[8] = HexUtil.hexStringToByte(deleteDoorLockKeyInfo.getStartTimeHour());
        commandParameter[9] = HexUtil.hexStringToByte(deleteDoorLockKeyInfo.getStartTimeMinute());
        commandParameter[10] = HexUtil.hexStringToByte(deleteDoorLockKeyInfo.getStartTimeSecond());

        command.setParameter(commandParameter);

        sendData(deviceId, command.assembleMessage(), new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                postDeleteKeyInfoCallback(deviceId, msgId, deleteKeyInfoCallback);
            }

            @Override
            public void onError(int errorCode) {
                deleteKeyInfoCallback.onError(new DoorLockException(errorCode));
            }
        });
    }

    public static void postDeleteKeyInfoCallback(String deviceId, int msgId, BaseCallback callback) {
        postCallbackDelay(deviceId, msgId, callback);
    }

    /**
     * Builds a 15-byte set-state request. Byte 1 is the desired key state, followed by key ID, key
     * type and validity type, then the big-endian validity value in bytes 5 to 8 and the start
     * time in bytes 9 to 14. Unlike the add and delete requests, no user unique ID is written.
     */
    public void setKeyInfoState(final String deviceId, final DoorLockKeyInfo doorLockKeyInfo, final SetKeyInfoStateCallback KeyInfoStateCallback) {

        final byte msgId = Message.getNextMessageId(deviceId);

        Command command = new Command();
        command.setCommandType((byte) 0);
        command.setMsgId(msgId);
        byte key_id = (byte) doorLockKeyInfo.getKeyId();
        byte[] commandParameter = new byte[15];
        commandParameter[0] = this.setKeyStateOpcode;
        // Byte 1 here is the requested state, while byte 1 of the matching response is read as a
        // status code.
        commandParameter[1] = doorLockKeyInfo.getUsrKeyState();
        commandParameter[2] = key_id;
        commandParameter[3] = doorLockKeyInfo.getKeyType();
        commandParameter[4] = doorLockKeyInfo.getKeyValidType();
        commandParameter[5] = (byte) ((doorLockKeyInfo.getKeyValidValue() >> 24) & 0xFF);
        commandParameter[6] = (byte) ((doorLockKeyInfo.getKeyValidValue() >> 16) & 0xFF);
        commandParameter[7] = (byte) ((doorLockKeyInfo.getKeyValidValue() >> 8) & 0xFF);
        commandParameter[8] = (byte) (doorLockKeyInfo.getKeyValidValue() & 0xFF);

        commandParameter[9] = HexUtil.hexStringToByte(doorLockKeyInfo.getStartTimeYear());
        commandParameter[10] = HexUtil.hexStringToByte(doorLockKeyInfo.getStartTimeMonth());
        commandParameter[11] = HexUtil.hexStringToByte(doorLockKeyInfo.getStartTimeDay());
        commandParameter[12] = HexUtil.hexStringToByte(doorLockKeyInfo.getStartTimeHour());
        commandParameter[13] = HexUtil.hexStringToByte(doorLockKeyInfo.getStartTimeMinute());
        commandParameter[14] = HexUtil.hexStringToByte(doorLockKeyInfo.getStartTimeSecond());

        command.setParameter(commandParameter);

        sendData(deviceId, command.assembleMessage(), new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                postSetKeyInfoStateCallback(deviceId, msgId, KeyInfoStateCallback);
            }

            @Override
            public void onError(int errorCode) {
                KeyInfoStateCallback.onError(new DoorLockException(errorCode));
            }
        });
    }

    public static void postSetKeyInfoStateCallback(String deviceId, int msgId, BaseCallback callback) {
        postCallbackDelay(deviceId, msgId, callback);
    }

    /**
     * Sends a one-byte request that holds only zigbeeNetOpcode; the response branch needs at least
     * two bytes.
     */
    public void startConfigZigbeeNet(final String deviceId, final ConfigZigbeeNetCallback configZigbeeNetCallback) {
        final byte msgId = Message.getNextMessageId(deviceId);

        Command command = new Command();
        command.setCommandType((byte) 0);
        command.setMsgId(msgId);

        byte[] commandParameter = new byte[1];
        commandParameter[0] = this.zigbeeNetOpcode;

        command.setParameter(commandParameter);

        sendData(deviceId, command.assembleMessage(), new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                // Uses putCallback where the other requests use dedicated helpers; the stored
                // result is the same.
                putCallback(deviceId, msgId, configZigbeeNetCallback);
            }

            @Override
            public void onError(int errorCode) {
                configZigbeeNetCallback.onError(new DoorLockException(errorCode));
            }
        });
    }


    /**
     * One-byte unlock request; the outcome arrives later through the unlock branch of intercept.
     */
    public void doUnLock(final String deviceId, final DoorLockCommonCallback doorLockDoUnLockCallback) {
        final byte msgId = Message.getNextMessageId(deviceId);

        Command command = new Command();
        command.setCommandType((byte) 0);
        command.setMsgId(msgId);

        byte[] commandParameter = new byte[1];
        commandParameter[0] = this.unlockOpcode;

        command.setParameter(commandParameter);

        sendData(deviceId, command.assembleMessage(), new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                postDoUnLockCallback(deviceId, msgId, doorLockDoUnLockCallback);
            }

            @Override
            public void onError(int errorCode) {
                doorLockDoUnLockCallback.onError(new DoorLockException(errorCode));
            }
        });
    }

    /**
     * Storage helper for unlock requests, with the same body as putCallback.
     */
    public static void postDoUnLockCallback(String deviceId, int msgId, BaseCallback callback) {
        postCallbackDelay(deviceId, msgId, callback);
    }

    /**
     * Storage helper for volume requests, with the same body as putCallback.
     */
    public static void postConfigVolumeCallback(String deviceId, int msgId, BaseCallback callback) {
        postCallbackDelay(deviceId, msgId, callback);
    }
    /**
     * 设置音量
     * @param deviceId
     */
    public void configVolumeSetting(final String deviceId, byte volume, final DoorLockLocalSettingCallback configZigbeeNetCallback) {
        // With a null callback the method returns at once and sends nothing.
        if(configZigbeeNetCallback == null){
            return;
        }
        // Volume is a signed byte, so only 1 to 127 pass. Zero, negative values and values such as
        // (byte) 200, which is -56, are rejected with error 1003 without sending anything.
        if(volume <= 0){
            configZigbeeNetCallback.onError(new DoorLockException(1003));
            return;
        }
        final byte msgId = Message.getNextMessageId(deviceId);

        Command command = new Command();
        command.setCommandType((byte) 0);
        command.setMsgId(msgId);

        // Three-byte request: volume opcode, volumeSubOpcode, then the volume level.
        byte[] commandParameter = new byte[3];
        commandParameter[0] = this.volumeOpcode;
        commandParameter[1] = volumeSubOpcode;
        commandParameter[2] = volume;

        command.setParameter(commandParameter);

        sendData(deviceId, command.assembleMessage(), new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                postConfigVolumeCallback(deviceId, msgId, configZigbeeNetCallback);
            }

            @Override
            public void onError(int errorCode) {
                configZigbeeNetCallback.onError(new DoorLockException(errorCode));
            }
        });
    }

    /**
     * Storage helper for electronic-lock requests.
     */
    public static void postSetElectronLockCallback(String deviceId, int msgId, BaseCallback callback) {
        postCallbackDelay(deviceId, msgId, callback);
    }
    /**
     * 禁止开门和关门
     * @param deviceId
     */
    public void setElectronLock(final String deviceId, byte enable, final DoorLockSetElectronLockNetCallback configZigbeeNetCallback) {
        // Sends the opcode and the enable byte exactly as given, with no range check; the reply is
        // handled by the electronLockOpcode branch of intercept.
        final byte msgId = Message.getNextMessageId(deviceId);

        Command command = new Command();
        command.setCommandType((byte) 0);
        command.setMsgId(msgId);

        byte[] commandParameter = new byte[2];
        commandParameter[0] = this.electronLockOpcode;
        commandParameter[1] = enable;

        command.setParameter(commandParameter);

        sendData(deviceId, command.assembleMessage(), new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                postSetElectronLockCallback(deviceId, msgId, configZigbeeNetCallback);
            }

            @Override
            public void onError(int errorCode) {
                configZigbeeNetCallback.onError(new DoorLockException(errorCode));
            }
        });
    }

    /**
     * Storage helper for clear-record requests.
     */
    public static void postClearUnlockRecordCallback(String deviceId, int msgId, BaseCallback callback) {
        postCallbackDelay(deviceId, msgId, callback);
    }

    /**
     * 清除开锁记录
     * @param deviceId
     */
    public void clearUnlockRecord(final String deviceId, final DoorLockCommonCallback doorLockDoUnLockCallback) {
        // One-byte clear-record request. Its callback has the same type as the unlock callback, so
        // the two are kept apart only by message ID and opcode.
        final byte msgId = Message.getNextMessageId(deviceId);

        Command command = new Command();
        command.setCommandType((byte) 0);
        command.setMsgId(msgId);

        byte[] commandParameter = new byte[1];
        commandParameter[0] = this.clearRecordOpcode;

        command.setParameter(commandParameter);

        sendData(deviceId, command.assembleMessage(), new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                postClearUnlockRecordCallback(deviceId, msgId, doorLockDoUnLockCallback);
            }

            @Override
            public void onError(int errorCode) {
                doorLockDoUnLockCallback.onError(new DoorLockException(errorCode));
            }
        });
    }

}
