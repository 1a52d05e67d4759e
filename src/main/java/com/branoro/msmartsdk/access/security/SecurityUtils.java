/*
 * Static helpers that forward to the shared EncodeAndDecodeUtils instance for AES encryption and
 * decryption, SHA hashing and salted password hashing. The AES helpers print any exception's stack
 * trace and return null instead of throwing, so callers must check for null. The hashing helpers
 * let exceptions propagate.
 */
package com.branoro.msmartsdk.access.security;

import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;

import java.util.Locale;

public class SecurityUtils {

    public static final EncodeAndDecodeUtils encodeDecodeUtils = EncodeAndDecodeUtils.getInstance();

    public static String decodeAES128(String key,
                                      String content) {
        try {
            return encodeDecodeUtils.decodeAES(key, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encodeAES128(String key,
                                      String content) {
        try {
            return encodeDecodeUtils.encodeAES(key, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encodeAES128Ex(String key,
                                        String content) {
        try {
            // The raw key is not used directly: it is hashed and lowercased, and that lowercase
            // digest string becomes the AES key. The ciphertext string is lowercased as well.
            String pwd = encodeDecodeUtils.encodeSHA(key);
            pwd = pwd.toLowerCase(Locale.getDefault());

            pwd = encodeDecodeUtils.encodeAES(pwd, content);
            pwd = pwd.toLowerCase(Locale.getDefault());

            return pwd;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encodePasswordAfterSHA256(String loginAccount,
                                                   String inputPassword,
                                                   String loginRandom) {
        return encodeDecodeUtils.eshaWithoutEncode(loginAccount, inputPassword, loginRandom);
    }

    public static String encodeSHA256(String content) {
        // Lowercasing gives the digest the same form that encodeAES128Ex uses as its derived key.
        return encodeDecodeUtils.encodeSHA(content).toLowerCase(Locale.getDefault());
    }

    public static String encodeSHA256Ex(String content,
                                        String key,
                                        String random) {
        return EncodeAndDecodeUtils.getInstance().esha(content, key, random);
    }
}
