/*
 * Derives an AES key from a device serial and uses it to encrypt outgoing MQTT payloads and
 * decrypt incoming ones through EncodeAndDecodeUtils. updateKey must run with a non-empty serial
 * before encrypt or decrypt, because both pass encryptKey as is. Incoming text that contains "arg"
 * is treated as a JSON envelope whose arg field holds the ciphertext. Any other incoming text is
 * decrypted whole.
 */
package com.branoro.iot.sdk.mqtt;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.iot.sdk.common.utils.Logger2;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MqttCrypto {


    public static final String TAG = "b";
    /**
     * Stays null until updateKey receives a non-empty serial, and after that is replaced each time
     * updateKey succeeds.
     */
    public String encryptKey;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    public volatile static MqttCrypto instance = null;

    public static MqttCrypto getInstance() {
        if (instance == null) {
            synchronized (MqttCrypto.class) {
                if (instance == null) {
                    instance = new MqttCrypto();
                }
            }
        }
        return instance;
    }


    /**
     * 由字符串生成密钥
     *
     * @param key 用于生成密钥的字符串
     * @return String
     */
    private String deriveKey(String key) {
        // Keeps the first 16 characters of the MD5 encoding and uppercases them, so the key is
        // always 16 characters long whatever the input length.
        return EncodeAndDecodeUtils.getInstance().encodeMD5(key).substring(0, 16).toUpperCase();
    }

    /**
     * 加密
     *
     * @param content 加密明文
     * @return 密文
     */
    public String encrypt(String content) {
        final String encryptArg = EncodeAndDecodeUtils.getInstance().encodeAES(content, encryptKey);
        Logger2.info(TAG,"content = " + content);
        Logger2.info(TAG,"encryptArg = " + encryptArg);
        return encryptArg;
    }

    /**
     * 解密
     *
     * @param msg 访问密文
     * @return String
     */
    public String decrypt(byte[] msg) {
        return decryptMessage(msg, true);
    }

    /**
     * With isNeedDecrypt false, the payload bytes come back as text, decoded with the platform
     * charset and otherwise unchanged.
     */
    public String decryptMessage(byte[] msg, boolean isNeedDecrypt) {
        String msgStr = new String(msg);
        String resultContent = msgStr;
        if (isNeedDecrypt) {
            // Any payload containing the text "arg" goes down the JSON path; only payloads without
            // it are decrypted as a whole string.
            if (msgStr.contains("arg")) {
                try {
                    JSONObject resultObj = new JSONObject(msgStr);
                    JSONObject json = new JSONObject(msgStr);
                    String encryptValue = json.getString("arg");
                    String decodeContent = EncodeAndDecodeUtils.getInstance().decodeAES(encryptValue, encryptKey);
                    Logger2.info(TAG,"encryptValue = " + encryptValue);
                    Logger2.info(TAG,"decodeContent = " + decodeContent);
                    // An empty decryption result makes arg an object holding resultCode 1000,
                    // while other envelope fields are kept, so callers read a failure code instead
                    // of getting an exception.
                    if (TextUtils.isEmpty(decodeContent)) {
                        Logger2.info(TAG,"MQTT通讯解密失败");
                        JSONObject falsePWDObj = new JSONObject();
                        falsePWDObj.put("resultCode", 1000);
                        resultObj.put("arg", falsePWDObj);
                        return resultObj.toString();
                    }
                    JSONObject argObj = new JSONObject(decodeContent);
                    // Rebuilds the envelope: arg becomes the decrypted JSON object, and every
                    // other key is copied back through getString.
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (TextUtils.equals("arg", key)) {
                            resultObj.put(key, argObj);
                        } else {
                            resultObj.put(key, json.getString(key));
                        }
                    }
                    resultContent = resultObj.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultContent = null;
                }
            } else {
                resultContent = EncodeAndDecodeUtils.getInstance().decodeAES(msgStr, encryptKey);
            }
            Logger2.info(TAG,"resultContent = " + resultContent);
        }
        return resultContent;
    }

    /**
     * 通过sn更新秘钥
     *
     * @param sn 序列号
     */
    public void updateKey(String sn) {
        // An empty serial keeps whatever key was derived before.
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        final StringBuilder password = new StringBuilder();
        password.append("RHcbEfk").append(sn);
        // The key is computed from a fixed prefix followed by the serial, so the same serial
        // always yields the same key.
        encryptKey = deriveKey(password.toString());
    }


    public boolean isKeyEmpty() {
        return TextUtils.isEmpty(encryptKey);
    }

}
