package com.branoro.ezcamera.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.branoro.basecore.ai.b2b.core.model.exception.ServerHttpException;
import com.videogo.openapi.EZOpenSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EzCameraManagerTest {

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
}
