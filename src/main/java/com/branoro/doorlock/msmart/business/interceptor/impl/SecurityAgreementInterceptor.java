/*
 * Runs a key-agreement and identity exchange with a door lock over command type 6, and routes the
 * lock's replies back to waiting callbacks. Each send method builds a Command whose parameter
 * starts with a one-byte sub-type tag and hands it to sendData. Only after the transport reports a
 * successful send does it register the caller's callback under the device id and that message id.
 * intercept later removes it with getAndRemoveCallback, using the reply's message id. Key
 * agreement takes three round trips in a fixed order, sendPublicKey, then sendAppRand, then
 * sendEncodeDevRand, all carrying one SendPublicKeyCallback. The key material for each device is
 * kept in SecurityManager between steps.
 */
package com.branoro.doorlock.msmart.business.interceptor.impl;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.clj.fastble.utils.HexUtil;
import com.branoro.doorlock.msmart.DoorLockManager;
import com.branoro.doorlock.msmart.business.callback.BaseCallback;
import com.branoro.doorlock.msmart.business.callback.SendAdminAuthCallback;
import com.branoro.doorlock.msmart.business.callback.SendHomeIdCompareCallback;
import com.branoro.doorlock.msmart.business.callback.SendPublicKeyCallback;
import com.branoro.doorlock.msmart.business.interceptor.CommandInterceptor;
import com.branoro.doorlock.msmart.business.protocol.Command;
import com.branoro.doorlock.msmart.business.security.SecurityManager;
import com.branoro.doorlock.msmart.business.transport.TransportService;
import com.branoro.doorlock.msmart.common.Message;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockSetHomeIdCallback;
import com.branoro.doorlock.msmart.openapi.listener.DataReportListener;

import java.util.Arrays;

/**
 * Both sends and replies go through this class: every request built here is command type 6, and
 * intercept matches incoming type-6 replies to their requests by message id.
 */
public class SecurityAgreementInterceptor extends CommandInterceptor {

    /**
     * These six tags are the first parameter byte of every request and reply, and intercept
     * dispatches on them; changing one changes both what is sent and what is recognised.
     */
    public byte publicKeyType = 0x00;
    public byte appRandType = 0x01;
    public byte encodedDevRandType = 0x02;
    public byte homeIdCompareType = 0x03;
    public byte setHomeIdType = 0x04;
    public byte adminAuthType = 0x05;

    /**
     * Registers the callback for a public-key reply under deviceId and msgId, so intercept can
     * find it by the reply's message id.
     */
    public static void putCallback(final String deviceId, final int msgId, final BaseCallback callback) {
        postCallbackDelay(deviceId, msgId, callback);
    }

    /**
     * Same registration as the others, but with an explicit delay; sendAdminAuth passes 60*1000,
     * i.e. 60000 ms.
     */
    public static void postAdminAuthCallback(final String deviceId, final int msgId, final BaseCallback callback, final int delayMillis) {
        postCallbackDelay(deviceId, msgId, callback, delayMillis);
    }

    public static void postAppRandCallback(final String deviceId, final int msgId, final BaseCallback callback) {
        postCallbackDelay(deviceId, msgId, callback);
    }

    public static void postEncodedDevRandCallback(final String deviceId, final int msgId, final BaseCallback callback) {
        postCallbackDelay(deviceId, msgId, callback);
    }

    public static void postHomeIdCompareCallback(final String deviceId, final int msgId, final BaseCallback callback) {
        postCallbackDelay(deviceId, msgId, callback);
    }

    public static void postSetHomeIdCallback(final String deviceId, final int msgId, final BaseCallback callback) {
        postCallbackDelay(deviceId, msgId, callback);
    }

