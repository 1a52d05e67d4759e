/*
 * Bridges device state maps and raw device bytes through the per-device-type Lua scripts held by
 * LuaManager. Queries and control requests become a JSON envelope keyed by deviceinfo plus query,
 * or deviceinfo plus control and status. The script's jsonToData function encodes that envelope to
 * bytes, and SendDataHelper sends them. Incoming bytes go the other way: they are wrapped as hex
 * under msg.data beside the current status, decoded by dataToJson, and only the resulting status
 * object is returned as a map. One lazily created shared instance serves every caller.
 */
package com.branoro.msmartsdk.access.protocol;

import com.branoro.msmartsdk.access.protocol.common.InternalJsonUtils;
import com.branoro.msmartsdk.access.protocol.lua.LuaManager;
import com.branoro.msmartsdk.business.internal.tranport.SendDataHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类用于根据lua文件，生成相关的数据
 */
public class ProtocolControlManager {

    /**
     * The tag is "LuaManager", so this class logs under the same tag as LuaManager.
     */
    public static final String LOG_TAG = "LuaManager";
    public static ProtocolControlManager instance;

    public static String deviceInfoKey = "deviceinfo";
    public static String controlKey = "control";
    public static String queryKey = "query";
    public static String statusKey = "status";
    public static String msgKey = "msg";
    public static String dataKey = "data";

    public static ProtocolControlManager getInstance() {
        if (instance == null) {
            instance = new ProtocolControlManager();
        }
        return instance;
    }

    /**
     * responseData is sent as the status object next to the message, and srcData travels as a hex
     * string under msg.data. The result is null when building the envelope throws, when the script
     * yields nothing, or when its JSON has no status key.
     */
    public Map<String, Object> getLuaDeviceByMsg(Map responseData, String deviceType, String deviceSubType, byte[] srcData) {
        String srcJson = null;
        try {
            JSONObject deviceInfoJson = InternalJsonUtils.convertLuaDeviceToDeviceinfoJson(deviceSubType);
            JSONObject statusJson = InternalJsonUtils.convertMapToJson(responseData);
            JSONObject dataJson = new JSONObject();
            dataJson.put(dataKey, Util.bytesToHexString(srcData));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(deviceInfoKey, deviceInfoJson);
            jsonObject.put(msgKey, dataJson);
            jsonObject.put(statusKey, statusJson);
            srcJson = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // convertJsonToMap keeps only the decoded status object and drops any other top-level
        // keys.
        return InternalJsonUtils.convertJsonToMap(LuaManager.getInstance().decodeByteToJson(deviceType, srcJson));
    }

    /**
     * 查询设备状态
     *
     * @param deviceType
     * @param deviceSubType
     * @param deviceId
     * @param callback
     * @return
     */
    public int queryDeviceState(String deviceType, String deviceSubType, String deviceId, MSmartDataCallback<byte[]> callback) {
        // The envelope is {"deviceinfo":{"deviceSubType":...},"query":{"userInfo":...}}, and a
        // query carries no status part.
        JSONObject deviceInfoJson = InternalJsonUtils.convertLuaDeviceToDeviceinfoJson(deviceSubType);
        JSONObject stringJsonObject = InternalJsonUtils.getQueryJson();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(deviceInfoKey, deviceInfoJson);
            jsonObject.put(queryKey, stringJsonObject);

            // A null from the script, such as when no script file exists or the Lua call fails,
            // becomes -1. Otherwise the caller gets whatever the send returns.
            byte[] srcData = LuaManager.getInstance().encodeJsonToByte(deviceType, jsonObject.toString());

            if (srcData != null) {
                return sendDeviceData(deviceId, srcData, callback);
            } else {
                LogUtils.d(LOG_TAG, "Invock the lua method ‘jsonToData’,But get empty data!");
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 设置设备状态
     *
     * @param controlMap
     * @param responseData
     * @param deviceType
     * @param deviceSubType
     * @param deviceId
     * @param callback
     * @return
     */
    public int setDeviceState(Map controlMap, Map responseData, String deviceType, String deviceSubType, String deviceId, MSmartDataCallback<byte[]> callback) {

        // A null controlMap or responseData becomes an empty JSON object rather than being left
        // out of the envelope.
        JSONObject controlJson = InternalJsonUtils.convertMapToJson(controlMap);
        JSONObject deviceInfoJson = InternalJsonUtils.convertLuaDeviceToDeviceinfoJson(deviceSubType);
        JSONObject statusJson = InternalJsonUtils.convertMapToJson(responseData);

        // Only JSONException is caught here, whereas queryDeviceState catches any Exception.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(deviceInfoKey, deviceInfoJson);
            jsonObject.put(controlKey, controlJson);
            jsonObject.put(statusKey, statusJson);

            byte[] srcData = LuaManager.getInstance().encodeJsonToByte(deviceType, jsonObject.toString());
            if (srcData != null) {
                return sendDeviceData(deviceId, srcData, callback);
            } else {
                LogUtils.d(LOG_TAG, "Invock the lua method ‘jsonToData’,But get empty data!");
                return -1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * The synchronized modifier makes sends through the shared instance run one at a time, and the
     * int returned is whatever SendDataHelper.sendDevData reports.
     */
    private synchronized int sendDeviceData(String deviceId, byte[] srcData, MSmartDataCallback<byte[]> callback) {
        LogUtils.d(LOG_TAG, "Send src bytes:" + Util.bytesToHexString2(srcData));
        LogUtils.d(LOG_TAG, "Send src deviceID:" + deviceId);
        return SendDataHelper.sendDevData(deviceId, srcData, callback);
    }

}
