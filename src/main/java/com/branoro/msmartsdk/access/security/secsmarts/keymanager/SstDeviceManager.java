/*
 * Keeps a process-wide registry of SstDevice records, found by IP or by serial number, and fills
 * in MAC, serial, status and UDP key ID as identity data arrives. setDeviceIdMacIpSn and
 * setSnAndDeviceId derive the UDP key ID from a device ID through
 * SstKeyManager.deviceIdToUdpKeyId. clearDevice drops a record's negotiated UDP key, counters and,
 * when given a socket, its TCP key, so the next key lookup negotiates again. Every loop over the
 * list holds the list's own lock, as Collections.synchronizedList requires for iteration.
 */
package com.branoro.msmartsdk.access.security.secsmarts.keymanager;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.security.secsmarts.SstSocket;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * 设备管理类
 */
public class SstDeviceManager {
    /**
     * addDevice appends without a duplicate check; only addDeviceByIp and addDeviceBySn look for
     * an existing record first.
     */
    public final List<SstDevice> devices = Collections.synchronizedList(new ArrayList<SstDevice>());
    /**
     * Sixteen-byte reference that setDeviceUdpKeyId compares incoming UDP key IDs against.
     */
    public byte[] defaultKeyBytes = new byte[16];

    public static volatile SstDeviceManager instance;

    /**
     * Double-checked lazy singleton; volatile on instance lets threads that skip the lock see a
     * fully built object.
     */
    public static SstDeviceManager getInstance() {
        if (instance == null) {
            synchronized (SstDeviceManager.class) {
                if (instance == null) {
                    instance = new SstDeviceManager();
                }
            }
        }
        return instance;
    }

    public void addDevice(SstDevice device){
        if (device == null){
            LogUtils.d("device is null, return");
            return;
        }
        synchronized (devices) {
            devices.add(device);
        }
    }

