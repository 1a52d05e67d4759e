/*
 * Runs MeizhiH5Update's plugin check against a local HomeBackendServer. setUp sets the SDK's auth
 * token to the server's token and RetrofitManager's base URL to the server's URL. Each test puts a
 * version, and sometimes zip bytes, for the smart-home plugin type into the server's
 * pluginVersions and pluginZips maps. It then calls update with an older local version and
 * compares the string that the callback left. The success case also reads the unpacked entry file
 * and checks the server's request log for the zip download.
 */
package com.branoro.msmartsdk.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.branoro.basecore.ai.b2b.core.backend.HomeBackendServer;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.libui.smart.lib.ui.weex.util.WeexPathManager;
import com.branoro.msmartsdk.SdkCloudRule;
import com.branoro.msmartsdk.access.SDKContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The weex plugin update: checked on the home backend stand-in, downloaded and unpacked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginUpdateTest {

    private HomeBackendServer home;
    private final String type = WeexPathManager.PLUGIN_TYPE_SMART_HOME;

    @Before
    public void setUp() throws Exception {
        home = new HomeBackendServer();
        SDKContext.getInstance().setContext(RuntimeEnvironment.getApplication());
        SDKContext.getInstance().setAuthToken(home.accessToken);
        RetrofitManager.BASE_URL = home.baseUrl();
        // sInstance is nulled after BASE_URL changes and again in tearDown, so a later test does
        // not start with the instance this one used.
        RetrofitManager.sInstance = null;
    }

    @After
    public void tearDown() {
        home.stop();
        RetrofitManager.sInstance = null;
    }

    /**
     * The try-with-resources closes the ZipOutputStream before toByteArray, which writes the
     * archive's central directory, so the returned bytes form a complete one-entry zip.
     */
    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * Runs one check for the smart-home type with the given local version and returns what
     * SdkCloudRule.await gives for the shared reference. onSucceed stores the version prefixed
     * with v, and onError stores the message. The percent, step and request-listener callbacks are
     * ignored.
     */
    private Object update(String localVersion) {
        AtomicReference<Object> result = new AtomicReference<>();
        new MeizhiH5Update(type, new MeizhiH5Update.PluginUpdateCallback() {
            @Override
            public void onPercent(int percent) {
            }

            @Override
            public void onStep(int step) {
            }

            @Override
            public void onSucceed(String version) {
                // The v prefix keeps a success, such as v1.1, apart from any error text.
                result.set("v" + version);
            }

            @Override
            public void onError(String errorMsg) {
                result.set(errorMsg);
            }
        }, localVersion, false).checkPlugin(new H5RequestListener() {
            @Override
            public void onStartRequest() {
            }

            @Override
            public void onRequestSuccess() {
            }

            @Override
            public void onRequestError(String msg) {
            }
        });
        return SdkCloudRule.await(result);
    }

    @Test
    public void aNewerPluginIsDownloadedAndUnpacked() throws Exception {
        // The server reports 1.1 against local 1.0, so the plugin counts as newer and its zip,
        // with one JS file under weex/tab, is fetched.
        home.pluginVersions.put(type, "1.1");
        home.pluginZips.put(type, zip("weex/tab/home.js", "// home page"));

        assertEquals("v1.1", update("1.0"));

        // Its content matching the zipped text shows the archive was extracted to the entry path,
        // not only downloaded.
        File entry = new File(WeexPathManager.getInstance(type).getEntryFullPath(null));
        assertEquals("// home page", new String(Files.readAllBytes(entry.toPath()), StandardCharsets.UTF_8));
        assertTrue(home.requests.contains("/plugins/" + type + ".zip"));
    }

    @Test
    public void aMissingOrBrokenZipIsAnError() throws Exception {
        home.pluginVersions.put(type, "1.2");
        // A newer version with no zip registered fails at the download step and yields the
        // download error text.
        assertEquals("downloadFromCould file error", update("1.0"));

        // Bytes that are not a zip pass the download and fail at unpacking instead.
        home.pluginZips.put(type, "not a zip".getBytes(StandardCharsets.UTF_8));
        assertEquals("error UnZipFolder", update("1.0"));
    }
}
