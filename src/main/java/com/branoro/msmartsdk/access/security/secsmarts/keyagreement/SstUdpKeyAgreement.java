package com.branoro.msmartsdk.access.security.secsmarts.keyagreement;

import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAlgorithmHash;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDevice;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstWifiInfo;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.Arrays;

/**
 * Derives the key of a device's UDP messages, which have no round trip to agree on: the first 16
 * bytes of SHA-256(base key + the device's UDP key id). The key is kept on the device.
 */
public class SstUdpKeyAgreement {

    public String doKeyAgree(SstDevice device, int countsUdp) throws SstException {
        return derive(SstKeyAgreeBase.fromDevice(device), device, countsUdp);
    }

    public String doKeyAgree(SstWifiInfo wifiInfo, SstDevice device, int countsUdp) throws SstException {
        return derive(SstKeyAgreeBase.fromWifi(wifiInfo), device, countsUdp);
    }

    private String derive(byte[] baseKey, SstDevice device, int countsUdp) throws SstException {
        byte[] keyId = device.getUpdKeyID() == null ? new byte[0] : SstUtil.hexStringToBytes(device.getUpdKeyID());
        byte[] hash = SstAlgorithmHash.computeHash(SstUtil.mergeArray(baseKey, keyId == null ? new byte[0] : keyId));
        String udpKey = SstUtil.bytesToHexString(Arrays.copyOf(hash, 16));
        LogUtils.d("SstUdpKeyAgreement", "udp key derived for " + device.getIp() + " at count " + countsUdp);
        device.setUdpKey(udpKey);
        return udpKey;
    }
}
