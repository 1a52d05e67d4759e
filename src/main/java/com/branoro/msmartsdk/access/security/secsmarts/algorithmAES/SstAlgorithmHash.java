package com.branoro.msmartsdk.access.security.secsmarts.algorithmAES;

import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstSetting;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * The SST packet hash: a 32-byte SHA-256 digest. checkHash takes data followed by its hash.
 */
public class SstAlgorithmHash {

    public static byte[] computeHash(byte[] data) throws SstException {
        if (data == null) {
            throw new SstException(330);
        }
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new SstException(330);
        }
    }

    /**
     * @param hashBuf data, then the 32-byte hash it should have
     * @return true when the hash matches the data
     */
    public static boolean checkHash(byte[] hashBuf) throws SstException {
        if (hashBuf == null || hashBuf.length < SstSetting.HASH_LENGTH) {
            return false;
        }
        int dataLength = hashBuf.length - SstSetting.HASH_LENGTH;
        byte[] expected = computeHash(Arrays.copyOfRange(hashBuf, 0, dataLength));
        return MessageDigest.isEqual(expected, Arrays.copyOfRange(hashBuf, dataLength, hashBuf.length));
    }
}