    @Override
    public boolean intercept(final String deviceId, final Command command, final DataReportListener dataReportListener) {
        // Only type-6 commands are handled here; every other type returns false at the end,
        // leaving it unhandled by this interceptor.
        if (command.getCommandType() == 6) {
            byte[] parameter = command.getParameter();
            // The branches below read parameter[0] and parameter[1] and fixed offsets beyond them,
            // so a reply needs a parameter array to be parsed at all.
            if(parameter == null) {
                BleLog.w("command.getParameter() is NULL.....");
                return false;
            }
            // device is used only by the final key-agreement step, which marks the security status
            // on it.
            DoorLockDevice device = DoorLockManager.getInstance().getDoorLockDevice(deviceId);
            SendPublicKeyCallback sendPublicKeyCallback;
            // Public-key reply. Status 0 in parameter[1] carries the lock's key followed by a
            // two-byte key id; any other status, or a key SecurityManager rejects, falls through
            // to the error below.
            if(publicKeyType == parameter[0]) {
                if(parameter[1] == 0x00) {
                    // The key is everything between the two header bytes and the two trailing id
                    // bytes; e.g. a 70-byte parameter gives a 66-byte key from index 2 to 67.
                    byte[] cloudEncodedPublicKeyTemp = new byte[parameter.length - 4];//公钥
                    System.arraycopy(parameter, 2, cloudEncodedPublicKeyTemp, 0, parameter.length -4);

                    // The last two bytes, e.g. indexes 68 and 69 of a 70-byte parameter, are the
                    // lock's key id, which sendAppRand and sendEncodeDevRand append to their
                    // requests.
                    byte[] devExKeyId = new byte[2];//exkeyid
                    System.arraycopy(parameter, parameter.length -2, devExKeyId, 0, 2);


                    //云端公钥
                    if(SecurityManager.getInstance().setPublicKeyAndExKeyId(deviceId, cloudEncodedPublicKeyTemp)) {
                        // The same callback object is passed on to the next step, so the caller
                        // waiting on sendPublicKey hears nothing until the whole three-step
                        // exchange succeeds or fails.
                        sendPublicKeyCallback = (SendPublicKeyCallback) getAndRemoveCallback(deviceId, command.getMsgId());
                        if(sendPublicKeyCallback != null) {
                            // The key id must be stored before sendAppRand runs, because
                            // sendAppRand reads it back from SecurityManager to build its
                            // parameter.
                            SecurityManager.getInstance().setDevExKeyId(deviceId, devExKeyId);
                            sendAppRand(deviceId, sendPublicKeyCallback);
                        }
                        return true;
                    }
                }
                // Taking and removing the callback here means a late or repeated reply with the
                // same message id finds nothing and is ignored.
                sendPublicKeyCallback = (SendPublicKeyCallback) getAndRemoveCallback(deviceId, command.getMsgId());
                if(sendPublicKeyCallback != null) {
                    sendPublicKeyCallback.onError(new DoorLockException(1006));
                }
            }

            // Random-number reply. Status 0 carries 16 bytes of lock random data at index 2 and a
            // 16-byte proof at index 18, so a success parameter must be at least 34 bytes.
            if(appRandType == parameter[0]) {
                SendPublicKeyCallback sndAppRandCallback;
                if(parameter[1] == 0x00) {
                    byte[] devRand = new byte[16];//devRand
                    System.arraycopy(parameter, 2, devRand, 0, 16);

                    // devRand is stored now because the final step derives the session key from
                    // it.
                    SecurityManager.getInstance().setDevRand(deviceId, devRand);

                    byte[] cloudEncodedDevRandTemp = new byte[16];
                    System.arraycopy(parameter, 18, cloudEncodedDevRandTemp, 0, 16);

                    byte[] appRand = SecurityManager.getInstance().getAppRand(deviceId);
                    // The lock proves it shares the exchanged key by returning AES-ECB(appRand XOR
                    // devRand) under appExKey; this recomputes that value locally for comparison.
                    byte[] xOrAppRandAndDevRand = SecurityManager.getInstance().xor(appRand/*App发送的随机数AppChallenge*/, devRand, 16);
                    byte[] appExKey = SecurityManager.getInstance().getAppExKey(deviceId);
                    byte[] encodeXorAppRandAndDevRand = SecurityManager.getInstance().encodeAesEcb(xOrAppRandAndDevRand, appExKey);

                    // Only an exact 16-byte match continues the exchange; a mismatch drops to the
                    // error branch just like a non-zero status.
                    if(Arrays.equals(cloudEncodedDevRandTemp, encodeXorAppRandAndDevRand)) {
                        sndAppRandCallback = (SendPublicKeyCallback) getAndRemoveCallback(deviceId, command.getMsgId());
                        if(sndAppRandCallback != null) {
                            // The app's answer is devRand encrypted under the same appExKey, sent
                            // as the third step.
                            byte[] encodeAesEcb = SecurityManager.getInstance().encodeAesEcb(devRand, appExKey);
                            sendEncodeDevRand(deviceId, encodeAesEcb, sndAppRandCallback);
                        }
                        return true;
                    }
                }
                sndAppRandCallback = (SendPublicKeyCallback) getAndRemoveCallback(deviceId, command.getMsgId());
                if(sndAppRandCallback != null) {
                    sndAppRandCallback.onError(new DoorLockException(1006));
                }
            }
            // Final reply of the exchange. On status 0 the session key is appExKey XOR
            // SHA(devRand) over 32 bytes, so both inputs must be at least 32 bytes long.
            if(encodedDevRandType == parameter[0]) {
                if(parameter[1] == 0x00) {
                    BleLog.i("DOOR", "---> 秘钥协商成功完成！");
                    byte[] appExKey = SecurityManager.getInstance().getAppExKey(deviceId);
                    byte[] devRand = SecurityManager.getInstance().getDevRand(deviceId);
                    byte[] encodevRand = SecurityManager.getInstance().encodeSHA(devRand);
                    byte[] securityKey = SecurityManager.getInstance().xor(appExKey, encodevRand, 32);
                    SecurityManager.getInstance().setSecurityKey(deviceId, securityKey);
                    // securityStatus is set to 0 by sendPublicKey and reaches 1 only here, after
                    // all three replies have succeeded.
                    device.securityStatus = 1;
                    sendPublicKeyCallback = (SendPublicKeyCallback) getAndRemoveCallback(deviceId, command.getMsgId());
                    if(sendPublicKeyCallback != null ) {
                        sendPublicKeyCallback.onSuccess();
                    }
                    return true;
                }
                sendPublicKeyCallback = (SendPublicKeyCallback) getAndRemoveCallback(deviceId, command.getMsgId());
                if(sendPublicKeyCallback != null) {
                    sendPublicKeyCallback.onError(new DoorLockException(1006));
                }
            }

            // Home-id compare reply: the callback is removed whatever the status, and status 0 is
            // success, 2 gives 1009, and anything else gives 1001.
            if(homeIdCompareType == parameter[0]) {
                SendHomeIdCompareCallback sendHomeIdCompareCallback = (SendHomeIdCompareCallback) getAndRemoveCallback(deviceId, command.getMsgId());
                if(sendHomeIdCompareCallback != null) {
                    if(parameter[1] == 0x00) {
                        // success
                        sendHomeIdCompareCallback.onSuccess();
                    } else if(parameter[1] == 0x02) {
                        // 门锁已被其他用户设置
                        sendHomeIdCompareCallback.onError(new DoorLockException(1009));
                    } else {
                        sendHomeIdCompareCallback.onError(new DoorLockException(1001));
                    }
                }
            }
            // Admin-auth reply: status 0 is success; 1, 2 and 3 map to 1024, 1012 and 1011; any
            // other status, e.g. 4, maps to 1001.
            if(adminAuthType == parameter[0]) {
                SendAdminAuthCallback sendAdminAuthCallback = (SendAdminAuthCallback) getAndRemoveCallback(deviceId, command.getMsgId());
                if(sendAdminAuthCallback != null) {
                    if(parameter[1] == 0x00) {
                        // success
                        sendAdminAuthCallback.onSuccess();
                    } else if(parameter[1] == 0x02) {
                        sendAdminAuthCallback.onError(new DoorLockException(1012));
                    } else if(parameter[1] == 0x03) {
                        // 没有网关认证标志
                        sendAdminAuthCallback.onError(new DoorLockException(1011));
                    } else if(parameter[1] == 0x01) {
                        sendAdminAuthCallback.onError(new DoorLockException(1024));
                    } else {
                        sendAdminAuthCallback.onError(new DoorLockException(1001));
                    }
                }
            }
            // Set-home-id reply: status 0 reports success and any non-zero status reports error
            // 1001; either way the callback is removed.
            if(setHomeIdType == parameter[0]) {
                if(parameter[1] == 0x00) {
                    // success
                    DoorLockSetHomeIdCallback setHomeIdCallback = (DoorLockSetHomeIdCallback) getAndRemoveCallback(deviceId, command.getMsgId());
                    if (setHomeIdCallback != null) {
                        setHomeIdCallback.onSuccess();
                    }
                    return true;
                }
                DoorLockSetHomeIdCallback setHomeIdCallback = (DoorLockSetHomeIdCallback) getAndRemoveCallback(deviceId, command.getMsgId());
                if (setHomeIdCallback != null) {
                    setHomeIdCallback.onError(new DoorLockException(1001));
                }

            }
            // Every type-6 reply is reported as handled here, including unknown tags and replies
            // whose callback was already gone.
            return true;
        }
        return false;
    }

