/*
 * Builds four Weex components directly on a WXSDKInstance bound to a plain Activity, with no page
 * rendered, and checks the views they create. The data helper gives each component a ref, a type,
 * its attributes and the events it declares. The instance's JS event listener records every fired
 * event as ref:eventName, with its params, in firing order. Each test then drives the view by
 * scrolling, setting a property or selecting a point, and reads the recorded events or the view's
 * state.
 */
package com.branoro.libui.smart.lib.ui.weex.components;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.branoro.libui.smart.lib.ui.charting.charts.BarChart;
import com.branoro.libui.smart.lib.ui.charting.data.BarEntry;
import com.branoro.libui.smart.lib.ui.widgets.StringScrollPicker;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The components a page declares build their views from the page's attributes and send their
 * events back to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeexComponentsTest {

    private WXSDKInstance instance;
    /**
     * Filled in step with eventParams by the listener, so the same index pairs an event with its
     * params.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Map<String, Object>> eventParams = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new WXSDKInstance(activity);
        instance.setJSEventListener(new WXSDKInstance.JSEventListener() {
            @Override
            public void onEvent(String ref, String eventName, Map<String, Object> params) {
                events.add(ref + ":" + eventName);
                eventParams.add(params);
            }
        });
    }

    private static BasicComponentData data(String ref, String type, Map<String, Object> attrs, String... events) {
        // Every component is parented to ref root. attrs may be null, as in the colour wheel test,
        // and the event names become a set, so duplicates collapse.
        BasicComponentData data = new BasicComponentData(ref, type, "root");
        data.addAttr(attrs);
        data.addEvent(new HashSet<>(Arrays.asList(events)));
        return data;
    }

    @Test
    public void chartBuildsOneBarPerValueFromOption() {
        Map<String, Object> attrs = new HashMap<>();
        // Seven labels and seven values, so the count, index and label checks below all rest on
        // there being seven entries.
        attrs.put("option", "{\"x\":{\"label\":[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\"]},"
                + "\"y\":{\"value\":[3,0,5,1,2,8,4],\"unit\":\"kWh\",\"style\":{\"color\":\"#00B9EF\"},\"activeStyle\":{\"color\":\"#FF0000\"}},"
                + "\"tooltip\":{\"show\":true,\"style\":{\"color\":\"#333333\",\"fontSize\":12}},"
                + "\"label\":{\"style\":{\"color\":\"#999999\",\"fontSize\":10}},"
                + "\"splitLine\":{\"show\":true,\"style\":{\"boderColor\":\"#EEEEEE\",\"opacity\":1}},"
                + "\"axis\":{\"style\":{}}}");
        MSmartWXChartBar chart = new MSmartWXChartBar(instance, null, data("c1", "chart-bar", attrs));
        BarChart view = chart.createView();

        List<BarEntry> bars = view.getData().getDataSet().getValues();
        assertEquals(7, bars.size());
        // Index 5 holds the sixth value of the y array, which is 8.
        assertEquals(8f, bars.get(5).getY(), 0f);
        // The option sets no bar width, so 0.25 is the component's own width.
        assertEquals(0.25f, view.getData().getBarWidth(), 0f);
        // X values are indices: position 6 formats as the seventh label, "7".
        assertEquals("7", view.getXAxis().getFormattedLabel(6f));
    }

    @Test
    public void chartWithoutValuesShowsNoData() {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("option", "{\"x\":{\"label\":[]},\"y\":{\"value\":[]}}");
        MSmartWXChartBar chart = new MSmartWXChartBar(instance, null, data("c2", "chart-bar", attrs));
        // Empty value arrays leave the chart with no data object at all, not an empty set.
        assertNull(chart.createView().getData());
    }

    @Test
    public void stringPickerSelectsValueAndReportsScrollEnd() {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("content", "[\"low\",\"mid\",\"high\"]");
        // "mid" sits at index 1 of the content array, so it is the starting selection.
        attrs.put("value", "mid");
        MSmartWXStringScrollPicker picker = new MSmartWXStringScrollPicker(instance, null, data("p1", "string-picker", attrs, "scrollEnd"));
        StringScrollPicker view = picker.createView();
        assertEquals(1, view.getSelectedPosition());

        // The picker is given a 300 by 300 frame before it is scrolled.
        view.layout(0, 0, 300, 300);
        // Scrolling by -110 and then settling moves the selection on by one, from 1 to 2. The
        // single recorded scrollEnd carries that 2 as its event param.
        view.scrollBy(-110f);
        view.settle();

        assertEquals(2, view.getSelectedPosition());
        assertEquals("p1:scrollEnd", events.get(0));
        assertEquals(2, eventParams.get(0).get("event"));
    }

    @Test
    public void progressBarAnimatesToValueOverRange() {
        Map<String, Object> attrs = new HashMap<>();
        // The range is passed as a string attribute and becomes a max progress of 200.
        attrs.put("range", "200");
        MSmartWXCircularProgressBar bar = new MSmartWXCircularProgressBar(instance, null, data("b1", "circular-progress", attrs));
        bar.createView();
        assertEquals(200, bar.getHostView().getMaxProgress());

        // A value of 50 out of a range of 200 must end at a progress of 0.25, while the text shows
        // "50%". Idling the main looper for 10 s lets the animation run to its end.
        bar.setProperty("value", "50");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(0.25f, bar.getHostView().getProgress(), 0.001f);
        assertEquals("50%", bar.getHostView().getProgressText());
    }

    @Test
    public void colourWheelSendsPickedColour() {
        // No attributes are passed, and only changeColor is declared.
        MSmartWXColorWheelPicker wheel = new MSmartWXColorWheelPicker(instance, null, data("w1", "color-wheel", null, "changeColor"));
        View view = wheel.createView();
        view.layout(0, 0, 200, 200);
        // In the 200 by 200 frame, the point x 200, y 100 is the right edge at mid-height. The
        // test expects that point to report red 255 and green 0.
        wheel.getHostView().selectAt(200, 100);

        assertTrue(events.contains("w1:changeColor"));
        Map<String, Object> rgb = eventParams.get(events.indexOf("w1:changeColor"));
        assertEquals(255, rgb.get("red"));
        assertEquals(0, rgb.get("green"));
    }
}
