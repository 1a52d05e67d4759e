/*
 * Runs ThinDownloadManager against an in-process HttpServer serving a 10000-byte firmware file,
 * collecting results and progress through a DownloadStatusListenerV1. One test downloads into a
 * subdirectory that does not exist yet and expects completion, identical bytes and a final
 * progress of 100. Another requests an unserved path and expects ERROR_UNHANDLED_HTTP_CODE with no
 * file left behind. A third checks that DownloadRequest refuses a non-HTTP URI when it is
 * constructed. awaitResult idles the main looper so listener calls posted there can run.
 */
package com.branoro.basecore.ai.b2b.core.util.downloadmanager;

import android.app.Application;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;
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

/**
 * The download manager fetches a file over HTTP from a server on this machine into the
 * destination and reports progress, completion or failure on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThinDownloadManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private final byte[] firmware = new byte[10000];
    /**
     * Only the terminal calls land here, so awaitResult stops at the first entry.
     */
    private final List<String> results = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < firmware.length; i++) {
            // Byte i wraps every 256, so the expected content is not uniform.
            firmware[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fw.zip", exchange -> {
            exchange.sendResponseHeaders(200, firmware.length);
            OutputStream os = exchange.getResponseBody();
            os.write(firmware);
            os.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private DownloadStatusListenerV1 listener() {
        return new DownloadStatusListenerV1() {
            @Override
            public void onDownloadComplete(DownloadRequest downloadRequest) {
                results.add("complete");
            }

            @Override
            public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                results.add("failed " + errorCode);
            }

            @Override
            public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int p) {
                progress.add(p);
            }
        };
    }

    private void awaitResult() throws InterruptedException {
        // At most 100 polls of 50 ms, about 5 s. If results is still empty afterwards,
        // results.get(0) throws.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadsFileAndReportsCompletion() throws Exception {
        // The lock directory is never created here, so passing requires the manager to create the
        // destination's parent itself.
        File target = new File(folder.getRoot(), "lock/fw.zip");
        ThinDownloadManager manager = new ThinDownloadManager(2);
        manager.add(new DownloadRequest(Uri.parse(url("/fw.zip")))
                .setDestinationURI(Uri.parse(target.getAbsolutePath()))
                .setStatusListener(listener()));
        awaitResult();

        assertEquals("complete", results.get(0));
        assertArrayEquals(firmware, Files.readAllBytes(target.toPath()));
        // Only the last progress value is checked, so the intermediate values and their count are
        // not constrained.
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void missingFileReportsHttpError() throws Exception {
        File target = new File(folder.getRoot(), "none.zip");
        new ThinDownloadManager(1).add(new DownloadRequest(Uri.parse(url("/none.zip")))
                .setDestinationURI(Uri.parse(target.getAbsolutePath()))
                .setStatusListener(listener()));
        awaitResult();

        assertEquals("failed " + ThinDownloadManager.ERROR_UNHANDLED_HTTP_CODE, results.get(0));
        // A failed HTTP status must leave no destination file behind.
        assertFalse(target.exists());
    }

    @Test(expected = IllegalArgumentException.class)
    public void onlyHttpUrlsAreAccepted() {
        // The constructor itself must throw, before the request ever reaches a manager.
        new DownloadRequest(Uri.parse("ftp://127.0.0.1/fw.zip"));
    }
}
