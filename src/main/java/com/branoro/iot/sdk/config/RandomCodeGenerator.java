package com.branoro.iot.sdk.config;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The random code a configuration hands to the device and later looks for: 16 values (0..255) from
 * the MD5 of the router's BSSID (lower case) and password, so the same router gives the same code.
 */
public class RandomCodeGenerator {

    private static final RandomCodeGenerator INSTANCE = new RandomCodeGenerator();

    public static RandomCodeGenerator getInstance() {
        return INSTANCE;
    }

    public int[] generate(String bssid, String password) {
        String seed = (bssid == null ? "" : bssid.toLowerCase()) + (password == null ? "" : password);
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        int[] code = new int[digest.length];
        for (int i = 0; i < digest.length; i++) {
            code[i] = digest[i] & 0xFF;
        }
        return code;
    }
}
