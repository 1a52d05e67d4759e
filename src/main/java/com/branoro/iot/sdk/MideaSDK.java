package com.branoro.iot.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.iot.sdk.common.config.SdkConfigHolder;
import com.branoro.iot.sdk.common.utils.Logger2;
import com.branoro.iot.sdk.internal.DeviceManagerImpl;
import com.branoro.iot.sdk.internal.MqttSecondGatewayImpl;
import com.branoro.iot.sdk.internal.SystemActionMonitor;

import java.lang.ref.SoftReference;

/**
 * <h1>SDK 入口</h1>
 * <br/>
 * 包含如下功能<br/>
 * <ul>
 * <li>SDK AccessToken 得到后需要设置给 SDK，通过 {@link #setAccessToken(String)} 进行设置</li>
 * <li>日志开关</li>
 * <li>获取 DeviceManager 与设备通信</li>
 * </ul>
 */
public final class MideaSDK {
    /**
     * Singleton
     */
    public static final MideaSDK INSTANCE = new MideaSDK();

    /**
     * clientId
     */
    public String mClientId;
    /**
     * clientSecret
     */
    public String mClientSecret;
    /**
     * application context
     */
    public SoftReference<Context> mContext;
    /**
     * service URL
     */
    public String mServiceUrl;
    /**
     * if SDK has already been initialized
     */
    public boolean mInitialized;
    /**
     * SDK access token
     */
    public String mAccessToken;
    /**
     * Device manager instance
     */
    public MideaDeviceManager mDeviceManager;

    public int deviceFindTime = 30 * 1000;
    /**
     * mqtt二次网关 manager instance
     */
    public MqttSecondGateway mMqttSecondGatewayManager;

    //配网前是否需要检测当前网关密码为空,默认检测
    public boolean needCheckRouterPassword = true;

    public static MideaSDK getInstance() {
        return INSTANCE;
    }

    /**
     * init SDK before accessing SDK related functions.<br/>
     * 在调用SDK之前需要的初始化工作，请尽早调用初始化（建议放在Application的onCreate()）
     *
     * @param context  context
     * @param clientId clientId
     * @param clientSecret clientSecret
     * @param serviceUrl serviceUrl
     * @return MideaSDK and use it to access sdk functions.
     */
    public synchronized MideaSDK initSDKWithAppID(Context context, String clientId, String clientSecret,
                                                  String serviceUrl) {
        if (!mInitialized) {
            mInitialized = true;
            if (context == null
                    || TextUtils.isEmpty(clientId)
                    || TextUtils.isEmpty(clientSecret)
                    || TextUtils.isEmpty(serviceUrl)) {
                throw new IllegalArgumentException("Initializing SDK failed,params should not be null!");
            }

            mContext = new SoftReference<>(context.getApplicationContext());
            mClientId = clientId;
            mClientSecret = clientSecret;
            mServiceUrl = serviceUrl;

            SdkConfigHolder.getInstance().init(mContext.get());
            SystemActionMonitor.getInstance(context).start();
        }
        return this;
    }

    /**
     * 开关日志<br/>
     *
     * @param enabled true 开启日志，false 关闭日志
     */
    public synchronized void enableLog(boolean enabled) {
        Logger2.setEnabled(enabled);
        Logger2.init();
    }

    /**
     * 获取 SDK Access Token
     *
     * @return SDK accessToken.
     */
    public synchronized String getAccessToken() {
        return mAccessToken;
    }

    /**
     * 设置accessToken到SDK中<br/>
     *
     * @param accessToken accessToken
     */
    public synchronized void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public synchronized String getClientId() {
        return mClientId;
    }

    public synchronized String getClientSecret() {
        return mClientSecret;
    }

    public synchronized Context getContext() {
        return mContext.get();
    }

    public synchronized String getServiceUrl() {
        return mServiceUrl;
    }

    /**
     * 获取 Device Manager 实例<br/>
     *
     * @return instance
     */
    public synchronized MideaDeviceManager getDeviceManager() {
        if (mInitialized) {
            if (this.mDeviceManager == null) {
                this.mDeviceManager = new DeviceManagerImpl();
            }
        } else {
            return null;
        }

        return this.mDeviceManager;
    }

    /**
     * 获取Mqtt网关二次路由管理类实例
     *
     * @return instance，未初始化时为 null
     */
    public synchronized MqttSecondGateway getMqttSecondGatewayManager() {
        if (mInitialized) {
            if (this.mMqttSecondGatewayManager == null) {
                this.mMqttSecondGatewayManager = new MqttSecondGatewayImpl();
            }
        } else {
            return null;
        }

        return this.mMqttSecondGatewayManager;
    }

    /**
     * 获取发现设备的时间
     *
     * @return 发现设备的时间
     */
    public int getDeviceFindTime() {
        return deviceFindTime;
    }

    /**
     * 设置发现设备的时间
     *
     * @param deviceFindTime 发现设备的时间
     */
    public void setDeviceFindTime(int deviceFindTime) {
        this.deviceFindTime = deviceFindTime;
    }

    /**
     * 配网前是否需要检测当前网关密码为空.默认检测
     *
     * @return 是否检测
     */
    public boolean isNeedCheckRouterPassword() {
        return needCheckRouterPassword;
    }

    /**
     * 配网前是否需要检测当前网关密码为空.默认检测
     *
     * @param need 是否检测
     */
    public void setNeedCheckRouterPassword(boolean need) {
        this.needCheckRouterPassword = need;
    }
}
