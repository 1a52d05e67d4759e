package com.branoro.msmartsdk.openapi;

import android.content.Context;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.business.impl.MSmartFamilyManagerImpl;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.openapi.event.MSmartEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry: initialises the SDK context and database, then hands out its managers by name
 * ("user_manager", "device_manager", "family_manager", "family_device_manager").
 */
public class MSmartSDK {

    public static final String USER_MANAGER = "user_manager";
    public static final String DEVICE_MANAGER = "device_manager";
    public static final String FAMILY_MANAGER = "family_manager";
    public static final String FAMILY_DEVICE_MANAGER = "family_device_manager";

    private static final MSmartSDK INSTANCE = new MSmartSDK();

    public static MSmartSDK getInstance() {
        return INSTANCE;
    }

    private final Map<String, Object> managers = new HashMap<>();

    private MSmartSDK() {
    }

    /**
     * Initialises the SDK; call once from Application.onCreate before any manager is used.
     */
    public synchronized void initSDK(Context context, String appId, String appKey, String appSrc, String clientId) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SDKContext.getInstance().initSDKContext(appContext, appId, appKey, appSrc, clientId);
        // The cloud's host, port and certificate, before the managers' requests copy them.
        SDKContext.getInstance().setParam(BuildConfig.IS_USE_HTTPS, BuildConfig.IS_FAMILY_TYPE, BuildConfig.IS_PRODUCT_ENV);
        DBManager.getInstance().initDatabase(appContext, DBManager.DB_NAME, DBManager.DB_VERSION);
        managers.clear();
        managers.put(USER_MANAGER, new MSmartUserManagerProxy());
        managers.put(DEVICE_MANAGER, new MSmartUserDeviceManagerProxy(appContext));
        managers.put(FAMILY_MANAGER, new MSmartFamilyManagerImpl());
        managers.put(FAMILY_DEVICE_MANAGER, new MSmartFamilyDeviceManagerProxy(appContext));
    }

    /**
     * The manager of the given name, or null before {@link #initSDK} or for an unknown name.
     */
    public synchronized Object getSDKManager(String name) {
        return managers.get(name);
    }

    public void registerSDKEvent(MSmartEventListener listener) {
        MSmartEventCenter.getInstance().registerSDKEvent(listener);
    }

    public void unRegisterSDKEvent(MSmartEventListener listener) {
        MSmartEventCenter.getInstance().unRegisterSDKEvent(listener);
    }
}
