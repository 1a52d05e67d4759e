package com.branoro.ezcamera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.ezcamera.backend.HomeCameraBackend;
import com.branoro.ezcamera.helper.EzCameraManager;
import com.branoro.ezcamera.model.bean.HKCameraManager;
import com.branoro.lorreno.business.LCHttpDataApi;
import com.branoro.msmartsdk.access.SDKContext;
import com.lorreno.opensdk.cloud.LechangeCloudServer;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.cloud.EzvizCloudServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The camera clouds and the home backend's camera routes on this machine, with the app pointed at
 * them; house h1 belongs to account 13800000000, signed in, who has opened the EZVIZ service.
 */
public class CameraClouds {
    public static final String HOUSE = "h1";
    public static final String ACCOUNT = "13800000000";

    public final EzvizCloudServer ezviz = new EzvizCloudServer();
    public final LechangeCloudServer lechange = new LechangeCloudServer();
    public final HomeCameraBackend home = new HomeCameraBackend(ezviz, lechange);

    private final String savedBaseUrl = RetrofitManager.BASE_URL;

    public CameraClouds() throws IOException {
        System.setProperty(EzvizCloudServer.URL_PROPERTY, ezviz.url());
        System.setProperty(LechangeCloudServer.URL_PROPERTY, lechange.url());
        RetrofitManager.BASE_URL = home.url();
        RetrofitManager.sInstance = null;
        SDKContext.getInstance().initSDKContext(RuntimeEnvironment.getApplication(), "appId", "appKey", "appSrc", "1");
        SDKContext.getInstance().setAccount(ACCOUNT);
        SDKContext.getInstance().setAuthToken("auth-" + ACCOUNT);
        home.signIn("auth-" + ACCOUNT, ACCOUNT);
        EZOpenSDK.getInstance().setAccessToken(null);
        HKCameraManager.getInstance().setEZDeviceInfoList(null);
        home.addHouse(HOUSE, ACCOUNT);
        home.openYsService(ACCOUNT);
    }

    /** The camera D12345678 (verify code ABCDEF) on the account and in house h1; returns its devCode. */
    public String addEzvizCamera() throws Exception {
        ezviz.registerCamera("D12345678", "ABCDEF");
        EZOpenSDK.getInstance().setAccessToken(ezviz.accessToken(ACCOUNT));
        EZOpenSDK.getInstance().addDevice("D12345678", "ABCDEF");
        return EzCameraManager.addEZCamera("D12345678", "ABCDEF", HOUSE).blockingFirst();
    }

    /** The Lechange camera 5K0ABCDEF (security code sc01) bound to the account and in house h1. */
    public void addLechangeCamera() {
        lechange.registerDevice("5K0ABCDEF", "sc01");
        LCHttpDataApi.getAccessToken(HOUSE).blockingFirst();
        LCHttpDataApi.addDeviceToCloud(HOUSE, "5K0ABCDEF", "sc01", "乐橙摄像头").blockingFirst();
    }

    public void stop() {
        ezviz.stop();
        lechange.stop();
        home.stop();
        System.clearProperty(EzvizCloudServer.URL_PROPERTY);
        System.clearProperty(LechangeCloudServer.URL_PROPERTY);
        RetrofitManager.BASE_URL = savedBaseUrl;
        RetrofitManager.sInstance = null;
    }

    /** Runs the main looper, a second of its clock at a time, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
