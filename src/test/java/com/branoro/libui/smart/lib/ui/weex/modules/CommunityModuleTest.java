/*
 * Registers the community module with the Weex engine, builds a page instance on a Robolectric
 * activity, and calls two module methods through the page with one shared callback. Only the path
 * query is expected to answer. The second call, given a non-JSON argument, must add nothing, so
 * the single collected answer is the path reply.
 */
package com.branoro.libui.smart.lib.ui.weex.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A page's call of a module method reaches the registered module and its answer the page's
 * callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommunityModuleTest {

    @Test
    public void pageGetsCommunityBundlePath() throws Exception {
        // Registration comes before the instance is built and before any callModuleMethod, since
        // the page looks the module up by this name.
        WXSDKEngine.registerModule("community", CommunityModule.class);
        WXSDKInstance instance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        final List<Object> answers = new ArrayList<>();
        JSCallback callback = JsAnswers.into(answers);

        instance.callModuleMethod("community", "getCommunityWeexPath", "{}", callback);
        // Malformed argument: the size assertion below expects this call to invoke no callback at
        // all.
        instance.callModuleMethod("community", "commandInterface", "not json", callback);

        assertEquals(1, answers.size());
        // The answer arrives as a JSON string, so it is parsed before weexPath is read.
        assertEquals("xxx", new JSONObject((String) answers.get(0)).getString("weexPath"));
        assertTrue(instance.getModule("community") instanceof CommunityModule);
    }
}
