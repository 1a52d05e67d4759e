/*
 * Starts an AccountCloudServer on a free local port, points the SDK at it through a system
 * property set before initSDK, and marks the phone's active network as validated. The test
 * registers an account, an appliance and a third-party token on the server, then opens a device
 * page for that appliance. It sends one control frame through the page's bridgeModule twice, once
 * before log-in and once after. Results are added to thread-safe lists, and the await helper idles
 * the main looper in a loop so callbacks posted there can run.
 */
package com.branoro.libui.smart.lib.ui.weex.modules;

import static com.branoro.libui.smart.lib.ui.weex.modules.JsAnswers.into;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;

import com.branoro.libui.smart.lib.ui.weex.WXEntryActivity;
import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.cloud.AccountCloudServer;
import com.branoro.msmartsdk.devices.ApplianceStandIn;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserManager;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.taobao.weex.WXSDKEngine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A device page's control frame (startCmdProcess) goes through the SDK's device manager to the
 * account cloud stand-in, which relays it to the appliance stand-in; the appliance's answer comes
 * back to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BridgeModuleTest {

    private static final String APP_KEY = "bridge-test-key";
    /**
     * Shared by the appliance and the page's deviceInfo, so both name one device.
     */
    private static final String SN = "000000P0000000Q1F0C9D153F9A1B2C3";
    private AccountCloudServer cloud;
    /**
     * Copy-on-write lists let callbacks add from another thread while the test thread polls
     * isEmpty.
     */
    private final List<Object> ok = new CopyOnWriteArrayList<>();
    private final List<Object> failed = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud = new AccountCloudServer(APP_KEY);
        // Port 0 lets the server pick a free port, which baseUrl then reports, so the property is
        // set after start and before initSDK.
        cloud.start(0);
        System.setProperty("msmartsdk.cloud.url", cloud.baseUrl());
        MSmartSDK.getInstance().initSDK(RuntimeEnvironment.getApplication(), "1017", APP_KEY, "17", "1");
        // the phone's network is up and validated
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The validated capabilities are attached to whichever network getActiveNetwork returns.
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), validated);
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so a later test in the same JVM does not reach this stopped server.
        System.clearProperty("msmartsdk.cloud.url");
        cloud.stop();
    }

    /**
     * Polls until the condition holds and fails after 15 s of wall time. Each round idles the main
     * looper, since callbacks posted there do not run until it is idled, then sleeps 20 ms so
     * background threads can progress.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private WXEntryActivity devicePage() {
        // deviceInfo is a JSON extra with the device id, SN and type that the page sends commands
        // for, matching the appliance registered in the test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("deviceInfo", "{\"deviceId\":\"1001\",\"deviceSn\":\"" + SN + "\",\"deviceType\":\"0xAC\"}");
        WXEntryActivity page = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Joins signed decimal byte values with commas, so a byte 0xAA is written as -86.
     */
    private static String decString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(sb.length() == 0 ? "" : ",").append(b);
        }
        return sb.toString();
    }

    @Test
    public void controlFrameReachesTheApplianceAndItsAnswerThePage() throws Exception {
        // the third-party user open-1 (type 1) owns the air conditioner
        AccountCloudServer.Account user = cloud.addAccount(null, "third-1-open-1", "unused", "Ann");
        // The appliance starts with status bytes 00 00, so a later status of 01 1A shows the frame
        // reached it.
        ApplianceStandIn aircon = new ApplianceStandIn("1001", SN, (byte) 0xAC, new byte[]{0x00, 0x00});
        cloud.addAppliance(aircon, "aircon", user.userId);
        // Maps the open id to the token that loginWithThirdUser presents below, and the appliance
        // above belongs to that account's user id.
        cloud.thirdUsers.put("open-1", "third-token");
        WXSDKEngine.registerModule("bridgeModule", BridgeModule.class);
        WXEntryActivity page = devicePage();
        // Wraps the body 01 1A as a device-control datagram for type 0xAC, with 7 as the last
        // argument, and takes its raw bytes.
        byte[] control = UartDatagram.encodeDataBytes(new byte[]{0x01, 0x1A}, UartDatagram.MSG_TYPE_DEV_CONTROL, (byte) 0xAC, (byte) 7).getDataBytes();

        // before log-in the SDK refuses the frame and the page hears why
        page.mWxSdkInstance.callModuleMethod("bridgeModule", "startCmdProcess", decString(control), into(ok), into(failed));
        await("the refusal", () -> !failed.isEmpty());
        // The refusal must come before anything reaches the appliance.
        assertEquals(0, aircon.received.size());

        final Bundle[] login = new Bundle[1];
        ((MSmartUserManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.USER_MANAGER))
                .loginWithThirdUser("open-1", "third-token", 1, null, new MSmartDataCallback<Bundle>() {
                    @Override
                    public void onComplete(Bundle data) {
                        login[0] = data;
                    }

                    @Override
                    public void onError(MSmartErrorMessage errorMessage) {
                        throw new AssertionError(errorMessage.getErrorMessage());
                    }
                });
        await("the log-in", () -> login[0] != null);

        // The same frame is sent again, now while logged in.
        page.mWxSdkInstance.callModuleMethod("bridgeModule", "startCmdProcess", decString(control), into(ok), into(failed));
        await("the appliance's answer", () -> !ok.isEmpty());

        // The appliance's stored status now equals the body of the frame.
        assertArrayEquals(new byte[]{0x01, 0x1A}, aircon.status);
        JSONObject answer = new JSONObject((String) ok.get(0));
        assertEquals(0, answer.getInt("errorCode"));
        // messageBody is itself a JSON array string of the answering frame's bytes. Byte 0 must be
        // 0xAA, and byte 9 must equal the device-control message type.
        JSONArray frame = new JSONArray(answer.getString("messageBody"));
        assertEquals(0xAA, frame.getInt(0));
        assertEquals(UartDatagram.MSG_TYPE_DEV_CONTROL, frame.getInt(9));
    }
}
