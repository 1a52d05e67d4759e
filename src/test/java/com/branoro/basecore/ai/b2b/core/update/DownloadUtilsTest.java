package com.branoro.basecore.ai.b2b.core.update;

import android.app.Application;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The upgrade download: the new apk is streamed from the server on this machine into its file,
 * with the length and progress reported as it arrives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /**
     * Filled with i * 7 truncated to a byte, so the content varies and a dropped or misplaced
     * chunk changes the file.
     */
    private final byte[] apk = new byte[50000];
    /**
     * Copy-on-write so the polling loop can stream over the list while a callback appends from
     * another thread.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 7);
        }
        // Port 0 lets the system pick a free port, and the tests read it back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/app-release.apk", exchange -> {
            // The declared length of 50000 is what the test expects onStartDownload to receive,
            // giving start 50000.
            exchange.sendResponseHeaders(200, apk.length);
            OutputStream os = exchange.getResponseBody();
            os.write(apk);
            os.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private DownloadListener listener() {
        return new DownloadListener() {
            @Override
            public void onStartDownload(long length) {
                calls.add("start " + length);
            }

            @Override
            public void onProgress(int progress) {
                calls.add("progress " + progress);
            }

            @Override
            public void onFinishDownload() {
                calls.add("finish");
            }

            @Override
            public void onFail(String errorInfo) {
                calls.add("fail " + errorInfo);
            }
        };
    }

    private void idleUntilDone() throws InterruptedException {
        // Stops on finish or on any call starting with fail, or else after 150 polls of 30 ms,
        // about 4.5 s.
        for (int i = 0; i < 150 && !calls.contains("finish") && calls.stream().noneMatch(c -> c.startsWith("fail")); i++) {
            Thread.sleep(30);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void apkIsWrittenWithProgress() throws Exception {
        File target = new File(folder.getRoot(), "app-release.apk");
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
        new DownloadUtils(base, listener()).download("app-release.apk", target.getAbsolutePath());
        idleUntilDone();

        assertEquals("start " + apk.length, calls.get(0));
        assertTrue(calls.contains("progress 100"));
        assertEquals("finish", calls.get(calls.size() - 1));
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void missingApkFails() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
        // No context matches none.apk, so HttpServer answers with a 404.
        new DownloadUtils(base, listener()).download("none.apk", new File(folder.getRoot(), "x.apk").getAbsolutePath());
        idleUntilDone();

        assertTrue(calls.toString(), calls.get(calls.size() - 1).startsWith("fail"));
    }
}
