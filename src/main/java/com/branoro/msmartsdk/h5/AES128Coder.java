package com.branoro.msmartsdk.h5;

import com.branoro.msmartsdk.common.utils.Util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES128Coder {
    //AES是加密方式 ECB是工作模式 PKCS5Padding是填充模式
    public static final String ALGORITHM = "AES";
    public static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * 解密
     *
     * @param input 需要解密的十六进制字符串
     * @param key   解密密钥字符串
     * @return 解密后的字符串
     */
    public static String decode(String input, String key) {
        try {
            byte[] hextByteArray = Util.hexStringToBytes(input);
            byte[] aes128BodyBytes = decode(hextByteArray, key.getBytes());
            return new String(aes128BodyBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加密
     *
     * @param input 需要加密的字符串
     * @param key   加密密钥字符串
     * @return 加密后的大写十六进制字符串
     */
    public static String encode(String input, String key) {
        try {
            byte[] encryptedData = encode(input.getBytes("utf-8"), key.getBytes());
            return Util.bytesToUcHexString(encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加密
     *
     * @param input 需要加密的输入字节数组
     * @param key   加密密钥字节数组
     * @return 加密后的字节数组
     */
    public static byte[] encode(byte[] input, byte[] key) {
        try {
            // 还原密钥并创建Key对象
            Key k = new SecretKeySpec(key, ALGORITHM);
            // 实例化Cipher对象，它用于完成实际的加密操作
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // 用密钥初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, k);
            // 执行加密操作
            return cipher.doFinal(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解密
     *
     * @param input 需要解密的输入字节数组
     * @param key   解密密钥字节数组
     * @return 解密后的字节数组
     */
    public static byte[] decode(byte[] input, byte[] key) {
        try {
            // 还原密钥并创建Key对象
            Key k = new SecretKeySpec(key, ALGORITHM);
            // 实例化Cipher对象，它用于完成实际的解密操作
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, k);
            // 执行解密操作
            return cipher.doFinal(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
