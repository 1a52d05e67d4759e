package com.branoro.lorreno.business;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.branoro.lorreno.business.utils.TimeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.branoro.lorreno.business.entity.ChannelInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LorrenoBusinessTest {

    @Test
    public void recordBeginTimeIsShownAsTimeOfDay() {
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(2026, Calendar.DECEMBER, 16, 7, 5, 9);
            assertEquals("07:05:09", TimeHelper.getTimeHMS(c.getTimeInMillis()));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void bindWithoutConfiguredCloudAddressReportsNoServer() {
        System.clearProperty(Business.OPENAPI_URL_PROPERTY);
        Integer code = LCHttpDataApi.bindDevice("5K0ABCDEF", "sc01").blockingFirst();
        assertEquals(Business.ERROR_NO_SERVER, code.intValue());
    }

    /** A local Lechange open API: binds only with security code sc01 and lists one camera. */
    private HttpServer startCloud() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/openapi", exchange -> {
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            String reply;
            if (exchange.getRequestURI().getPath().endsWith("/bindDevice")) {
                reply = body.contains("\"code\":\"sc01\"")
                        ? "{\"result\":{\"code\":\"0\",\"msg\":\"ok\",\"data\":{}}}"
                        : "{\"result\":{\"code\":\"3041\",\"msg\":\"wrong code\"}}";
            } else {
                reply = "{\"result\":{\"code\":\"0\",\"data\":{\"devices\":[{\"deviceId\":\"5K0ABCDEF\",\"channels\":[{\"channelId\":0}]}]}}}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty(Business.OPENAPI_URL_PROPERTY,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/openapi/");
        return server;
    }

    @Test
    public void deviceIsBoundWithItsSecurityCodeAndItsChannelListed() throws Exception {
        HttpServer server = startCloud();
        try {
            Business.getInstance().setToken("lc.token");
            assertEquals(0, LCHttpDataApi.bindDevice("5K0ABCDEF", "sc01").blockingFirst().intValue());
            assertEquals(3041, LCHttpDataApi.bindDevice("5K0ABCDEF", "bad").blockingFirst().intValue());
            List<ChannelInfo> channels = Business.getInstance().getChannelList().blockingFirst();
            assertEquals(1, channels.size());
            assertEquals("0$5K0ABCDEF", channels.get(0).getUuid());
        } finally {
            server.stop(0);
            System.clearProperty(Business.OPENAPI_URL_PROPERTY);
        }
    }
}
