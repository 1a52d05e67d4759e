package com.branoro.msmartsdk.access.security.secsmarts.keyagreement;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAlgorithmHash;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDevice;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstWifiInfo;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The base keys the agreements start from: the device's cloud key K1 (first 16 bytes of its hex),
 * or, before the device has one, the first 16 bytes of SHA-256(router SSID + password).
 */
final class SstKeyAgreeBase {

    private SstKeyAgreeBase() {
    }

    static byte[] fromDevice(SstDevice device) throws SstException {
        if (device == null || TextUtils.isEmpty(device.getK1())) {
            throw new SstException(12);
        }
        byte[] k1 = SstUtil.hexStringToBytes(device.getK1());
        if (k1 == null || k1.length < 16) {
            throw new SstException(12);
        }
        return Arrays.copyOf(k1, 16);
    }

    static byte[] fromWifi(SstWifiInfo wifiInfo) throws SstException {
        if (wifiInfo == null || wifiInfo.getSsid() == null) {
            throw new SstException(13);
        }
        String material = wifiInfo.getSsid() + (wifiInfo.getPassword() == null ? "" : wifiInfo.getPassword());
        return Arrays.copyOf(SstAlgorithmHash.computeHash(material.getBytes(StandardCharsets.UTF_8)), 16);
    }
}
