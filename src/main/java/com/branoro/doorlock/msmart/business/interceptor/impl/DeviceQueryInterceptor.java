/*
 * Sends query requests to a door lock and turns the lock's replies into result objects for the
 * waiting callbacks. Each query method takes the next message id for the device and sends a type-1
 * command whose body starts with a query code. Once the transport reports that the send worked,
 * the method registers the caller's callback under the device id and that message id. When a
 * type-1 reply comes in, intercept checks the first body byte, parses the rest, and hands the
 * result to the callback it pulls out by the same device id and message id. Key lists can span
 * several reply frames, so they are gathered in keyInfoMap until the announced total is reached.
 */
package com.branoro.doorlock.msmart.business.interceptor.impl;

import android.util.SparseArray;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.clj.fastble.utils.HexUtil;
import com.branoro.doorlock.msmart.business.callback.BaseCallback;
import com.branoro.doorlock.msmart.business.callback.QueryKeyInfoCallback;
import com.branoro.doorlock.msmart.business.callback.QueryMCUInfoCallback;
import com.branoro.doorlock.msmart.business.callback.QueryReadyForOTACallback;
import com.branoro.doorlock.msmart.business.callback.QuerySysInfoCallback;
import com.branoro.doorlock.msmart.business.callback.QueryTempKeyInfoCallback;
import com.branoro.doorlock.msmart.business.callback.QueryUnlockRecordCallback;
import com.branoro.doorlock.msmart.business.callback.QueryZigBeeGateWayCallback;
import com.branoro.doorlock.msmart.business.interceptor.CommandInterceptor;
import com.branoro.doorlock.msmart.business.protocol.Command;
import com.branoro.doorlock.msmart.business.transport.TransportService;
import com.branoro.doorlock.msmart.common.Message;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockFirmwareInfo;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockKeyInfo;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockSystemInfo;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockUnlockRecord;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockQueryElectronLockNetCallback;
import com.branoro.doorlock.msmart.openapi.listener.DataReportListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The query codes are plain public byte fields, and intercept compares the first reply byte
 * against the same fields, so changing one changes both what is sent and what is recognised.
 */
public class DeviceQueryInterceptor extends CommandInterceptor {

    /**
     * Partial key lists, keyed first by device id and then by message id, so replies to different
     * requests and devices never mix. An entry lives from the first key frame until its list
     * reaches the announced total, or until a later key query with the same message id clears it.
     */
    public Map<String, SparseArray<List<DoorLockKeyInfo>>> keyInfoMap = new HashMap<String, SparseArray<List<DoorLockKeyInfo>>>();

    public byte sysInfoCode = 0x00;// 系统信息
    public byte unlockRecordCode = 0x01;// 开锁纪录
    public byte keyInfoCode = 0x05;
    public byte reservedCode6 = 0x06;// 0x06保留，安卓忽略
    public byte reservedCode7 = 0x07;// 0x07保留，安卓忽略
    public byte mcuInfoCode = 0x08;// mcu信息查询
    public byte reservedCode9 = 0x09;// 0x09保留，安卓忽略
    public byte otaInfoCode = 0x0A;// OTA信息查询
    public byte zigBeeInfoCode = 0x0B;// gateway
    public byte keyIdListCode = 0x0C;// 钥匙ID列表
    public byte electronLockNetCode = 0x0D;//电子锁网络状态

