/*
 * Generates and records the random codes handed to devices during network configuration.
 * getRandomCode builds 16 values: two secure random bytes, then the first fourteen bytes of an MD5
 * digest over six MAC bytes derived from appSn followed by the UTF-8 user id. Each code returned
 * for non-null inputs is stored with its issue time in a shared static map, which isNeedToRefresh
 * checks against a 120-second lifetime. Other methods convert codes to bytes or hex text, or build
 * a separate 16-character code from a fixed character set.
 */
package com.branoro.msmartsdk.business.internal.config;

import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * @desc: 设备配网码管理类
 */
public class DeviceRandomCodeManager {

    public static final String LOG_TAG = "DeviceRandomCodeManager";

    public static DeviceRandomCodeManager instance;
    // 设备码有效时长
    public static final int RANDOM_CODE_EXPIRE_MS = 120 * 1000;
    // 保存设备配网码，每次下发都会检查保存在表里，重复则重新生成
    public static Map<int[], Long> issuedCodeTimes = new HashMap<>();


    public static DeviceRandomCodeManager getInstance() {
        if (instance == null) {
            synchronized (DeviceRandomCodeManager.class) {
                instance = new DeviceRandomCodeManager();
            }
        }
        return instance;
    }

    /**
     * 将随机数数组转换为16进制字符串
     */
    public String convertRandomArrayToString(int[] code) {
        // A null code gives "" rather than throwing.
        if (code == null) {
            return "";
        }

        StringBuilder codeStr = new StringBuilder();
        for (int item : code) {
            // Values produced by getRandomCode lie in 0..255, so each one becomes exactly two
            // lowercase hex digits. For example {5, 171} gives "05ab".
            if (item < 0x10) {
                codeStr.append("0" + Integer.toHexString(item));
            } else {
                codeStr.append(Integer.toHexString(item));
            }
        }
        return codeStr.toString();
    }

    /**
     * 生成16位长度的随机密码
     */
    public int[] getRandomCode(String appSn, String userId) throws RuntimeException {
        // The code starts zero-filled. If either input is null, this all-zero array is returned
        // unchanged and is not recorded in issuedCodeTimes.
        int[] randomCode = new int[16];
        if (appSn == null || userId == null) {
            return randomCode;
        }
        // MAC to byte array
        byte[] macByte = Util.getMacBytes(appSn);
        // user id bytes
        byte[] useridByte = new byte[0];
        // If UTF-8 were unavailable, the user id part would stay empty and the digest would cover
        // only the six MAC bytes.
        try {
            useridByte = userId.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(LOG_TAG, "create random code failed : " + e.getMessage());
        }
        // stitching mac byte and user id byte
        byte[] newSourceByte = new byte[6 + useridByte.length];

        // This reads exactly the first six bytes of macByte; a shorter array makes arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(macByte, 0, newSourceByte, 0, 6);
        System.arraycopy(useridByte, 0, newSourceByte, 6, useridByte.length);
        LogUtils.i(LOG_TAG, "newSource: " + Util.bytesToSpaceHexString(newSourceByte));

        // Only md5Array[0] through md5Array[13] are read, landing at positions 2 through 15, so
        // the digest must be at least 14 bytes long.
        byte[] md5Array = EncodeAndDecodeUtils.getInstance().encodeMD5(newSourceByte);
        LogUtils.i(LOG_TAG, "md5Array: " + Util.bytesToSpaceHexString(md5Array));
        // 2 bytes random number
        Random random = new SecureRandom();
        byte[] numberByte = new byte[2];
        random.nextBytes(numberByte);

        // Signed bytes are widened through toUnsigned: a random byte of -1 becomes 255 at position
        // 0, and md5Array[0] becomes position 2.
        for (int i = 0; i < randomCode.length; i++) {
            if (i < 2) {
                // front two bytes contain the random value
                randomCode[i] = toUnsigned(numberByte[i]);
            } else {
                randomCode[i] = toUnsigned(md5Array[i - 2]);
            }
        }

        if (issuedCodeTimes.containsKey(randomCode)) {
            // checks whether the device code is expired
            long lastIssuedTime = issuedCodeTimes.get(randomCode);
            if (System.currentTimeMillis() - lastIssuedTime > RANDOM_CODE_EXPIRE_MS) {
                // expired code
                issuedCodeTimes.remove(randomCode);
                issuedCodeTimes.put(randomCode, System.currentTimeMillis());
            } else {
                LogUtils.w(LOG_TAG, "repeat:" + 0);
                // not expired : regenerate a code
                return getRandomCode(appSn, userId);
            }
        } else {
            // put into mapping table
            issuedCodeTimes.put(randomCode, System.currentTimeMillis());
        }
        LogUtils.i(LOG_TAG, "put into mapping table : random array = " + Util.intArrayToHexString(randomCode));
        return randomCode;
    }

    /**
     * 生成16位长度的随机密码
     */
    public byte[] getRandomCodeByte(String appSn, String userId) throws RuntimeException {
        // Each value in 0..255 is narrowed back to a signed byte with the same bit pattern, for
        // example 200 becomes -56. Null inputs therefore give 16 zero bytes.
        int[] intArrays = getRandomCode(appSn, userId);
        int intSize = intArrays.length;
        byte[] bytes = new byte[intSize];
        for (int i = 0; i < intSize; i++) {
            bytes[i] = (byte) intArrays[i];
        }
        return bytes;
    }

    /**
     * 生成16长度的随机配网码
     */
    public byte[] initRandomCode() {
        // This code is independent of getRandomCode: it is not derived from the MAC or user id and
        // is never stored in issuedCodeTimes.
        byte[] codeArray = new byte[16];
        Random random = new SecureRandom();
        String str = "012456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < codeArray.length; i++) {
            // Each character is picked from str with a SecureRandom index in 0..60, so every byte
            // is an ASCII letter or digit taken from that string.
            int number = random.nextInt(61);
            char charAtNum = str.charAt(number);
            codeArray[i] = (byte) charAtNum;
        }
        return codeArray;
    }

    /**
     * 是否需要更新设备码，不能长期保存设备码（120秒超时）
     */
    public boolean isNeedToRefresh(int[] randomCode) {
        // A null code needs a refresh, and a code absent from the map is treated as still valid. A
        // stored code needs a refresh only when its age is strictly over 120000 ms: issued 130 s
        // ago it returns true, and at exactly 120000 ms it returns false.
        return (randomCode == null) || (randomCode != null &&
                issuedCodeTimes.containsKey(randomCode) &&
                System.currentTimeMillis() - issuedCodeTimes.get(randomCode) > RANDOM_CODE_EXPIRE_MS);
    }


    /**
     * 将随机数转换为字符串
     */
    public String convertRandomArrayToString(byte[] code) {
        // This byte overload applies the same zero-padded, two-digit hex formatting as the int[]
        // version.
        if (code == null) {
            return "";
        }
        StringBuilder codeStr = new StringBuilder();
        for (byte item : code) {
            if (item < 0x10) {
                codeStr.append("0" + Integer.toHexString(item));
            } else {
                codeStr.append(Integer.toHexString(item));
            }
        }
        return codeStr.toString();
    }

    /**
     * byte --> uint8
     */
    private int toUnsigned(byte b) {
        // Adding 256 moves -128..-1 to 128..255, for example -56 becomes 200, while 0..127 stays
        // as it is.
        int radix = ((int) b);
        if (radix < 0) {
            // map negative values into 0..255
            radix = radix + 256;
        }
        return radix;
    }

}
