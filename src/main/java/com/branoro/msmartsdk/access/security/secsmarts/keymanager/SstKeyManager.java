/*
 * Supplies session keys for SST traffic. TCP keys are cached in tcpKeys by socket hash code and
 * UDP keys on each SstDevice; when a key is absent it is negotiated through SstTcpKeyAgreement or
 * SstUdpKeyAgreement. Negotiation takes the device's token path once gotR3 is true and the shared
 * wifiInfo set by setWifi otherwise. Tokens and k1 come either from a cloud request keyed by the
 * device's UDP key ID or from parseTokenList on a raw JSON reply, and both set gotR3.
 */
package com.branoro.msmartsdk.access.security.secsmarts.keymanager;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.response.DevTokenListResult;
import com.branoro.msmartsdk.access.security.secsmarts.SstSocket;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAlgorithmHash;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keyagreement.SstTcpKeyAgreement;
import com.branoro.msmartsdk.access.security.secsmarts.keyagreement.SstUdpKeyAgreement;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SST密钥管理类
 */
public class SstKeyManager {
    public SstUdpKeyAgreement udpKeyAgreement= new SstUdpKeyAgreement();
    public SstTcpKeyAgreement tcpKeyAgreement = new SstTcpKeyAgreement();
    /**
     * Keyed by SstSocket.hashCode(); saveTcpKeyBySocket adds entries and clearTcpKeyBySocket
     * removes them.
     */
    public ConcurrentHashMap<Integer, String> tcpKeys = new ConcurrentHashMap<>();
    public SstWifiInfo wifiInfo = null;


    public static volatile SstKeyManager instance;

    public static SstKeyManager getInstance() {
        if (instance == null) {
            synchronized (SstKeyManager.class) {
                if (instance == null) {
                    instance = new SstKeyManager();
                }
            }
        }
        return instance;
    }

    public void setWifi(SstWifiInfo wifiInfo){
        this.wifiInfo = wifiInfo;
    }

    /**
     * The device is found by the socket's remote IP. A cached key is returned when present,
     * otherwise one is negotiated on the socket; the result is returned but not stored here, since
     * storing is done by saveTcpKeyBySocket.
     */
    public String getKeyByTcpSocket(SstSocket socket, int order) throws SstException {
        String ip = socket.getInetAddress().getHostAddress();
        int hashCode = socket.hashCode();
        String tcpKey = null;
        for(Integer key : tcpKeys.keySet()){
            // The Integer key is unboxed to int, so this compares values, not references.
            if(key == hashCode){
                tcpKey = tcpKeys.get(key);
                break;
            }
        }
        SstDevice device = SstDeviceManager.getInstance().getDeviceByIp(ip);
        if(tcpKey == null){
            if(device.isGotR3()) {
                tcpKey = tcpKeyAgreement.doKeyAgree(device, socket);
            }
            else {
                tcpKey = tcpKeyAgreement.doKeyAgree(wifiInfo, device, socket);
            }
        }
        return tcpKey;
    }

    /**
     * An empty key or null socket is ignored; storing a key also sets the socket's send and
     * receive counts to -1.
     */
    public void saveTcpKeyBySocket(SstSocket socket, String tcpKey){
        if(TextUtils.isEmpty(tcpKey) || socket == null){
            LogUtils.d("tcpKey == null || tcpKey.isEmpty() || socket == null");
            return;
        }
        Integer hashCode = socket.hashCode();
        LogUtils.d("保存秘钥soket = " + hashCode);
        tcpKeys.put(hashCode, tcpKey);
        resetSocketCounts(socket);
    }

    public void clearTcpKeyBySocket(SstSocket socket){
        if(socket == null){
            LogUtils.d("socket == null");
            return;
        }
        int hashCode = socket.hashCode();
        // Counters are reset and the entry removed only when the socket has a stored key;
        // otherwise the socket is left untouched.
        for(Integer key : tcpKeys.keySet()){
            LogUtils.d("clearTcpKeyBySocket hashCode = " + key);
            if(key == hashCode){
                resetSocketCounts(socket);
                tcpKeys.remove(key);
                break;
            }
        }
    }

    private void resetSocketCounts(SstSocket socket){
        socket.setSendCount(-1);
        socket.setRecvCount(-1);
    }

    public String getKeyByUdpIpAndPort(String ip, int port)
            throws SstException{
        String udpKey = "";
        // An empty IP or a negative port gives null.
        if(ip.isEmpty() || port < 0)  {
            LogUtils.e("Error: ip.isEmpty() || port < 0 ");
            return null;
        }
        SstDevice device = SstDeviceManager.getInstance().getDeviceByIp(ip);
        // A UDP key already on the device is returned as is; otherwise one is negotiated with the
        // port value passed on as counts_udp, and the result is not written back to the device
        // here.
        udpKey = device.getUdpKey();

        if(udpKey == null)
            udpKey = agreeUdpKey(device, port);
        return udpKey;
    }
    private String agreeUdpKey(SstDevice device, int counts_udp) throws SstException {
        String udpKey = null;
        if(device == null || counts_udp < 0)
            return null;
        // gotR3 picks the token-based agreement; without it the shared wifiInfo is used.
        if(device.isGotR3()){
            LogUtils.d("isGotR3 = true, 通过token秘钥协商");
            udpKey = udpKeyAgreement.doKeyAgree(device, counts_udp);
        }
        else {
            LogUtils.d("isGotR3 = false, 通过默认秘钥协商");
            udpKey = udpKeyAgreement.doKeyAgree(wifiInfo, device, counts_udp);
        }
        return udpKey;
    }

