package com.branoro.msmartsdk.access.security.secsmarts.keyagreement;

import com.branoro.msmartsdk.access.security.secsmarts.SstSocket;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAnalyze;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstPacketAnalyze;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDevice;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstKeyManager;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstWifiInfo;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstSetting;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;

/**
 * Agrees the session key of a TCP connection: sends a random half kA under the base key, reads the
 * device's half kB (see {@link SstKeyAgreeMsgDealer}), and keeps kA XOR kB as the socket's key.
 */
public class SstTcpKeyAgreement {

    private static final String TAG = "SstTcpKeyAgreement";
    private final SecureRandom random = new SecureRandom();
    private final SstKeyAgreeMsgDealer dealer = new SstKeyAgreeMsgDealer();

    /**
     * With the device's cloud key (after its token was fetched).
     */
    public String doKeyAgree(SstDevice device, SstSocket socket) throws SstException {
        return agree(SstKeyAgreeBase.fromDevice(device), device, socket);
    }

    /**
     * With the key derived from the router the device was configured onto.
     */
    public String doKeyAgree(SstWifiInfo wifiInfo, SstDevice device, SstSocket socket) throws SstException {
        return agree(SstKeyAgreeBase.fromWifi(wifiInfo), device, socket);
    }

    private String agree(byte[] baseKey, SstDevice device, SstSocket socket) throws SstException {
        byte[] kA = new byte[SstKeyAgreeMsgDealer.KEY_HALF_LENGTH];
        random.nextBytes(kA);
        int oldTimeout = 0;
        try {
            oldTimeout = socket.getSoTimeout();
            socket.setSoTimeout(SstSetting.KA_RECVTIMEOUT);
            socket.getOutputStream().write(dealer.buildKaMessage(SstKeyAgreeMsgDealer.KA_REQUEST_CMD, kA, baseKey));
            byte[] reply = readMessage(socket.getInputStream());
            byte[] key = new SstPacketAnalyze().tcpDataAnalyze(reply, device, socket, kA);
            if (key == null) {
                return null;
            }
            String keyHex = SstUtil.bytesToHexString(key);
            SstKeyManager.getInstance().saveTcpKeyBySocket(socket, keyHex);
            return keyHex;
        } catch (SstException e) {
            throw e;
        } catch (SocketTimeoutException e) {
            LogUtils.e(TAG, "key agreement timed out");
            throw new SstException(120);
        } catch (IOException e) {
            LogUtils.e(TAG, "key agreement failed: " + e.getMessage());
            throw new SstException(121);
        } finally {
            try {
                socket.setSoTimeout(oldTimeout);
            } catch (IOException ignore) {
            }
        }
    }

    private static byte[] readMessage(InputStream in) throws IOException {
        byte[] head = readFully(in, SstSetting.HEAD_LENGTH);
        int length = new SstAnalyze(SstAnalyze.ANALYZE_TCP).getLength(head);
        if (length < 0 || length > SstSetting.HAND_SHACK_RECV_BUF_LEN) {
            throw new SstException(214);
        }
        return SstUtil.mergeArray(head, readFully(in, length));
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] buf = new byte[length];
        int total = 0;
        while (total < length) {
            int n = in.read(buf, total, length - total);
            if (n < 0) {
                throw new SstException(122);
            }
            total += n;
        }
        return buf;
    }
}
