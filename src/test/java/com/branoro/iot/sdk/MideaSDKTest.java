/*
 * Checks MideaSDK startup: managers are handed out only after initSDKWithAppID, the device manager
 * is a single DeviceManagerImpl, and an empty client id is rejected with IllegalArgumentException.
 */
package com.branoro.iot.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branoro.iot.sdk.internal.DeviceManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MideaSDKTest {

    @Test
    public void managersExistOnlyAfterStartWithAnAppId() {
        MideaSDK sdk = MideaSDK.getInstance();
        // The singleton outlives each test, so its fields are reset by hand to start from the
        // uninitialized state.
        sdk.mInitialized = false;
        sdk.mDeviceManager = null;
        assertNull(sdk.getDeviceManager());

        sdk.initSDKWithAppID(RuntimeEnvironment.getApplication(), "client", "secret", "https://cloud.example");
        assertTrue(sdk.getDeviceManager() instanceof DeviceManagerImpl);
        assertSame(sdk.getDeviceManager(), sdk.getDeviceManager());
        assertNotNull(sdk.getMqttSecondGatewayManager());
    }

    @Test
    public void startWithoutAClientIdIsRefused() {
        MideaSDK sdk = MideaSDK.getInstance();
        sdk.mInitialized = false;
        try {
            sdk.initSDKWithAppID(RuntimeEnvironment.getApplication(), "", "secret", "https://cloud.example");
            fail();
        } catch (IllegalArgumentException expected) {
            // params should not be null
        }
    }
}