    /**
     * Starts admin authentication with a parameter holding only the tag byte, and returns the
     * message id that the reply will carry back.
     */
    public byte sendAdminAuth(final String deviceId, final SendAdminAuthCallback callback) {
        final byte msgId = Message.getNextMessageId(deviceId);
        Command command = new Command();
        command.setCommandType((byte) 6);
        command.setMsgId(msgId);
        byte[] adminAuth = new byte[] { adminAuthType};
        command.setParameter(adminAuth);
        sendData(deviceId, command.assembleMessage(),
                new TransportService.PackageSendCallback() {
                    @Override
                    public void onSuccess() {
                        BleLog.i("--->发送验证管理员成功");
                        // The callback is registered only after the packet left, with a 60000 ms
                        // delay, so a send failure never leaves a stale entry.
                        postAdminAuthCallback(deviceId, msgId, callback, 60*1000);
                    }

                    @Override
                    public void onError(int errorCode) {
                        BleLog.e("--->发送验证管理员超时");
                        // A transport failure goes straight to the caller with the transport's own
                        // error code, and no callback is registered for this message id.
                        callback.onError(new DoorLockException(errorCode));
                    }
                });
        return msgId;
    }


    /**
     * Step two of key agreement, started from the public-key reply with the caller's original
     * callback.
     */
    public byte sendAppRand(final String deviceId, final SendPublicKeyCallback callback) {
        final byte msgId = Message.getNextMessageId(deviceId);
        Command command = new Command();
        command.setCommandType((byte) 6);
        command.setMsgId(msgId);

        // Layout of the 19 bytes: [0] tag 0x01, [1..16] the app's 16 random bytes, [17..18] the
        // lock's key id taken from the public-key reply.
        byte[] param = new byte[1+16+2];
        param[0] = appRandType;

        // A fresh appRand is created for each exchange and must exist before it is copied below;
        // the random-number reply later checks the lock's proof against this same value.
        SecurityManager.getInstance().createAppRand(deviceId);

        System.arraycopy(SecurityManager.getInstance().getAppRand(deviceId), 0, param, 1, 16);
        byte[] exKeyId = SecurityManager.getInstance().getDevExKeyId(deviceId);
        System.arraycopy(exKeyId, 0, param, 17, 2);

        command.setParameter(param);
        sendData(deviceId, command.assembleMessage(),
                new TransportService.PackageSendCallback() {
                    @Override
                    public void onSuccess() {
                        BleLog.i("DOOR", "sendAppRand--->发送随机数成功");
                        postAppRandCallback(deviceId,msgId, callback);
                    }

                    @Override
                    public void onError(int errorCode) {
                        BleLog.e("DOOR", "sendAppRand--->发送随机数超时");
                        callback.onError(new DoorLockException(errorCode));
                    }
                });
        return msgId;
    }

