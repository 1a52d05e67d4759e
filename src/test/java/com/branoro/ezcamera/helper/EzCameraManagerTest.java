package com.branoro.ezcamera.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.branoro.basecore.ai.b2b.core.model.exception.ServerHttpException;
import com.branoro.msmartsdk.access.SDKContext;
import com.videogo.openapi.EZOpenSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EzCameraManagerTest {
    private Activity activity;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        SDKContext.getInstance().initSDKContext(app, "appId", "appKey", "appSrc", "1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String toastAfterAdding(String qrCode) {
        EzCameraManager.addCamera(activity, "house1", "master1", qrCode);
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void cameraIsAddedOnceAndASecondAddIsRefused() {
        EZOpenSDK.getInstance().setAccessToken("at.token");
        assertTrue(EzCameraManager.activityCameraOnEz(true, "D12345678", "ABCDEF").blockingFirst());
        try {
            EzCameraManager.activityCameraOnEz(true, "D12345678", "ABCDEF").blockingFirst();
            throw new AssertionError("second add accepted");
        } catch (ServerHttpException e) {
            assertEquals(120020, e.getErrorCode());
        }
    }

    @Test
    public void withoutAddOnlyTheFlagIsEmitted() {
        EZOpenSDK.getInstance().setAccessToken(null);
        assertTrue(EzCameraManager.activityCameraOnEz(false, "E12345678", "ABCDEF").blockingFirst());
    }

    @Test
    public void qrSerialNumbersAreCheckedBeforeAnyRequest() {
        assertEquals("序列号为空", toastAfterAdding(""));
        assertEquals("序列号有误", toastAfterAdding("ys7\n12345\nABCDEF\nCS-C6"));
        assertEquals("无法识别该二维码", toastAfterAdding("ys7\nD1234#678\nABCDEF\nCS-C6"));
    }

    @Test
    public void validSerialWithoutNetworkStopsAtTheNetworkCheck() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("网络异常，查询摄像头失败", toastAfterAdding("ys7\nD12345678\nABCDEF\nCS-C6"));
    }
}