    /**
     * Returns true for any type-1 command whose body has at least one byte, even when the first
     * byte matches no query code or the body is too short for its branch. Returns false for other
     * command types and for a null or empty body. The branches are separate ifs, but each tests a
     * different first byte, so with the current codes at most one runs per command.
     */
    @Override
    public boolean intercept(final String deviceId, final Command command, DataReportListener reportListener) {
        switch (command.getCommandType()) {
            case 1:

                BleLog.i("---> response query data:" + HexUtil.formatHexString(command.getParameter()));
                final byte[] body = command.getParameter();
                // An empty reply carries no query code, so it is turned away before body[0] is
                // read, and no callback is removed or called.
                if (body == null || body.length == 0) {
                    BleLog.w("command.getParameter() is NULL.....");
                    return false;
                }
                // System info needs the code plus nine status bytes. A shorter reply is skipped
                // and its callback is not taken here.
                if (body[0] == sysInfoCode && body.length >= 10) {
                    DoorLockSystemInfo systemInfo = new DoorLockSystemInfo();
                    systemInfo.doorStatus = body[1];
                    systemInfo.backLockStatus = body[2];
                    systemInfo.dismantleStatus = body[3];
                    systemInfo.factoryDefaultFlag = body[4];
                    systemInfo.administratorFlag = body[5];
                    // Battery is the only system field widened to an unsigned value. A byte of
                    // 0xC8 reads as -56 and becomes -56 + 256 = 200, while the other fields keep
                    // the raw signed byte.
                    systemInfo.batteryPercentage = body[6] < 0 ? (body[6] + 256) : (int) body[6];
                    systemInfo.volume = body[7];
                    systemInfo.language = body[8];//语言设置
                    systemInfo.unlockPermissionMode = body[9];//开锁模式
                    // The lock type byte is optional: an 11-byte reply fills it, and a 10-byte
                    // reply leaves lockType unset.
                    if (body.length >= 11) {
                        systemInfo.lockType = body[10];//电子锁类型
                    }

                    // The callback is looked up by device id and the reply's message id, so only
                    // the request that used this message id is answered. A null means nothing is
                    // registered for it, and the parsed result is dropped.
                    QuerySysInfoCallback sysInfoCallback = (QuerySysInfoCallback) getAndRemoveCallback(deviceId, command.getMsgId());
                    if (sysInfoCallback != null) {
                        sysInfoCallback.onSuccess(systemInfo);
                    }
                }

                // body[2] is the length of the firmware text that starts at index 3. It must be
                // non-negative and fit in the rest of the body, so a 10-byte body allows at most
                // 7. A length byte of 0x80 or above is negative as a Java byte, so such a reply is
                // skipped.
                if (body[0] == mcuInfoCode && body.length >= 3 && body[2] >= 0 && body[2] <= body.length - 3) {
                    // body:
                    // 08: 1 byte
                    // dataType: 1 byte
                    // length: 1 byte
                    // fwInfo:
                    DoorLockFirmwareInfo firmwareInfo = new DoorLockFirmwareInfo(body[1]);
                    byte infoLength = body[2];
                    byte[] info = new byte[infoLength];
                    System.arraycopy(body, 3, info, 0, infoLength);
                    try {
                        // String.trim drops leading and trailing characters up to U+0020, which
                        // covers space and zero-byte padding. If decoding throws,
                        // firmwareInfo.firmwareInfo stays as the constructor left it, and the
                        // callback still gets the object.
                        firmwareInfo.firmwareInfo = new String(info, "US-ASCII").trim();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    QueryMCUInfoCallback mcuCallback = (QueryMCUInfoCallback) getAndRemoveCallback(deviceId, command.getMsgId());
                    if (mcuCallback != null) {
                        mcuCallback.onSuccess(firmwareInfo);
                    }
                }

                // A key info reply holds the total key count in body[1], a byte in body[2] that is
                // not read further, the number of keys in this frame in body[3], and then 21 bytes
                // per key from index 4.
                if (body[0] == keyInfoCode && body.length >= 4) {
                    // sto+ msg+0x05+nums_of_key+cur_key_num+key_info_len+key_info
                    int keySum = body[1];// 钥匙总数
                    int keyFlag = body[2];
                    int keyBlock = body[3];// 本帧钥匙个数，每个21字节
                    int keyStartIndex = 4;
                    // Returns the list already started for this device and message id, or a new
                    // empty one, so each later frame appends to the earlier ones.
                    List<DoorLockKeyInfo> keyInfoList = getKeyInfoList(deviceId, command.getMsgId());
                    for (int i = 0; i < keyBlock; i++) {
                        int unpackeyLength = 21;
                        // A record is parsed only if all 21 bytes are present. For example, a
                        // 46-byte body holds records at indexes 4 to 24 and 25 to 45. A third
                        // announced record would need 67 bytes, so the loop stops instead of
                        // reading past the end.
                        if (i * unpackeyLength + keyStartIndex + unpackeyLength > body.length) {
                            break;
                        }
                        byte[] unpackeyInfo = new byte[unpackeyLength];
                        System.arraycopy(body, (i * unpackeyLength + keyStartIndex), unpackeyInfo, 0, unpackeyLength);
                        BleLog.i("---> keyinfo :" + HexUtil.formatHexString(unpackeyInfo));
                        DoorLockKeyInfo keyInfo = new DoorLockKeyInfo();
                        keyInfo.setUsrUniqueId(unpackeyInfo[0]);
                        // Masking keeps the key ID in 0..255, so 0xF2 gives 242 rather than -14.
                        keyInfo.setKeyId(unpackeyInfo[1] & 0xff);
                        keyInfo.setKeyType(unpackeyInfo[2]);
                        keyInfo.setKeyValidType(unpackeyInfo[3]);
                        // The validity value is a big-endian 32-bit number taken from bytes 4 to
                        // 7, so bytes 00 00 01 2C give 256 + 44 = 300. Each byte is masked before
                        // shifting so its sign bit does not spread into the upper bits.
                        keyInfo.setKeyValidValue(((unpackeyInfo[4] & 0xff) << 24) + ((unpackeyInfo[5] & 0xff) << 16) + ((unpackeyInfo[6] & 0xff) << 8) + (unpackeyInfo[7] & 0xff));
                        // 创建钥匙时间：year-month-day-hour-minute-second 6
                        keyInfo.setCreateTimeYear(HexUtil.byteToHexString(unpackeyInfo[8]));
                        keyInfo.setCreateTimeMonth(HexUtil.byteToHexString(unpackeyInfo[9]));
                        keyInfo.setCreateTimeDay(HexUtil.byteToHexString(unpackeyInfo[10]));
                        keyInfo.setCreateTimeHour(HexUtil.byteToHexString(unpackeyInfo[11]));
                        keyInfo.setCreateTimeMinute(HexUtil.byteToHexString(unpackeyInfo[12]));
                        keyInfo.setCreateTimeSecond(HexUtil.byteToHexString(unpackeyInfo[13]));
                        //生效时间年月日时分秒
                        keyInfo.setStartTimeYear(HexUtil.byteToHexString(unpackeyInfo[14]));
                        keyInfo.setStartTimeMonth(HexUtil.byteToHexString(unpackeyInfo[15]));
                        keyInfo.setStartTimeDay(HexUtil.byteToHexString(unpackeyInfo[16]));
                        keyInfo.setStartTimeHour(HexUtil.byteToHexString(unpackeyInfo[17]));
                        keyInfo.setStartTimeMinute(HexUtil.byteToHexString(unpackeyInfo[18]));
                        keyInfo.setStartTimeSecond(HexUtil.byteToHexString(unpackeyInfo[19]));
                        //钥匙是否启用或禁用
                        keyInfo.setUsrKeyState(unpackeyInfo[19]);
                        keyInfoList.add(keyInfo);
                    }

                    // The callback runs only when the gathered count equals the announced total;
                    // until then the list stays in keyInfoMap for the next frame. For example, a
                    // total of 5 sent as 3 keys and then 2 keys is answered after the second
                    // frame. The map entry is removed first, but the local reference still hands
                    // the full list to the callback.
                    if (keyInfoList.size() == keySum) {
                        // Send back the callback.
                        removeKeyInfos(deviceId, command.getMsgId());
                        QueryKeyInfoCallback keyInfoCallback = (QueryKeyInfoCallback) getAndRemoveCallback(deviceId, command.getMsgId());
                        if (keyInfoCallback != null) {
                            keyInfoCallback.onSuccess(keyInfoList);
                        }
                    }
                }
                // A key ID list reply holds the total key count in body[1], the remaining count in
                // body[2], and the byte length of the pair data in body[3]. Two-byte pairs of key
                // type and key ID start at index 4. All three counts are read as unsigned values.
                if (body[0] == keyIdListCode && body.length >= 4) {
                    BleLog.i("test115","body[0] == QUREY_KEY_ID_LIST");
                    int keySum = toUnsignedInt(body[1]);//总钥匙个数
                    BleLog.i("test115","\u603b\u79d8\u94a5\u4e2a\u6570\uff1a"+keySum);
                    int spareKey = toUnsignedInt(body[2]);//剩余钥匙个数
                    BleLog.i("test115","\u5269\u4f59\u79d8\u94a5\u4e2a\u6570\uff1a"+spareKey);
                    int keyLength = toUnsignedInt(body[3]);//秘钥字节总数
                    BleLog.i("test115","\u79d8\u94a5\u5b57\u8282\u603b\u6570\uff1a"+keyLength);
                    int keyStartIndex = 4;
                    int keyNum = 0;
                    List<DoorLockKeyInfo> keyInfoList = getKeyInfoList(deviceId, command.getMsgId());

                    // Each pass consumes two bytes and stops once body[3] bytes are read or fewer
                    // than two bytes remain. A byte count of 6 in a 10-byte body yields three
                    // pairs, taken from indexes 4 to 9.
                    while (keyNum < keyLength && keyStartIndex + 1 < body.length) {

                        DoorLockKeyInfo keyInfo = new DoorLockKeyInfo();
                        keyInfo.setKeyType(body[keyStartIndex++]);
                        keyInfo.setKeyId(body[keyStartIndex++]);
                        keyNum = keyNum + 2;// 2 is Two bytes
                        keyInfoList.add(keyInfo);
                    }
                    // Uses the same keyInfoMap slot and completion rule as the key info branch.
                    // Pairs gather across frames until their number equals the total from body[1],
                    // and then the entry is cleared and the list is delivered.
                    if (keyInfoList.size() == keySum) {
                        // Send back the callback.
                        removeKeyInfos(deviceId, command.getMsgId());
                        QueryKeyInfoCallback keyInfoCallback = (QueryKeyInfoCallback) getAndRemoveCallback(deviceId,
                                command.getMsgId());
                        if (keyInfoCallback != null) {
                            keyInfoCallback.onSuccess(keyInfoList);
                        }
                    }
                }
                // The gateway, OTA readiness and network status replies each pass only the single
                // byte after the code to their callback. Longer bodies are accepted and the extra
                // bytes are ignored.
                if (body[0] == zigBeeInfoCode && body.length >= 2) {
                    QueryZigBeeGateWayCallback queryZigBeeCallback = (QueryZigBeeGateWayCallback) getAndRemoveCallback(deviceId,
                            command.getMsgId());
                    if (queryZigBeeCallback != null) {
                        queryZigBeeCallback.onSuccess(body[1]);
                    }

                }

                if (body[0] == otaInfoCode && body.length >= 2) {
                    QueryReadyForOTACallback queryReadyForOTACallback = (QueryReadyForOTACallback) getAndRemoveCallback(deviceId,
                            command.getMsgId());
                    if (queryReadyForOTACallback != null) {
                        queryReadyForOTACallback.onSuccess(body[1]);
                    }
                }
                if (body[0] == electronLockNetCode && body.length >= 2) {//电子锁网络状态
                    DoorLockQueryElectronLockNetCallback queryReadyForOTACallback = (DoorLockQueryElectronLockNetCallback)
                            getAndRemoveCallback(deviceId, command.getMsgId());
                    if (queryReadyForOTACallback != null) {
                        queryReadyForOTACallback.onSuccess(body[1]);
                    }
                }
                // An unlock record reply holds the record count in body[1], which is only logged,
                // and the byte length of the pair data in body[2], with pairs from index 3. Unlike
                // key lists, records are not kept across frames. Each reply builds a fresh list
                // and removes the callback, so a second frame with the same message id finds no
                // callback.
                if (body[0] == unlockRecordCode && body.length >= 3) {
                    BleLog.i("body[0] == QUREY_UNLOCK_RECORD");
                    BleLog.i("\u603b\u5f00\u9501\u8bb0\u5f55\u4e2a\u6570 nums_of_record \uff1a"+toUnsignedInt(body[1]));
                    int totalByte = toUnsignedInt(body[2]);
                    BleLog.i("\u5f00\u9501\u8bb0\u5f55\u603b\u957f\u5ea6 record_info_len \uff1a"+totalByte);
                    //-------------- record_info_n ----------------
                    // [type（0x00-0xFF）]+[id（0x00-0xFF）]
                    int sendIndex = 3;
                    int num = 0;
                    List<DoorLockUnlockRecord> doorLockUnlockRecords = new ArrayList<DoorLockUnlockRecord>();
                    // Steps two bytes at a time as in the key ID list. A record length of 4 gives
                    // two records from indexes 3 to 6, if the body is long enough.
                    while (num < totalByte && sendIndex + 1 < body.length) {
                        DoorLockUnlockRecord unlockRecord = new DoorLockUnlockRecord();
                        unlockRecord.keyType = body[sendIndex++];
                        unlockRecord.keyId = body[sendIndex++];
                        num = num + 2;
                        doorLockUnlockRecords.add(unlockRecord);
                    }
                    QueryUnlockRecordCallback unlockRecordCallback = (QueryUnlockRecordCallback) getAndRemoveCallback(deviceId,
                            command.getMsgId());
                    if (unlockRecordCallback != null) {
                        unlockRecordCallback.onSuccess(doorLockUnlockRecords);
                    }
                }
                // Reached for every non-empty type-1 reply, whether or not a branch parsed it.
                return true;
        }
        return false;
    }

    /**
     * 查询电子锁网络
     */
    public void queryElectronLockInfo(final String deviceId, final DoorLockQueryElectronLockNetCallback callback) {
        // The same message id goes into the command and becomes the key the callback is registered
        // under, which is how intercept later matches the reply to this request.
        final byte msgId = Message.getNextMessageId(deviceId);
        final Command command = new Command();
        command.setCommandType((byte) 1);
        command.setMsgId(msgId);
        byte[] body = new byte[1];
        body[0] = electronLockNetCode;
        command.setParameter(body);
        // The callback is registered only after the transport reports a successful send. On a send
        // error it is never registered and gets a DoorLockException carrying the transport's error
        // code right away.
        sendData(deviceId, command.assembleMessage(), new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                // Passes 60000 as delayMills to the inherited postCallbackDelay, as the key, key
                // ID list and unlock record queries do.
                postElectronLockCallbackDelay(deviceId, msgId, callback, 60000);
            }

            @Override
            public void onError(int errorCode) {
                callback.onError(new DoorLockException(errorCode));
            }
        });
    }

    public void queryKeyInfo(final String deviceId, final QueryKeyInfoCallback callback) {
        final byte msgId = Message.getNextMessageId(deviceId);
        final Command command = new Command();
        command.setCommandType((byte) 1);
        command.setMsgId(msgId);
        byte[] body = new byte[1];
        body[0] = keyInfoCode;
        command.setParameter(body);
        // Clears any list left under this device and message id, so keys from an earlier
        // unfinished reply that reused the id are not counted toward this request's total.
        removeKeyInfos(deviceId, command.getMsgId());
        sendData(deviceId, command.assembleMessage(), new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                postKeyInfoCallbackDelay(deviceId, msgId, callback, 60000);
            }

            @Override
            public void onError(int errorCode) {
                callback.onError(new DoorLockException(errorCode));
            }
        });
    }

    /**
     * Asks with the key ID list code instead of the key info code. The reply carries two bytes per
     * key (type and ID) instead of 21, and is parsed by the keyIdListCode branch into the same
     * QueryKeyInfoCallback result.
     */
    public void queryKeyInfoFast(final String deviceId, final QueryKeyInfoCallback callback) {
        final byte msgId = Message.getNextMessageId(deviceId);
        final Command command = new Command();
        command.setCommandType((byte) 1);
        command.setMsgId(msgId);
        byte[] body = new byte[1];
        body[0] = keyIdListCode;
        command.setParameter(body);
        removeKeyInfos(deviceId, command.getMsgId());
        sendData(deviceId, command.assembleMessage(), new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                postKeyInfoFastCallbackDelay(deviceId, msgId, callback, 60000);
            }

            @Override
            public void onError(int errorCode) {
                callback.onError(new DoorLockException(errorCode));
            }
        });
    }

    /**
     * The body is the MCU code followed by the caller's updateType. The second byte of the reply
     * is passed to the DoorLockFirmwareInfo constructor.
     */
    public void queryMCUInfo(final String deviceId, byte updateType, QueryMCUInfoCallback callback) {

        final byte msgId = Message.getNextMessageId(deviceId);
        final Command command = new Command();
        command.setCommandType((byte) 1);
        command.setMsgId(msgId);
        byte[] body = new byte[2];
        body[0] = mcuInfoCode;
        body[1] = updateType;
        command.setParameter(body);
        sendData(deviceId, command.assembleMessage(), new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                // Registers through the overload without a delay argument, like the system info
                // and gateway queries.
                postMcuInfoCallbackDelay(deviceId, msgId, callback);
            }

            @Override
            public void onError(int errorCode) {
                callback.onError(new DoorLockException(errorCode));
            }
        });

    }

    public void queryReadyForOTAInfo(final String deviceId, int version, QueryReadyForOTACallback callback) {
        final byte msgId = Message.getNextMessageId(deviceId);
        final Command command = new Command();
        command.setCommandType((byte) 1);
        command.setMsgId(msgId);
        byte[] body = new byte[5];
        body[0] = otaInfoCode;
        // The version is split big-endian into four bytes, so 0x01020304 is sent as 01 02 03 04.
        body[1] = (byte) ((version >> 24) & 0xFF);// 版本号
        body[2] = (byte) ((version >> 16) & 0xFF);// 版本号
        body[3] = (byte) ((version >> 8) & 0xFF);// 版本号
        body[4] = (byte) (version & 0xFF);// 版本号
        command.setParameter(body);
        sendData(deviceId, command.assembleMessage(), new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                // putCallback forwards to the inherited postCallbackDelay without a delay
                // argument.
                putCallback(deviceId, msgId, callback);
            }

            @Override
            public void onError(int errorCode) {
                callback.onError(new DoorLockException(errorCode));
            }
        });
    }

    public void querySysInfo(final String deviceId, final QuerySysInfoCallback callback) {
        final byte msgId = Message.getNextMessageId(deviceId);
        final Command command = new Command();
        command.setCommandType((byte) 1);
        command.setMsgId(msgId);
        byte[] body = new byte[1];
        body[0] = sysInfoCode;
        command.setParameter(body);
        sendData(deviceId, command.assembleMessage(), new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                postSysInfoCallbackDelay(deviceId, msgId, callback);
            }

            @Override
            public void onError(int errorCode) {
                callback.onError(new DoorLockException(errorCode));
            }
        });
    }

    /**
     * The reply is matched by the unlockRecordCode branch, which answers after the first frame it
     * receives.
     */
    public void queryUnlockRecord(final String deviceId, final QueryUnlockRecordCallback callback) {
        final byte msgId = Message.getNextMessageId(deviceId);
        final Command command = new Command();
        command.setCommandType((byte) 1);
        command.setMsgId(msgId);
        byte[] body = new byte[1];
        body[0] = unlockRecordCode;
        command.setParameter(body);
        sendData(deviceId, command.assembleMessage(), new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                // Registers with a delayMills of 60000, like the key queries.
                postUnlockRecordCallbackDelay(deviceId, msgId, callback, 60000);
            }

            @Override
            public void onError(int errorCode) {
                callback.onError(new DoorLockException(errorCode));
            }
        });
    }

    public void queryTempKeyInfo(final String deviceId, final QueryTempKeyInfoCallback callback) {

    }

    /**
     * The reply's single status byte after the gateway code is what reaches the callback.
     */
    public void queryZigBeeGateWayInfo(final String deviceId, final QueryZigBeeGateWayCallback callback) {
        final byte msgId = Message.getNextMessageId(deviceId);
        final Command command = new Command();
        command.setCommandType((byte) 1);
        command.setMsgId(msgId);
        byte[] body = new byte[1];
        body[0] = zigBeeInfoCode;
        command.setParameter(body);
        sendData(deviceId, command.assembleMessage(), new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                postZigBeeCallbackDelay(deviceId, msgId, callback);
            }

            @Override
            public void onError(int errorCode) {
                callback.onError(new DoorLockException(errorCode));
            }
        });

    }

    /**
     * Does nothing when the device has no map yet. Removing an absent message id from a
     * SparseArray leaves it unchanged.
     */
    private void removeKeyInfos(String deviceId, int msgId) {
        SparseArray<List<DoorLockKeyInfo>> sparseArray = keyInfoMap.get(deviceId);
        if (sparseArray != null) {
            sparseArray.remove(msgId);
        }
    }

    /**
     * Creates the per-device array and the per-message list on first use. Callers always get a
     * non-null list, and it is the instance stored in keyInfoMap, so adding to it updates the
     * stored state directly.
     */
    private List<DoorLockKeyInfo> getKeyInfoList(String deviceId, int msgId) {

        SparseArray<List<DoorLockKeyInfo>> sparseArray = keyInfoMap.get(deviceId);
        if (sparseArray == null) {
            sparseArray = new SparseArray<List<DoorLockKeyInfo>>();
            keyInfoMap.put(deviceId, sparseArray);
        }
        List<DoorLockKeyInfo> keyInfos = sparseArray.get(msgId);
        if (keyInfos == null) {
            keyInfos = new ArrayList<DoorLockKeyInfo>();
            sparseArray.put(msgId, keyInfos);
        }
        return keyInfos;
    }

    /**
     * Each of the eight static helpers forwards to the inherited postCallbackDelay. Four pass
     * delayMills, and four use the overload without it.
     */
    public static void putCallback(String deviceId, int msgId, BaseCallback callback) {
        postCallbackDelay(deviceId, msgId, callback);
    }

    public static void postKeyInfoCallbackDelay(String deviceId, int msgId, BaseCallback callback, int delayMills) {
        postCallbackDelay(deviceId, msgId, callback, delayMills);
    }

    public static void postKeyInfoFastCallbackDelay(String deviceId, int msgId, BaseCallback callback, int delayMills) {
        postCallbackDelay(deviceId, msgId, callback, delayMills);

    }

    public static void postSysInfoCallbackDelay(String deviceId, int msgId, BaseCallback callback) {
        postCallbackDelay(deviceId, msgId, callback);
    }

    public static void postUnlockRecordCallbackDelay(String deviceId, int msgId, BaseCallback callback, int delayMills) {
        postCallbackDelay(deviceId, msgId, callback, delayMills);
    }

    public static void postMcuInfoCallbackDelay(String deviceId, int msgId, BaseCallback callback) {
        postCallbackDelay(deviceId, msgId, callback);
    }

    public static void postZigBeeCallbackDelay(String deviceId, int msgId, BaseCallback callback) {
        postCallbackDelay(deviceId, msgId, callback);
    }

    /**
     * Used only by queryElectronLockInfo, which passes 60000.
     */
    public static void postElectronLockCallbackDelay(String deviceId, int msgId, BaseCallback callback, int delayMills) {
        postCallbackDelay(deviceId, msgId, callback, delayMills);

    }

    // Change the byte to int for positive number, eg: 11110010 or F2 -> 242,
    // this will got 0~255 instead of minus numbers: -128~127.
    private int toUnsignedInt(byte value) {
        // Applied to the counts and lengths in the key ID list and unlock record replies, so
        // values up to 255 drive the parsing loops.
        return value & 0xFF;
    }
}
