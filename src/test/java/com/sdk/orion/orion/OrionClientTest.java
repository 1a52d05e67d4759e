/*
 * Runs the speaker SDK client against a JDK HttpServer on a free loopback port. Urls is pointed at
 * that port through a system property before the client is initialised. The handler replies from
 * the answers map, with 404 and an empty object for unknown paths, and records each path in order
 * together with its decoded form fields. Callbacks store their outcome in result or failCode and
 * failMessage and set done. await idles the main looper between short sleeps until done, so
 * callbacks posted to the main thread run. setUp stores tokens with a future expiry; tests change
 * them only to force authorisation, refresh or refusal.
 */
package com.sdk.orion.orion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.sdk.orion.bean.MyAlarmSetBean;
import com.sdk.orion.bean.SdkConfigBean;
import com.sdk.orion.bean.SpeakerInfo;
import com.sdk.orion.callback.AuthorizeCallBack;
import com.sdk.orion.callback.ContentCallBack;
import com.sdk.orion.callback.JsonCallback;
import com.sdk.orion.callback.MobileRegisterCallBack;
import com.sdk.orion.callback.VoidCallBack;
import com.sdk.orion.utils.Constant;
import com.sdk.orion.utils.Md5Util;
import com.sdk.orion.utils.ParamsUtils.Slots;
import com.sdk.orion.utils.PublicMethod;
import com.sdk.orion.utils.Urls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OrionClient's calls against a small speaker cloud on 127.0.0.1 that answers each path with a
 * fixed status and body and records the form fields it got.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrionClientTest {

    private HttpServer server;
    /**
     * Maps a path to a status and body pair; the status is kept as text and parsed on each
     * request.
     */
    private final Map<String, String[]> answers = new HashMap<>();
    /**
     * Arrival order of requests, which the refresh test uses to see that the token call came
     * first.
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * One form per path; a later request to the same path replaces the earlier record.
     */
    private final Map<String, Map<String, String>> forms = new HashMap<>();
    /**
     * The outcome fields are written by finish and fail; reportsFailures clears done by hand
     * between its steps.
     */
    private Object result;
    private int failCode;
    private String failMessage;
    private boolean done;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which is read back from getAddress below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String[] answer = answers.containsKey(path) ? answers.get(path) : new String[]{"404", "{}"};
            // The handler runs on the server's thread; one lock on paths covers both records.
            synchronized (paths) {
                paths.add(path);
                forms.put(path, readForm(exchange.getRequestBody()));
            }
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            // The declared length is the UTF-8 byte count of the body, so a body of "{}" is sent
            // with length 2.
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        // The property is set before changeBaseUrl and init run, so both see the local server's
        // address.
        System.setProperty(Urls.TEST_HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        Urls.changeBaseUrl(0);

        OrionClient.getInstance().init(RuntimeEnvironment.getApplication());
        SdkConfigBean config = new SdkConfigBean();
        config.setOvsClientId("ovs-id");
        config.setOvsClientSecret("ovs-secret");
        config.setUClientId("u-id");
        config.setUClientSecret("u-secret");
        // The OVS secret given here is the one the signature check in the first test appends.
        OrionClient.getInstance().startConfig(config);
        Constant.saveAccessToken("access");
        Constant.saveRefreshToken("refresh");
        // The expiry lies 1000 beyond the current time value, so requests use "access" without a
        // refresh.
        Constant.saveExpiresIn(PublicMethod.getSystemTimelong() + 1000);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void listsTheSpeakersWithASignedIntent() {
        answers.put("/ovs/query", new String[]{"200",
                "{\"code\":\"200\",\"desc\":\"ok\",\"data\":[{\"sn\":\"SN1\",\"speakerDeviceId\":\"d1\",\"name\":\"mini\"}]}"});

        OrionClient.getInstance().getSpeakerList(new JsonCallback<List<SpeakerInfo>>() {
            @Override
            public void onSucceed(List<SpeakerInfo> speakers) {
                finish(speakers);
            }

            @Override
            public void onFailed(int code, String message) {
                fail(code, message);
            }
        });
        await();

        @SuppressWarnings("unchecked")
        List<SpeakerInfo> speakers = (List<SpeakerInfo>) result;
        assertEquals(1, speakers.size());
        assertEquals("SN1", speakers.get(0).sn);
        assertEquals("d1", speakers.get(0).speakerDeviceId);
        Map<String, String> form = forms.get("/ovs/query");
        // The sign field must equal the MD5 of the params text followed by the client secret, i.e.
        // params + "ovs-secret".
        assertEquals(Md5Util.getStringMd5(form.get("params") + "ovs-secret"), form.get("sign"));
        assertEquals("access", JsonParser.parseString(form.get("params")).getAsJsonObject().get("union_access_token").getAsString());
        JsonArray intent = JsonParser.parseString(form.get("intent")).getAsJsonArray();
        assertEquals("getSpeakerList", intent.get(0).getAsJsonObject().get("intent").getAsString());
    }

    @Test
    public void setsAnAlarmWithThePagesSlotsUnchanged() {
        // The alarm answer nests its payload as data.data, and the test reads schedule_id 9 from
        // the inner object.
        answers.put("/ovs/query", new String[]{"200", "{\"code\":\"200\",\"data\":{\"data\":{\"schedule_id\":9}}}"});
        String page = "{\"time\":\"07:30\",\"repeat\":[1,7],\"label\":\"up\"}";

        // The page's JSON is parsed into the slots type and sent; the check below requires the
        // sent slots to equal the page JSON.
        OrionClient.getInstance().setAlarm(new Gson().fromJson(page, Slots.AlarmSet.class), new JsonCallback<MyAlarmSetBean>() {
            @Override
            public void onSucceed(MyAlarmSetBean bean) {
                finish(bean);
            }

            @Override
            public void onFailed(int code, String message) {
                fail(code, message);
            }
        });
        await();

        assertEquals(9, ((MyAlarmSetBean) result).getData().getAsJsonObject().get("schedule_id").getAsInt());
        JsonObject intent = JsonParser.parseString(forms.get("/ovs/query").get("intent")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("BizAlarm", intent.get("domain").getAsString());
        assertEquals("setAlarm", intent.get("intent").getAsString());
        // JsonElement equality compares structure and values, so the slots must arrive with
        // nothing added, dropped or changed.
        assertEquals(JsonParser.parseString(page), intent.get("slots"));
    }

    @Test
    public void authorizesWithTheHomeTokenThenLogsIn() {
        // The tokens are cleared first, so the tokens checked at the end can only come from the
        // token answer.
        Constant.saveAccessToken("");
        Constant.saveRefreshToken("");
        answers.put("/ucenter/oauth/authorize", new String[]{"200", "{\"code\":\"auth-code\"}"});
        answers.put("/ucenter/oauth/token", new String[]{"200", "{\"access_token\":\"a2\",\"refresh_token\":\"r2\"}"});

        OrionClient.getInstance().getMideaAuthorize("home-token", "3001", "cid", "secret", new AuthorizeCallBack() {
            @Override
            public void onResponse() {
                finish(true);
            }

            @Override
            public void onFailed(int code, String message) {
                fail(code, message);
            }
        });
        await();

        assertEquals(true, result);
        // The authorize form carries the home token, the token request exchanges the returned
        // code, and the code and both new tokens end up in Constant.
        assertEquals("home-token", forms.get("/ucenter/oauth/authorize").get("midea_token"));
        assertEquals("auth-code", forms.get("/ucenter/oauth/token").get("code"));
        assertEquals("auth-code", Constant.getAuthorizeCode());
        assertEquals("a2", Constant.getAccessToken());
        assertEquals("r2", Constant.getRefreshToken());
    }

    @Test
    public void registersThePhoneAndFetchesTheUserId() {
        answers.put("/mobile/register", new String[]{"200",
                "{\"code\":\"200\",\"data\":{\"mobileId\":\"m1\",\"mobileDeviceId\":\"md1\",\"controlSpeakerId\":\"s1\",\"controlSpeakerDeviceId\":\"sd1\"}}"});
        answers.put("/ucenter/user/id", new String[]{"200", "{\"data\":{\"user_id\":42,\"open_id\":\"open-1\"}}"});

        OrionClient.getInstance().mobileRegister(new MobileRegisterCallBack() {
            @Override
            public void onResponse() {
                finish(true);
            }

            @Override
            public void onFailed(int code, String message) {
                fail(code, message);
            }
        });
        await();

        // The register answer's ids are stored. The user id request then sends the mobile id from
        // that first answer, so the two calls depend on each other's order.
        assertEquals("m1", Constant.getMobileId());
        assertEquals("sd1", Constant.getSpeakerDeviceId());
        assertEquals(42, Constant.getUserID());
        assertEquals("open-1", Constant.getOpenID());
        assertEquals("m1", forms.get("/ucenter/user/id").get("mobile_id"));
    }

    @Test
    public void sendsTheWifiConfigBody() {
        answers.put("/Wifi/setInfo", new String[]{"200", "{\"code\":\"200\"}"});
        Map<String, String> body = new HashMap<>();
        body.put("request_key", "k1");

        OrionClient.getInstance().getConnectRequest("/Wifi/setInfo", body, voidCallBack());
        await();

        assertEquals(true, result);
        // The body map is sent as JSON text in a single data field.
        assertEquals("{\"request_key\":\"k1\"}", forms.get("/Wifi/setInfo").get("data"));
    }

    @Test
    public void postsToASmartHomePathAndReadsTheContentEnvelope() {
        answers.put("/SmartHome/shEquipRename", new String[]{"200", "{\"err\":0,\"msg\":\"ok\",\"data\":{\"renamed\":1}}"});
        Map<String, String> body = new HashMap<>();
        body.put("name", "kitchen");

        OrionClient.getInstance().getSmartHomeSdkPost("/SmartHome/shEquipRename", body, new ContentCallBack<String>() {
            @Override
            public void onSucceed(String data) {
                finish(data);
            }

            @Override
            public void onFailed(int code, String message) {
                fail(code, message);
            }
        });
        await();

        // In this envelope err 0 counts as success, and data reaches the callback as raw JSON
        // text.
        assertEquals("{\"renamed\":1}", result);
        assertEquals("{\"name\":\"kitchen\"}", forms.get("/SmartHome/shEquipRename").get("data"));
    }

    @Test
    public void refreshesAnExpiredTokenBeforeTheRequest() {
        // An expiry one below the current time forces a refresh before the request. The refresh
        // must be the first recorded path, and the request must then carry the fresh token.
        Constant.saveExpiresIn(PublicMethod.getSystemTimelong() - 1);
        answers.put("/ucenter/oauth/token", new String[]{"200", "{\"access_token\":\"fresh\",\"refresh_token\":\"r3\"}"});
        answers.put("/Wifi/setInfo", new String[]{"200", "{\"code\":\"200\"}"});

        OrionClient.getInstance().getConnectRequest("/Wifi/setInfo", null, voidCallBack());
        await();

        assertEquals("/ucenter/oauth/token", paths.get(0));
        assertEquals("refresh", forms.get("/ucenter/oauth/token").get("refresh_token"));
        assertEquals("fresh", JsonParser.parseString(forms.get("/Wifi/setInfo").get("params")).getAsJsonObject()
                .get("union_access_token").getAsString());
    }

    @Test
    public void reportsFailures() {
        // no token: refused at once, nothing sent
        Constant.saveAccessToken("");
        // With no access token the failure arrives synchronously with code 1111, so no await is
        // needed and nothing reaches the server.
        OrionClient.getInstance().getConnectRequest("/Wifi/setInfo", null, voidCallBack());
        assertTrue(done);
        assertEquals(1111, failCode);
        assertTrue(paths.isEmpty());
        Constant.saveAccessToken("access");

        // the cloud's envelope with another code
        done = false;
        answers.put("/Wifi/setInfo", new String[]{"200", "{\"code\":\"500\",\"desc\":\"busy\"}"});
        OrionClient.getInstance().getConnectRequest("/Wifi/setInfo", null, voidCallBack());
        await();
        // The envelope's code text "500" becomes failCode 500 even though the HTTP status was 200.
        assertEquals(500, failCode);

        // the user center's error body with an HTTP error
        done = false;
        // With HTTP 401 and an error body, failCode and the message come from the body's
        // error_code and error fields.
        answers.put("/ucenter/oauth/token", new String[]{"401", "{\"error_code\":40101,\"error\":\"bad token\"}"});
        OrionClient.getInstance().bindLogin("c", new com.sdk.orion.callback.BindLoginCallBack() {
            @Override
            public void onResponse() {
                finish(true);
            }

            @Override
            public void onFailed(int code, String message) {
                fail(code, message);
            }
        });
        await();
        assertEquals(40101, failCode);
        assertEquals("bad token", failMessage);

        // nobody listening: no HTTP status at all
        done = false;
        // With the server stopped, the connection itself fails, and the test expects code 701411.
        server.stop(0);
        OrionClient.getInstance().getConnectRequest("/Wifi/setInfo", null, voidCallBack());
        await();
        assertEquals(701411, failCode);
    }

    private VoidCallBack voidCallBack() {
        return new VoidCallBack() {
            @Override
            public void onResponse() {
                finish(true);
            }

            @Override
            public void onFailed(int code, String message) {
                fail(code, message);
            }
        };
    }

    /**
     * finish and fail are the only writers of the outcome fields; each one sets done last.
     */
    private void finish(Object value) {
        result = value;
        done = true;
    }

    private void fail(int code, String message) {
        failCode = code;
        failMessage = message;
        done = true;
    }

    /**
     * Waits up to 10 seconds, idling the main looper and sleeping 5 ms per turn. It then requires
     * done, and a non-null result or, when result is null, a non-null failMessage.
     */
    private void await() {
        long end = System.currentTimeMillis() + 10000;
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no answer", done);
        assertNotNull(result == null ? failMessage : result);
    }

    /**
     * Reads the whole body, splits it on & and then at each pair's first =, and URL-decodes both
     * sides; an empty body gives an empty map.
     */
    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        String text = out.toString("UTF-8");
        if (!text.isEmpty()) {
            // For example, "sign=ab&params=%7B%7D" gives sign → ab and params → {}.
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
