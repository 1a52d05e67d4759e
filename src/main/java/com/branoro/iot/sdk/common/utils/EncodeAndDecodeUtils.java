package com.branoro.iot.sdk.common.utils;

import com.branoro.iot.sdk.local.codec.HexUtils2;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto of the gateway's MQTT messages: MD5 as hex, AES-128/ECB/PKCS5 with the key's UTF-8 bytes
 * (16), cipher text as hex. decodeAES answers null when the text does not decrypt with the key.
 */
public class EncodeAndDecodeUtils {

    private static final EncodeAndDecodeUtils INSTANCE = new EncodeAndDecodeUtils();

    public static EncodeAndDecodeUtils getInstance() {
        return INSTANCE;
    }

    public String encodeMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexUtils2.bytesToHex(digest);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String encodeAES(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return HexUtils2.bytesToHex(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Cannot encrypt with this key", e);
        }
    }

    public String decodeAES(String hex, String key) {
        byte[] data = HexUtils2.hexToBytes(hex);
        if (data == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
