package com.branoro.libui.smart.lib.ui.weex;

import com.branoro.msmartsdk.common.network.network.NetworkMonitor;

import java.lang.reflect.Field;

/** For tests that open the Weex host screen. */
public final class WeexHostTests {

    private WeexHostTests() {
    }

    /**
     * The host screen registers with NetworkMonitor, which keeps the first application it is
     * built on; each test has an application of its own, so a test that opened the host drops it.
     */
    public static void forgetNetworkMonitor() throws Exception {
        Field instance = NetworkMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