    /**
     * Returns the existing record for this IP if there is one, otherwise registers and returns a
     * new record with only its IP set; an empty IP gives null.
     */
    public SstDevice addDeviceByIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            LogUtils.d("Ip is null");
            return null;
        }
        SstDevice device = getDeviceByIp(ip);
        if (device != null) {
            return device;
        }
        device = new SstDevice();
        device.setIp(ip);
        addDevice(device);
        return device;
    }

    /**
     * Same find-or-create as addDeviceByIp, but keyed by serial number; the new record has only sn
     * set.
     */
    public SstDevice addDeviceBySn(String sn) {
        if (TextUtils.isEmpty(sn)) {
            LogUtils.d("sn is null");
            return null;
        }
        SstDevice device = getDeviceBySn(sn);
        if (device != null) {
            return device;
        }
        device = new SstDevice();
        device.setSn(sn);
        addDevice(device);
        return device;
    }

    public SstDevice getDeviceByIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            LogUtils.d("ip is null");
            return null;
        }
        synchronized (devices) {
            // The explicit lock is needed here because the list's built-in locking covers single
            // calls, not iteration; records with a null IP are skipped and the first match wins.
            for (SstDevice device : devices) {
                if (device != null && device.getIp() != null) {
                    if (TextUtils.equals(ip, device.getIp())) {
                        return device;
                    }
                }
            }
        }
        return null;
    }

    private SstDevice getDeviceBySn(String sn) {
        if(TextUtils.isEmpty(sn)){
            LogUtils.d("sn is null");
            return null;
        }
        LogUtils.d("sstwzs", "getDeviceBySn sn:" + sn);
        synchronized (devices) {
            for (SstDevice device : devices) {
                if (device != null && device.getSn() != null) {
                    if (sn.equals(device.getSn())) {
                        return device;
                    }
                }
            }
        }
        return null;
    }

    public void removeDeviceBySn(String sn){
        if (TextUtils.isEmpty(sn)){
            LogUtils.d("sn 无法移除设备");
            return;
        }
        LogUtils.d("移除设备 sn: " + sn);
        SstDevice device = getDeviceBySn(sn);
        if(device != null){
            LogUtils.d("移除设备 sn: " + device.getSn() + ", ip = " + device.getIp());
            synchronized (devices) {
                devices.remove(device);
            }
        }
    }

    public void removeDeviceBySnAndIp(String sn, String ip) {
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(ip)){
            LogUtils.d("sn 或者 ip 为空，无法移除设备");
            return;
        }
        LogUtils.d("移除设备 sn: " + sn + "ip: " + ip);
        synchronized (devices) {
            // Matches are collected first and removed after the loop, since removing inside a
            // for-each would throw ConcurrentModificationException.
            List<SstDevice> tempList = new ArrayList<>();
            for (SstDevice device : devices) {
                if (device != null && device.getSn() != null) {
                    if (sn.equals(device.getSn()) && ip.equals(device.getIp())){
                        tempList.add(device);
                    }
                }
            }
            devices.removeAll(tempList);
        }
    }

    public void setDeviceIdMacIpSn(String deviceId, String mac, String ip, String sn) throws SstException {
        // Any null or empty argument fails with IllegalArgumentException before anything changes.
        if (deviceId == null || mac == null || ip == null || sn == null || "".equals(deviceId) || "".equals(mac) || "".equals(ip) || "".equals(sn)){
            throw new IllegalArgumentException("Invalid deviceID mac or ip or sn");
        }
        SstDevice device = getInstance().getDeviceByIp(ip);
        // With no record for this IP, the first record holding the same serial is dropped before a
        // fresh record is created for the IP.
        if (device == null) {
            removeDeviceBySn(sn);
            device = getInstance().addDeviceByIp(ip);
        }
        // If MAC, IP and serial already match, returns early and the UDP key ID is not recomputed.
        if(mac.equals(device.getMac()) && ip.equals(device.getIp()) && sn.equals(device.getSn())){
            return;
        }
        device.setMac(mac);
        device.setSn(sn);
        device.setIp(ip);
        device.setUpdKeyID(SstKeyManager.getInstance().deviceIdToUdpKeyId(deviceId));
    }

    public void setDeviceStatusSn(String sn, int status) throws SstException{
        LogUtils.d("sn:" + sn + " status:" + status);
        if(TextUtils.isEmpty(sn) ){
            throw new NullPointerException("Ip is null");
        }
        switch (status) {
            case 0: {
                LogUtils.i("Set device status to " + status);
                break;
            }
            case 1: {
                LogUtils.i("Set device status to " + status);
                removeDeviceBySnAndIp(sn, "192.168.1.1");
                break;
            }
            default:
                throw new IllegalArgumentException("Unsupported device status");
        }
        SstDevice device = getDeviceBySn(sn);
        if(null == device ) {
            device = addDeviceBySn(sn);
        }
        device.setStatus(status);
    }

    public void setDeviceUdpKeyId(SstDevice device, byte[] udpKeyId) throws SstException {
        if(device == null){
            LogUtils.d("device == null");
            return;
        }
        String udpKeyIdS = SstUtil.bytesToHexString(udpKeyId);
        // A key ID whose hex form is null, or that equals defaultKeyBytes, clears gotR3, so the
        // next key agreement uses wifiInfo instead of the token.
        if ((udpKeyIdS != null) && !Arrays.equals(this.defaultKeyBytes, udpKeyId)) {
            if(udpKeyIdS.equals(device.getUpdKeyID())){
                if(!device.isGotR3()){
                }
            } else {
                // A different ID replaces the stored one; an unchanged ID leaves the record as it
                // is.
                device.setUpdKeyID(udpKeyIdS);
            }
        }else {
            device.setGotR3(false);
        }
    }

    /**
     * An empty deviceId does nothing. Otherwise the serial's record is found or created (without
     * the empty-serial check of addDeviceBySn). The derived hex ID is converted back to bytes for
     * setDeviceUdpKeyId.
     */
    public void setSnAndDeviceId(String sn, String deviceId) throws SstException, JSONException{
        if(!TextUtils.isEmpty(deviceId)){
            SstDevice device = getDeviceBySn(sn);
            LogUtils.d("设置device sn = " + sn + " deviceId:" + deviceId);
            if (device == null) {
                LogUtils.d("device == null sn =" + sn);
                device = new SstDevice();
                device.setSn(sn);
                addDevice(device);
            }
            setDeviceUdpKeyId(device, SstUtil.hexStringToBytes(SstKeyManager.getInstance().deviceIdToUdpKeyId(deviceId)));
        }
    }

    /**
     * A counter of -1 survives setUdpCount's modulo, and a null UDP key makes getKeyByUdpIpAndPort
     * negotiate again; the replay ring is reset too.
     */
    public void clearDevice(SstDevice device) {
        if(device == null){
            LogUtils.d("device == null");
            return;
        }
        LogUtils.d("clearDevice ip:" + device.getIp());
        device.setUdpCount(-1);
        device.setUdpKey(null);
        device.resetUdpCountArray();
    }

    /**
     * Removes the socket's TCP key and resets its counters before clearing the UDP state.
     */
    public void clearDevice(SstDevice device, SstSocket socket) {
        if(device == null){
            LogUtils.e("device == null");
            return;
        }
        LogUtils.d("clearDevice socket = " + socket);
        SstKeyManager.getInstance().clearTcpKeyBySocket(socket);
        clearDevice(device);

    }
}
