package com.branoro.msmartsdk.access.security.secsmarts.keyagreement;

import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAlgorithmAES;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAlgorithmHash;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAnalyze;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstSetting;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;

import java.util.Arrays;

/**
 * Builds and reads the key-agreement messages of the TCP channel.
 * <p>
 * A message is: mark 0x83 0x70, 2-byte length (bytes after the first 8), version 0x20, command
 * (0 = request, 1 = response), then a 16-byte AES-CBC cipher (zero IV) and the 32-byte hash of
 * header and plain text. The request carries the app's half kA under the base key (the device's
 * cloud key K1, or the key derived from the router's Wi-Fi); the response carries the device's half
 * kB under kA. Both sides then use kA XOR kB.
 */
public class SstKeyAgreeMsgDealer {

    public static final byte KA_REQUEST_CMD = 0x0;
    public static final byte KA_RESPONSE_CMD = SstSetting.RESPONSE_CMD;
    public static final int KEY_HALF_LENGTH = 16;

    /**
     * A key-agreement message holding half under key.
     */
    public byte[] buildKaMessage(byte cmd, byte[] half, byte[] key) throws SstException {
        byte[] head = new byte[6];
        head[0] = (byte) 0x83;
        head[1] = (byte) 0x70;
        int length = 6 + half.length + SstSetting.HASH_LENGTH - SstSetting.HEAD_LENGTH;
        head[2] = (byte) ((length >> 8) & 0xff);
        head[3] = (byte) (length & 0xff);
        head[4] = SstSetting.VERSION;
        head[5] = cmd;
        byte[] cipher = SstAlgorithmAES.getInstance().encryptAES(half, key);
        byte[] hash = SstAlgorithmHash.computeHash(SstUtil.mergeArray(head, half));
        return SstUtil.mergeArray(SstUtil.mergeArray(head, cipher), hash);
    }

    /**
     * Reads the half carried by a key-agreement message, checking its hash.
     *
     * @param sstBuf the whole message
     * @param key    hex of the key the half was encrypted with
     */
    public byte[] kaAnalyze(byte[] sstBuf, String key) throws SstException {
        if (sstBuf == null || sstBuf.length != 6 + KEY_HALF_LENGTH + SstSetting.HASH_LENGTH) {
            throw new SstException(214);
        }
        SstAnalyze analyze = new SstAnalyze(SstAnalyze.ANALYZE_TCP);
        byte[] half = SstAlgorithmAES.getInstance().msgDecryption(analyze.getCipherText(sstBuf), key);
        byte[] hashBuf = SstUtil.mergeArray(SstUtil.mergeArray(analyze.getHead(sstBuf), half), analyze.getHash(sstBuf));
        if (!SstAlgorithmHash.checkHash(hashBuf)) {
            throw new SstException(333);
        }
        return Arrays.copyOf(half, KEY_HALF_LENGTH);
    }

    /**
     * The device's half kB from its response, which is encrypted with the app's half (iv = hex kA).
     */
    public byte[] kaTcpAnalyze(byte[] sstBuf, String iv) throws SstException {
        if ((sstBuf[5] & 0x0f) != KA_RESPONSE_CMD) {
            throw new SstException(214);
        }
        return kaAnalyze(sstBuf, iv);
    }
}
