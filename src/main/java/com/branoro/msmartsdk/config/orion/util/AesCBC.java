/*
 * Wraps AES in CBC mode for strings, and produces and accepts Base64 text made with Android's
 * Base64.DEFAULT flags. The instance encrypt pads the plaintext bytes with zeros to a multiple of
 * 16 and encrypts with NoPadding under an all-zero IV. The static decrypt(String, String) reverses
 * it with the same mode and zero IV. The instance decrypt(input, charset, key, offset) is a
 * separate PKCS5-padded path whose IV comes from the offset argument. A lazily created shared
 * instance is reached through getInstance, and no field holds per-call state.
 */
package com.branoro.msmartsdk.config.orion.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCBC {
    public static AesCBC instance;
    /**
     * Key passed by main; its byte length must be 16, 24 or 32, or Cipher.init rejects it as an
     * AES key.
     */
    public static String KEY = "~linkplayble@#==";
    public static String DEFAULT_VALUE = "";

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static AesCBC getInstance() {
        if (instance == null) {
            instance = new AesCBC();
        }
        return instance;
    }

    /**
     * Demo entry point that encrypts a sample string with KEY and prints the ciphertext and how
     * many milliseconds encryption took.
     */
    public static void main(String[] args) throws Exception {
        String data = "wiimu" + "123456";// 明文

        System.out.println(data);
        long start = System.currentTimeMillis();
        String result = AesCBC.getInstance().encrypt(data, "utf-8", KEY, DEFAULT_VALUE);
        System.out.println("加密后的字串是：" + result);// 密文

        long end = System.currentTimeMillis();
        System.out.println("加密耗时：" + (end - start) + "毫秒");

        System.currentTimeMillis();
    }

    /**
     * Base64-decodes the input and decrypts it with AES/CBC/PKCS5Padding. The key is the ASCII
     * bytes of encKey and the IV is encOffset's bytes in the platform charset, which must come to
     * exactly 16. Any failure returns null instead of throwing, including a bad key or IV length,
     * invalid Base64, wrong padding or an unknown charset.
     */
    public String decrypt(String input, String charset, String encKey, String encOffset) throws Exception {
        try {
            byte[] encodeKey = encKey.getBytes("ASCII");
            SecretKeySpec key = new SecretKeySpec(encodeKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(encOffset.getBytes()));
            byte[] data = cipher.doFinal(Base64.decode(input, Base64.DEFAULT));
            return new String(data, charset);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * AES_cbc_128_加密
     *
     * @param content 需要加密的内容
     * @param keyStr  加密密钥
     * @param iv      偏移量（未使用，固定为全0）
     * @return 加密后的Base64编码
     */
    public String encrypt(String content, String encode, String keyStr, String iv) throws Exception {
        //原文
        byte[] cntbyte = content.getBytes();

        //原文 长度
        int cnt_len = cntbyte.length;

        // 填充后的 原文长度
        int cnt_len_pad16 = 0;

        //补齐到16的倍数，已是16倍数时仍多补16位
        cnt_len_pad16 = cnt_len + (16 - (cnt_len % 16));
        //待加密 原文，用00填充
        byte[] cnt_pad16 = new byte[cnt_len_pad16];
        // Bytes after the copied content stay zero, so a 5-byte input becomes 16 bytes with 11
        // trailing zeros, and a 16-byte input becomes 32 bytes with 16 zeros.
        System.arraycopy(cntbyte, 0, cnt_pad16, 0, cnt_len);

        //加密方式： AES128(CBC/NoPadding) + Base64
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

        //密钥
        byte[] encode_byte = keyStr.getBytes();
        // Both content and key are turned into bytes with the platform default charset, since
        // getBytes() is called without one.
        SecretKeySpec keyspec = new SecretKeySpec(encode_byte, "AES");

        IvParameterSpec ivspec = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});

        //初始化加密体
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

        //加密
        byte[] resultbyte = cipher.doFinal(cnt_pad16);

        //将加密后的内容转成16进制编码
        HexUtil.byte2HexStr(resultbyte);

        //将加密后的数据做base64编码
        String result2 = Base64.encodeToString(resultbyte, Base64.DEFAULT);

        // Base64.DEFAULT inserts line breaks, including a trailing newline, which is why
        // ConfigUtil.getBleConnCmd strips "\n" from this result.
        return result2;
    }

    /**
     * Reverses encrypt: it Base64-decodes the input, decrypts with NoPadding under a zero IV of
     * one block (16 bytes) and decodes the result as UTF-8. The zero padding added by encrypt
     * stays in the returned string as trailing NUL characters. If the decoded length is not a
     * multiple of 16, doFinal throws; the exception is logged and null is returned.
     */
    public static String decrypt(String sSrc, String sKey) {
        try {
            byte[] crypted = Base64.decode(sSrc.getBytes(), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sKey.getBytes(), "AES"),
                    new IvParameterSpec(new byte[cipher.getBlockSize()]));
            byte[] output = cipher.doFinal(crypted);
            return new String(output, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
