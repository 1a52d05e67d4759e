/*
 * Exposes a Bluetooth body-fat scale to Weex JS through connect, write and disconnect methods.
 * Each call lazily takes the shared MideaWeightBleManager singleton, registers this module as its
 * callback, and passes on the H5 JSON parameters, which are parsed to null if malformed.
 * Connection success and failure are answered through the JSCallback saved by the latest
 * connectScale. Scale readings and disconnects are fired as the global Weex events
 * "updateScaleData" and "connectStateChange". The manager is released when the hosting activity is
 * destroyed.
 */
package com.branoro.healthscale;

import android.app.Activity;
import android.text.TextUtils;

import com.branoro.healthscale.bluetooth.MideaWeightBleManager;
import com.branoro.healthscale.bluetooth.bean.BluetoothInfo;
import com.branoro.healthscale.bluetooth.callback.WeightBluetoothCallback;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能体脂秤
 */
public class ScaleModule extends WXModule implements WeightBluetoothCallback{

    public static final String TAG = "ScaleModule";

    /**
     * Each connectScale replaces this, and both the success and failure callbacks answer through
     * it.
     */
    public JSCallback mJsCallback;
    public MideaWeightBleManager mMideaWeightBleManager;

    /**
     * 初始化蓝牙管理器
     */
    private void checkAndInit() {
        // Only the first call fetches the singleton and registers this module as its callback;
        // later calls reuse the stored manager.
        if(mMideaWeightBleManager == null) {
            mMideaWeightBleManager = MideaWeightBleManager.getInstance();
            mMideaWeightBleManager.setCallback(this);
        }
    }

    /**
     * 解析H5传过来的数据
     * @param params H5 传来的 JSON 字符串
     * @return 解析结果，解析失败时为 null
     */
    private JSONObject parseDataToJsonArray(String params) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(params);
        } catch (JSONException e) {
            LogUtils.e(TAG, "解析H5发起蓝牙连接参数错误：" + params);
            // Bad input is logged and turned into null instead of an exception, so the manager
            // methods receive null for malformed parameters.
            jsonObject = null;
        }
        return jsonObject;
    }

    private void returnResultToWeex(JSCallback callback,int result) {
        if(callback == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The result is sent as a string, so 1 becomes {"result":"1"}.
            jsonObject.put("result", String.valueOf(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.invoke(jsonObject.toString());
    }

    /**
     * 1.连接蓝牙
     * @param params 参数
     * @param jsCallback jsCallback
     */
    @JSMethod
    public void connectScale(String params, JSCallback jsCallback) {
        this.mJsCallback = jsCallback;
        checkAndInit();
        // The Weex instance context is cast to Activity; a context that is not an Activity throws
        // ClassCastException here.
        mMideaWeightBleManager.executeH5ConnectBluetooth((Activity)mWXSDKInstance.getContext(),parseDataToJsonArray(params));
    }

    /**
     * 2.写数据
     * @param params 参数
     */
    @JSMethod
    public void writeScaleData(String params) {
        checkAndInit();
        mMideaWeightBleManager.executeH5WriteDataBlueV2(parseDataToJsonArray(params));
    }

    /**
     * 3.断开蓝牙连接
     * @param params 参数
     * @param callback 回调
     */
    @JSMethod
    public void disconnectScale(String params, JSCallback callback) {
        checkAndInit();
        mMideaWeightBleManager.disconnectBluetooth();
        if(callback != null) {
            // Reports 1 as soon as the disconnect is requested, without waiting for
            // onDeviceDisConnected.
            returnResultToWeex(callback,1);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Null when no JS method was ever called, since the manager is created only on first use.
        if(mMideaWeightBleManager != null) {
            mMideaWeightBleManager.release();
        }
    }

    /**
     * These scan and connect-start callbacks are empty, so none of these stages reach JS.
     */
    @Override
    public void onSearchStarted() {

    }

    @Override
    public void onDeviceFounded(BluetoothInfo bluetoothInfo) {

    }

    @Override
    public void onSearchStopped() {

    }

    @Override
    public void onStartConnect(BluetoothInfo bluetoothInfo) {

    }

    @Override
    public void onConnectFail(BluetoothInfo bluetoothInfo) {
        LogUtils.d(TAG,"连接失败");
        if(mJsCallback != null) {
            // Failure sends {"result":"0"} through the callback from the last connect.
            returnResultToWeex(mJsCallback,0);
        }
    }

    private void bindBluetoothSuccess(String mac,String name) {
        LogUtils.i(TAG," bindBluetoothSuccess mac : " + mac + " , name : " + name);
        // A null or empty mac sends nothing to JS, so the connect caller gets no success reply.
        if(TextUtils.isEmpty(mac)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mac", mac);
            // A null name makes JSONObject.put remove the key, so the reply then carries only mac
            // and result.
            jsonObject.put("name", name);
            jsonObject.put("result", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mJsCallback != null) {
            mJsCallback.invoke(jsonObject.toString());
        }
        LogUtils.i(TAG,"蓝牙秤连接成功，传值给H5：" + jsonObject.toString());
    }

    @Override
    public void onConnectSuccess(BluetoothInfo bluetoothInfo) {
        LogUtils.d(TAG,"连接成功");
        // Success needs both a pending connect callback and device info; otherwise nothing is
        // sent.
        if(mJsCallback != null && bluetoothInfo != null) {
            bindBluetoothSuccess(bluetoothInfo.mac,bluetoothInfo.name);
        }
    }

    @Override
    public void showHealthBleScaleFirst(Map<String, Object> map) {
        LogUtils.d(TAG,"上报一代秤信息");
        if(mWXSDKInstance != null && map != null) {
            // JS listeners receive readings from both scale kinds under this single event name.
            mWXSDKInstance.fireGlobalEventCallback("updateScaleData",map);
        }
    }

    @Override
    public void showHealthBleScaleSecond(Map<String, Object> map) {
        LogUtils.d(TAG,"上报二代秤信息");
        if(mWXSDKInstance != null && map != null) {
            mWXSDKInstance.fireGlobalEventCallback("updateScaleData",map);
        }
    }

    @Override
    public void onDeviceDisConnected() {
        if(mWXSDKInstance == null) {
            return;
        }
        Map<String,Object> params = new HashMap<>();
        // This sends the result as the integer 0, unlike the string "0" that connect failure sends
        // through JSCallback.
        params.put("result", 0);
        mWXSDKInstance.fireGlobalEventCallback("connectStateChange",params);
    }
}
