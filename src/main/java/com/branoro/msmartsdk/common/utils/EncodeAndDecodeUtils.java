package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.access.SDKContext;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's crypto on javax.crypto: MD5 and SHA-256 digests, AES-128 (ECB, PKCS5 padding) with the
 * cipher text as lowercase hex.
 * <ul>
 * <li>encodeAES/decodeAES: the key string's UTF-8 bytes are the AES key (cut or zero-padded to 16).</li>
 * <li>eaesWithKey/daesWithKey: the key is the MD5 digest of the key string (used with the app key).</li>
 * <li>eaes32WithoutKey/daes32WithoutKey/emd5WithoutKey: the LAN frame body and signature; their key
 * is the MD5 digest of the app key in {@link SDKContext}, so app and appliance share it through the
 * SDK's settings.</li>
 * </ul>
 * String methods give null when the input cannot be decrypted.
 */
public class EncodeAndDecodeUtils {

    private static final String TAG = "EncodeAndDecodeUtils";
    private static final EncodeAndDecodeUtils INSTANCE = new EncodeAndDecodeUtils();

    public static EncodeAndDecodeUtils getInstance() {
        return INSTANCE;
    }

    // ---------- digests ----------

    public String encodeMD5(String content) {
        if (content == null) {
            return null;
        }
        return toHex(digest("MD5", content.getBytes(StandardCharsets.UTF_8)));
    }

    public byte[] encodeMD5(byte[] content) {
        return digest("MD5", content);
    }

    public String encodeSHA(String content) {
        if (content == null) {
            return null;
        }
        return toHex(digest("SHA-256", content.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * SHA-256 of content, key and random joined, as hex (a password salted with the log-in id and
     * app key).
     */
    public String esha(String content, String key, String random) {
        return encodeSHA(nn(content) + nn(key) + nn(random));
    }

    /**
     * SHA-256 of the account, the SHA-256 of the password and the random, as hex.
     */
    public String eshaWithoutEncode(String loginAccount, String password, String random) {
        return encodeSHA(nn(loginAccount) + encodeSHA(nn(password)) + nn(random));
    }

    // ---------- AES with a plain key ----------

    public String encodeAES(String content, String key) {
        if (content == null || key == null) {
            return null;
        }
        try {
            return toHex(aes(Cipher.ENCRYPT_MODE, rawKey(key), content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogUtils.e(TAG, "encodeAES failed: " + e);
            return null;
        }
    }

    public String decodeAES(String content, String key) {
        if (content == null || key == null) {
            return null;
        }
        try {
            return new String(aes(Cipher.DECRYPT_MODE, rawKey(key), fromHex(content.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.e(TAG, "decodeAES failed: " + e);
            return null;
        }
    }

    // ---------- AES with a digested key ----------

    public String eaesWithKey(String content, String key) {
        if (content == null || key == null) {
            return null;
        }
        try {
            return toHex(aes(Cipher.ENCRYPT_MODE, digest("MD5", key.getBytes(StandardCharsets.UTF_8)),
                    content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogUtils.e(TAG, "eaesWithKey failed: " + e);
            return null;
        }
    }

    public String daesWithKey(String content, String key) {
        if (content == null || key == null) {
            return null;
        }
        try {
            return new String(aes(Cipher.DECRYPT_MODE, digest("MD5", key.getBytes(StandardCharsets.UTF_8)),
                    fromHex(content.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.e(TAG, "daesWithKey failed: " + e);
            return null;
        }
    }

    /**
     * Encrypts with the app key of {@link SDKContext}.
     */
    public static String encodeAESByAppKey(String content) {
        return INSTANCE.eaesWithKey(content, SDKContext.getInstance().getAppKey());
    }

    /**
     * Decrypts a push message, whose key joins the push user id and the app key.
     */
    public String daesWithUserIdAndKey(String content, String userId, String key) {
        return daesWithKey(content, nn(userId) + nn(key));
    }

    // ---------- LAN frame ----------

    public byte[] eaes32WithoutKey(byte[] data) {
        try {
            return aes(Cipher.ENCRYPT_MODE, lanKey(), data);
        } catch (Exception e) {
            throw new IllegalArgumentException("eaes32WithoutKey failed", e);
        }
    }

    public byte[] daes32WithoutKey(byte[] data) {
        try {
            return aes(Cipher.DECRYPT_MODE, lanKey(), data);
        } catch (Exception e) {
            throw new IllegalArgumentException("daes32WithoutKey failed", e);
        }
    }

    /**
     * The frame signature: MD5 of the frame bytes followed by the LAN key.
     */
    public byte[] emd5WithoutKey(byte[] data) {
        byte[] key = lanKey();
        byte[] all = Arrays.copyOf(data, data.length + key.length);
        System.arraycopy(key, 0, all, data.length, key.length);
        return digest("MD5", all);
    }

    // ---------- helpers ----------

    private static byte[] lanKey() {
        return digest("MD5", nn(SDKContext.getInstance().getAppKey()).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] rawKey(String key) {
        return Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nn(String s) {
        return s == null ? "" : s;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex");
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