    public String deviceIdToUdpKeyId(String deviceId){
        // Turns the decimal deviceId into a hex string and then into bytes before hashing with
        // SstAlgorithmHash.
        byte[] deviceIdBytes = Util.hexStringToBytes(Util.decToHexString(deviceId));
        byte[] udpKeyId = null;
        try {
            deviceIdBytes = SstAlgorithmHash.computeHash(deviceIdBytes);
        } catch (SstException e) {
            e.printStackTrace();
            deviceIdBytes = null;
        }
        if (deviceIdBytes != null) {
            // Bytes 0-15 and 16-31 of the digest are combined by SstUtil.oR and returned as hex;
            // if hashing failed, null goes to bytesToHexString.
            udpKeyId = SstUtil.oR(Arrays.copyOfRange(deviceIdBytes,0,16),Arrays.copyOfRange(deviceIdBytes,16,32));
        }
        return SstUtil.bytesToHexString(udpKeyId);
    }

    /**
     * 请求服务器返回token
     * @param device
     * @return
     */
    public boolean getTokenAndK1FromCloud(SstDevice device) throws SstException {
        // Without both a serial and a UDP key ID, returns false and sends no request.
        if(device == null || device.getSn() == null || device.getSn().isEmpty()
                || device.getUpdKeyID() == null || device.getUpdKeyID().isEmpty()){
            return false;
        }
        LogUtils.d("sstwzs", "getTokenAndK1FromCloud device:"+device + " sn:"+device.getSn() + " udpkey:" + device.getUpdKeyID());
        return fetchTokenFromCloud(device);
    }

    private boolean fetchTokenFromCloud(SstDevice device) throws SstException {
        if(device == null || TextUtils.isEmpty(device.getSn()) || TextUtils.isEmpty(device.getUpdKeyID())){
            LogUtils.e("udpKeyIdS.isEmpty()");
            return false;
        }
        String udpKeyIdS = device.getUpdKeyID();
        DeviceRequest request = new DeviceRequest();
        HttpSession httpSession = request.getDevTokenReqContext(udpKeyIdS).submitRequest(null);
        if (httpSession.getResponse().isSuccess()) {
            LogUtils.i("sendToCloudBySDK isSuccess");
            DevTokenListResult result = (DevTokenListResult) httpSession.getResponse().getResult();
            // Only the entry whose udpId equals the device's ID is applied: its key becomes k1,
            // its token is stored and gotR3 turns true, so later agreements use the token; with no
            // matching entry the method returns false.
            for (DevTokenListResult.GetTokenResult token : result.tokenlist) {
                if (TextUtils.equals(udpKeyIdS, token.udpId)) {
                    device.setK1(token.key);
                    device.setToken(token.token);
                    device.setUpdKeyID(token.udpId);
                    device.setGotR3(true);
                    return true;
                }
            }
        } else {
            LogUtils.e("sendToCloudBySDK failed " + httpSession.getResponse().getResultCode() + "--" + httpSession.getResponse().getMessage());
            return true;
        }
        return false;
    }

    /**
     * Expects errorCode and result.tokenlist, with each entry carrying udpId, key and token. A
     * null or empty reply, or an errorCode other than "0", returns false. A missing field or wrong
     * structure raises SstException(100).
     */
    public static boolean parseTokenList(SstDevice device, String result) throws SstException {
        if (result == null || result.isEmpty()) {
            LogUtils.e("sessionId == null || sessionId.isEmpty() || udpKeyIdS.isEmpty()");
            return false;
        }
        JSONArray tokenlist = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            String errorCode = jsonObject.getString("errorCode");
            if (errorCode == null || !"0".equals(errorCode)) {
                LogUtils.e("str2Json", "从服务器获取token失败");
                return false;
            }
            JSONObject jsonResult = jsonObject.getJSONObject("result");
            tokenlist = jsonResult.getJSONArray("tokenlist");
        } catch (JSONException e) {
            throw new SstException(100);
        }

        // Each entry is applied to the same device without checking udpId, so with several entries
        // the last one's values remain. An empty list returns true with nothing changed, and a
        // null device only logs each entry.
        for (int i = 0; i < tokenlist.length(); i ++) {
            try {
                JSONObject jsonObject = tokenlist.getJSONObject(i);
                String udpKeyId = (String)jsonObject.get("udpId");
                String key = (String)jsonObject.get("key");
                String token = (String)jsonObject.get("token");
                LogUtils.d("sstwzs", "str2Json : udpKeyId:" + udpKeyId);
                if(device != null){
                    LogUtils.i("(" + device.getIp() + ")Get token form cloud");
                    device.setK1(key);
                    device.setToken(token);
                    device.setUpdKeyID(udpKeyId);
                    device.setGotR3(true);
                } else {
                    LogUtils.e("device is null for", udpKeyId);
                }
            } catch (JSONException e) {
                LogUtils.e("kagreement", "Json failed in SstGetKeyFromCloud"+e);
                throw new SstException(100);
            }
        }
        return true;
    }

}