    /**
     * Step three of key agreement: sends devRand encrypted under appExKey, whose first 16 bytes
     * are copied, together with the lock's key id, in the same 19-byte layout as sendAppRand.
     */
    public byte sendEncodeDevRand(final String deviceId, final byte[] encodeAesEcb, final SendPublicKeyCallback callback) {
        final byte msgId = Message.getNextMessageId(deviceId);
        Command command = new Command();
        command.setCommandType((byte) 6);
        command.setMsgId(msgId);
        byte[] param = new byte[1+16+2];
        param[0] = encodedDevRandType;
        System.arraycopy(encodeAesEcb, 0, param, 1, 16);
        byte[] exKeyId = SecurityManager.getInstance().getDevExKeyId(deviceId);
        System.arraycopy(exKeyId, 0, param, 17, 2);

        command.setParameter(param);
        sendData(deviceId, command.assembleMessage(),
                new TransportService.PackageSendCallback() {
                    @Override
                    public void onSuccess() {
                        BleLog.i("--->发送加密随机数成功");
                        postEncodedDevRandCallback(deviceId,msgId, callback);
                    }

                    @Override
                    public void onError(int errorCode) {
                        BleLog.e("--->发送加密随机数超时");
                        callback.onError(new DoorLockException(errorCode));
                    }
                });
        return msgId;
    }

