/*
 * Follows a community plugin page from the plugin jumper into WXEntryActivity, then a page pushed
 * from it into WXPageActivity, under Robolectric with a plain Application. Setup initialises
 * SDKContext with fixed app values for each test. Each page is written to disk before it is
 * opened, so the render finds its file. After each activity is built, the main looper is idled so
 * posted rendering work finishes before the instance's URL, template and root view are checked.
 */
package com.branoro.libui.smart.lib.ui.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.branoro.libui.smart.lib.ui.weex.util.WeexPathManager;
import com.branoro.libui.smart.lib.ui.weex.util.WeexPluginJumper;
import com.branoro.msmartsdk.access.SDKContext;
import com.taobao.weex.WXSDKEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The host screen renders the page its extras choose: a community plugin's sub-path under the
 * plugin directory, and a page the rendered page pushes (navigator) opens in WXPageActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WXEntryActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SDKContext.getInstance().initSDKContext(app, "1017", "key", "17", "1");
    }

    /**
     * Creates any missing parent directories first, so the plugin's nested sub-path can be
     * written. The file is overwritten if it exists and always written as UTF-8.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void opensTheCommunitySubPageAndPushedPages() throws Exception {
        String subPath = "weex/pages/parking.js";
        // The expected path is the plugin directory string concatenated directly with the
        // sub-path, the same file the activity is expected to load as its bundle URL.
        File page = new File(WeexPathManager.getInstance(WeexPathManager.PLUGIN_TYPE_COMMUNITY).getPluginFullDir() + subPath);
        write(page, "// {\"framework\":\"Vue\"}\nnew Vue({el:'#parking'})");

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The jumper starts the activity from the caller rather than returning an intent, so the
        // intent is taken from the caller's shadow and used to build WXEntryActivity.
        WeexPluginJumper.gotoPluginMainPage(caller, WeexPathManager.PLUGIN_TYPE_COMMUNITY, subPath);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        // Runs the work posted during setup, so the instance holds the bundle URL and the template
        // read from the file.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(page.getPath(), entry.mWxSdkInstance.getBundleUrl());
        assertEquals("// {\"framework\":\"Vue\"}\nnew Vue({el:'#parking'})", entry.mWxSdkInstance.getTemplate());
        // The rendered root view must be the container's first child.
        assertSame(entry.mWxSdkInstance.getRootView(), entry.getContainer().getChildAt(0));

        File next = new File(app.getFilesDir(), "bill.js");
        write(next, "new Vue({el:'#bill'})");
        // The push takes a JSON string with url and viewTag. The resulting intent is read from the
        // application's shadow, not the activity's, which shows it was started from the
        // application.
        WXSDKEngine.getActivityNavBarSetter().push("{\"url\":\"file://" + next.getPath() + "\",\"viewTag\":\"bill\"}");
        Intent pushed = shadowOf(app).getNextStartedActivity();
        assertEquals("file://" + next.getPath(), pushed.getStringExtra("weex_bundle_url"));
        // Resolving shows WXPageActivity is declared, so the pushed intent can really be started.
        assertNotNull(app.getPackageManager().resolveActivity(pushed, 0));
        WXPageActivity pageActivity = Robolectric.buildActivity(WXPageActivity.class, pushed).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("new Vue({el:'#bill'})", pageActivity.mWxSdkInstance.getTemplate());
        assertEquals("bill", pageActivity.getViewTag());
    }
}
