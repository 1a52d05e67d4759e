/*
 * Checks that MLCManager refuses multicast configuration when Wi-Fi is disabled: the SDK context
 * is given the application, Wi-Fi is switched off through WifiManager, and the error the callback
 * receives must carry 4876.
 */
package com.branoro.msmartsdk.business.internal.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Multicast configuration needs the phone on Wi-Fi; without it the call fails at once with 4876.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MLCManagerTest {

    @Test
    public void withoutWifiTheMulticastIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        SDKContext.getInstance().setContext(context);
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        final AtomicReference<MSmartErrorMessage> error = new AtomicReference<>();
        new MLCManager().startSendMulticast("secret", "home", new int[]{1, 2, 3, 4}, new MSmartDataCallback<Void>() {
            @Override
            public void onComplete(Void data) {
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                error.set(errorMessage);
            }
        });
        // The error is read right after the call, with no looper run or wait, so the refusal must
        // reach onError before startSendMulticast returns; an onComplete instead would leave the
        // reference null and fail here.
        assertEquals(4876, error.get().getErrorCode());
    }
}
