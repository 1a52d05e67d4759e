package com.branoro.msmartsdk.access.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.UserRequest;
import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * A cloud request as the user manager makes it: signed with the app key, sent to a local stand-in
 * of the account cloud on 127.0.0.1 (which checks the sign), and its reply resolved by JsonResolver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserRequestCloudTest {

    private static final String APP_KEY = "cloud-test-app-key";
    private HttpServer server;
    private String lastPath;

    @Before
    public void setUp() throws Exception {
        SDKContext context = SDKContext.getInstance();
        context.initSDKContext(RuntimeEnvironment.getApplication(), "1017", APP_KEY, "17", "1");
        context.setParam(true, false, true);
        context.setSessionID("session-1");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastPath = exchange.getRequestURI().getPath();
            Map<String, String> params = parse(read(exchange.getRequestBody()));
            String reply;
            if (!sign(lastPath, params).equals(params.get("sign"))) {
                reply = "{\"errorCode\":3144,\"msg\":\"sign error\"}";
            } else if (!"session-1".equals(params.get("sessionId"))) {
                reply = "{\"errorCode\":3106,\"msg\":\"invalid session\"}";
            } else {
                reply = "{\"errorCode\":0,\"msg\":\"ok\",\"result\":{\"id\":\"42\",\"nickname\":\"Ann\",\"mobile\":\"13800000000\"}}";
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        context.host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void userInfoIsSignedSentAndResolved() {
        HttpResponse<UserInfoResult> response = new UserRequest().getUserInfoRequestContext().submitRequest(null).getResponse();

        assertEquals("/user/info/get", lastPath);
        assertTrue(response.getMessage(), response.isSuccess());
        UserInfoResult user = response.getResult();
        assertEquals("42", user.id);
        assertEquals("Ann", user.getUser().getUserNickName());
        assertEquals("13800000000", user.mobile);
    }

    @Test
    public void aServerErrorAndAnUnreachableHostAreTold() {
        SDKContext.getInstance().setSessionID("stale");
        HttpResponse<UserInfoResult> refused = new UserRequest().getUserInfoRequestContext().submitRequest(null).getResponse();
        assertFalse(refused.isSuccess());
        assertEquals(HttpResponse.CODE_SERVER_ERROR, refused.getCode());
        assertEquals(3106, refused.getResultCode());
        assertEquals("invalid session", refused.getMessage());

        server.stop(0);
        HttpResponse<UserInfoResult> down = new UserRequest().getUserInfoRequestContext().submitRequest(null).getResponse();
        assertEquals(HttpResponse.CODE_NETWORK_ERROR, down.getCode());
    }

    /** The sign rule the cloud checks: path, sorted key=value pairs, app key, SHA-256. */
    private static String sign(String path, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(path);
        boolean first = true;
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().equals("sign")) {
                continue;
            }
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return EncodeAndDecodeUtils.getInstance().encodeSHA(sb.append(APP_KEY).toString());
    }

    private static Map<String, String> parse(String form) throws java.io.UnsupportedEncodingException {
        Map<String, String> map = new TreeMap<>();
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
