/*
 * Serves a small HTTP API with the JDK HttpServer on a free local port and points the speaker SDK
 * at it through a system property and Urls.changeBaseUrl. Access and refresh tokens, with an
 * expiry 100000 beyond the current system time, are saved before the module is used. The page then
 * calls getUserAllEquipList twice. Without houseId it answers error -1 at once; with a houseId it
 * answers after a network round trip. Every request path is recorded so the test can confirm the
 * device-list path was hit exactly once.
 */
package com.branoro.libui.smart.lib.ui.weex.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.branoro.msmartsdk.config.orion.XiaomeiBoundSDK;
import com.sdk.orion.utils.Constant;
import com.sdk.orion.utils.PublicMethod;
import com.sdk.orion.utils.Urls;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The speaker page's calls reach the speaker cloud through XiaomeiBoundSDK and OrionClient (a
 * small cloud on 127.0.0.1 answers), and a call without a house id is refused before the SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrionModuleTest {

    private HttpServer server;
    /**
     * Concurrent list because the server's handler thread adds paths while the test thread reads
     * them.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // A zero delay stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    @Test
    public void speakerListComesFromTheCloudAndNeedsAHouse() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            paths.add(path);
            // Only the device-list path gets a list body; any other path gets a generic success
            // reply, so other requests the SDK makes along the way also succeed.
            String reply = path.equals("/SmartHome/shGetUserAllEquipList")
                    ? "{\"err\":0,\"msg\":\"ok\",\"data\":[{\"sn\":\"SN1\",\"name\":\"mini\"}]}" : "{\"code\":\"200\",\"data\":{}}";
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the UTF-8 body, which can differ from the
            // string length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The property carries the server's actual port into the SDK's URL configuration.
        System.setProperty(Urls.TEST_HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        Urls.changeBaseUrl(0);
        XiaomeiBoundSDK.getInstance().init(RuntimeEnvironment.getApplication());
        Constant.saveAccessToken("access");
        Constant.saveRefreshToken("refresh");
        Constant.saveExpiresIn(PublicMethod.getSystemTimelong() + 100000);

        WXSDKEngine.registerModule("orion", OrionModule.class);
        WXSDKInstance page = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        List<Object> answers = new CopyOnWriteArrayList<>();
        JSCallback callback = JsAnswers.into(answers);

        page.callModuleMethod("orion", "getUserAllEquipList", "{}", callback);
        // Read without waiting: the missing houseId is refused synchronously, before any request
        // goes out.
        assertEquals(-1, new JSONObject((String) answers.get(0)).getInt("errorCode"));

        page.callModuleMethod("orion", "getUserAllEquipList", "{\"houseId\":\"h1\"}", callback);
        long end = System.currentTimeMillis() + 10000;
        while (answers.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        JSONObject answer = new JSONObject((String) answers.get(1));
        assertEquals(0, answer.getInt("errorCode"));
        assertEquals("SN1", answer.getJSONArray("data").getJSONObject(0).getString("sn"));
        // Exactly one device-list request: the refused first call sent none.
        assertEquals(1, paths.stream().filter(p -> p.equals("/SmartHome/shGetUserAllEquipList")).count());
    }
}