    /**
     * Asks the lock to compare a home id. The parameter is [tag 0x03, length, ASCII bytes], with
     * the array sized from the string's character count.
     */
    public byte sendHomeIdCompare(final String deviceId, String homeId, final SendHomeIdCompareCallback callback) {
        final byte msgId = Message.getNextMessageId(deviceId);
        Command command = new Command();
        command.setCommandType((byte) 6);
        command.setMsgId(msgId);
        int length = homeId.length();
        byte[] param = new byte[2 + length];
        param[0] = homeIdCompareType;
        // The length is stored in one byte, so it wraps for strings over 255 characters; e.g. 300
        // is sent as 44.
        param[1] = (byte) length;
        byte[] homeIdByte = null;
        try {
            homeIdByte = homeId.getBytes("US-ASCII");
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.arraycopy(homeIdByte, 0, param, 2, homeIdByte.length);

        command.setParameter(param);
        sendData(deviceId, command.assembleMessage(),
                new TransportService.PackageSendCallback() {
                    @Override
                    public void onSuccess() {
                        BleLog.i("DOOR", "sendHomeIdCompare--->发送比较HomeId成功");
                        postHomeIdCompareCallback(deviceId, msgId, callback);
                    }

                    @Override
                    public void onError(int errorCode) {
                        BleLog.e("DOOR", "sendHomeIdCompare--->发送比较HomeId超时");
                        callback.onError(new DoorLockException(errorCode));
                    }
                });
        return msgId;
    }

    //设置HomeId
    public byte setHomeId(final String deviceId, String homeId, final DoorLockSetHomeIdCallback callback) {
        // Sends a home id to be stored on the lock, laid out as [tag 0x04, byte count, ASCII
        // bytes]; e.g. "H12" becomes 0x04, 3, 'H', '1', '2'.
        final byte msgId = Message.getNextMessageId(deviceId);
        Command command = new Command();
        command.setCommandType((byte) 6);
        command.setMsgId(msgId);
        byte[] homeIdByte = null;
        try {
            homeIdByte = homeId.getBytes("US-ASCII");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Here the array is sized from the encoded byte count instead of the character count.
        int length = homeIdByte.length;
        byte[] param = new byte[2 + length];
        param[0] = setHomeIdType;
        param[1] = (byte) length;
        System.arraycopy(homeIdByte, 0, param, 2, homeIdByte.length);

        command.setParameter(param);
        sendData(deviceId, command.assembleMessage(),
                new TransportService.PackageSendCallback() {
                    @Override
                    public void onSuccess() {
                        BleLog.i("--->发送设置HomeId成功");
                        postSetHomeIdCallback(deviceId, msgId, callback);
                    }

                    @Override
                    public void onError(int errorCode) {
                        BleLog.e("--->发送设置HomeId超时");
                        callback.onError(new DoorLockException(errorCode));
                    }
                });
        return msgId;
    }

    /**
     * Step one of key agreement; the callback passed in is carried through all three steps and
     * ends in onSuccess or onError.
     */
    public byte sendPublicKey(final String deviceId, final SendPublicKeyCallback callback) {
        DoorLockDevice device = DoorLockManager.getInstance().getDoorLockDevice(deviceId);
        // securityStatus is reset to 0 before anything is sent, so it stays 0 until the final
        // reply of this exchange sets it to 1.
        device.securityStatus = 0;
        final byte msgId = Message.getNextMessageId(deviceId);
        Command command = new Command();
        command.setCommandType((byte) 6);
        command.setMsgId(msgId);
        // The local public key comes from SecurityManager for this device and is sent whole after
        // the tag byte; the parameter is 1 + key length bytes.
        byte[] publicKey = SecurityManager.getInstance().getPublicKeyByte(deviceId);
        BleLog.i("---> public key size:"+publicKey.length+" value:"+HexUtil.formatHexString(publicKey));
        byte[] param = new byte[1+publicKey.length];
        param[0] = publicKeyType;
        System.arraycopy(publicKey, 0, param, 1, publicKey.length);
        command.setParameter(param);
        sendData(deviceId, command.assembleMessage(),
                new TransportService.PackageSendCallback() {
                    @Override
                    public void onSuccess() {
                        BleLog.i("DOOR", "sendPublicKey--->发送public key成功");
                        // putCallback registers the callback under this msgId so that the
                        // public-key reply can find it and start sendAppRand.
                        putCallback(deviceId,msgId, callback);
                    }

                    @Override
                    public void onError(int errorCode) {
                        BleLog.e("DOOR", "sendPublicKey--->发送public key超时");
                        callback.onError(new DoorLockException(errorCode));
                    }
                });
        return msgId;
    }
}
