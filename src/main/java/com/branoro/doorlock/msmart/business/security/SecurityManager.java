package com.branoro.doorlock.msmart.business.security;

import com.branoro.doorlock.clj.fastble.utils.BleLog;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key agreement and frame encryption of the door-lock link, per lock (keyed by MAC).
 * <p>
 * The app sends a fresh P-256 public key (64 bytes, X then Y); the lock answers with its own
 * public key and a 2-byte key id, and the ECDH secret of the two (32 bytes) is the exchange key.
 * Both sides then prove the key: the lock sends its random and AES(appRand xor devRand), the app
 * answers AES(devRand), all AES-ECB under the exchange key. The session key is the exchange key
 * xor SHA-256(devRand); every later frame is AES-ECB (PKCS#5 padded) under it.
 */
public class SecurityManager {

    private static final String CURVE = "secp256r1";
    private static final int COORDINATE_SIZE = 32;

    private static SecurityManager instance;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, KeyPair> keyPairs = new HashMap<>();
    private final Map<String, byte[]> appExKeys = new HashMap<>();
    private final Map<String, byte[]> devExKeyIds = new HashMap<>();
    private final Map<String, byte[]> appRands = new HashMap<>();
    private final Map<String, byte[]> devRands = new HashMap<>();
    private final Map<String, byte[]> securityKeys = new HashMap<>();

    public static synchronized SecurityManager getInstance() {
        if (instance == null) {
            instance = new SecurityManager();
        }
        return instance;
    }

    /**
     * Makes a new key pair for the lock (dropping the keys of an earlier agreement) and returns
     * its public key as X then Y, 32 bytes each.
     */
    public synchronized byte[] getPublicKeyByte(String deviceId) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec(CURVE), random);
            KeyPair keyPair = generator.generateKeyPair();
            keyPairs.put(deviceId, keyPair);
            appExKeys.remove(deviceId);
            securityKeys.remove(deviceId);
            ECPoint point = ((ECPublicKey) keyPair.getPublic()).getW();
            byte[] out = new byte[COORDINATE_SIZE * 2];
            putUnsigned(point.getAffineX(), out, 0);
            putUnsigned(point.getAffineY(), out, COORDINATE_SIZE);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException("EC key generation failed", e);
        }
    }

    /**
     * Takes the lock's public key (X then Y) and derives the exchange key; false when the key
     * is not a point of the curve or no key pair was made for this lock.
     */
    public synchronized boolean setPublicKeyAndExKeyId(String deviceId, byte[] devicePublicKey) {
        KeyPair keyPair = keyPairs.get(deviceId);
        if (keyPair == null || devicePublicKey == null || devicePublicKey.length != COORDINATE_SIZE * 2) {
            return false;
        }
        try {
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
            parameters.init(new ECGenParameterSpec(CURVE));
            ECParameterSpec spec = parameters.getParameterSpec(ECParameterSpec.class);
            byte[] x = new byte[COORDINATE_SIZE];
            byte[] y = new byte[COORDINATE_SIZE];
            System.arraycopy(devicePublicKey, 0, x, 0, COORDINATE_SIZE);
            System.arraycopy(devicePublicKey, COORDINATE_SIZE, y, 0, COORDINATE_SIZE);
            ECPoint point = new ECPoint(new BigInteger(1, x), new BigInteger(1, y));
            PublicKey peer = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, spec));
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(keyPair.getPrivate());
            agreement.doPhase(peer, true);
            appExKeys.put(deviceId, agreement.generateSecret());
            return true;
        } catch (Exception e) {
            BleLog.e("setPublicKeyAndExKeyId failed: " + e);
            return false;
        }
    }

    public synchronized byte[] getAppExKey(String deviceId) {
        return appExKeys.get(deviceId);
    }

    public synchronized void setDevExKeyId(String deviceId, byte[] devExKeyId) {
        devExKeyIds.put(deviceId, devExKeyId);
    }

    public synchronized byte[] getDevExKeyId(String deviceId) {
        return devExKeyIds.get(deviceId);
    }

    public synchronized void createAppRand(String deviceId) {
        byte[] rand = new byte[16];
        random.nextBytes(rand);
        appRands.put(deviceId, rand);
    }

    public synchronized byte[] getAppRand(String deviceId) {
        return appRands.get(deviceId);
    }

    public synchronized void setDevRand(String deviceId, byte[] devRand) {
        devRands.put(deviceId, devRand);
    }

    public synchronized byte[] getDevRand(String deviceId) {
        return devRands.get(deviceId);
    }

    public synchronized void setSecurityKey(String deviceId, byte[] securityKey) {
        securityKeys.put(deviceId, securityKey);
    }

    /**
     * The first length bytes of a xor b.
     */
    public byte[] xor(byte[] a, byte[] b, int length) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }

    /**
     * AES-ECB without padding (whole blocks only), as used in the key proof; null on failure.
     */
    public byte[] encodeAesEcb(byte[] data, byte[] key) {
        return aes(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding", key, data);
    }

    public byte[] encodeSHA(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A frame for the lock, encrypted under its session key; null without a session key.
     */
    public byte[] encodeAesECB(String deviceId, byte[] data) {
        return aes(Cipher.ENCRYPT_MODE, "AES/ECB/PKCS5Padding", sessionKey(deviceId), data);
    }

    /**
     * A frame from the lock, decrypted under its session key; null when it does not decrypt.
     */
    public byte[] decodeAesECB(String deviceId, byte[] data) {
        return aes(Cipher.DECRYPT_MODE, "AES/ECB/PKCS5Padding", sessionKey(deviceId), data);
    }

    private synchronized byte[] sessionKey(String deviceId) {
        return securityKeys.get(deviceId);
    }

    private byte[] aes(int mode, String transformation, byte[] key, byte[] data) {
        if (key == null || data == null)
            return null;
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            BleLog.e("AES " + transformation + " failed: " + e);
            return null;
        }
    }

    private static void putUnsigned(BigInteger value, byte[] out, int offset) {
        byte[] raw = value.toByteArray();
        int start = raw.length > COORDINATE_SIZE ? raw.length - COORDINATE_SIZE : 0;
        int length = raw.length - start;
        System.arraycopy(raw, start, out, offset + COORDINATE_SIZE - length, length);
    }
}
