/*
 * Connects a Weex component to a CalendarView inflated from a layout resource. Selected days and
 * an active color go into the view, and day taps come back out as a "change" event. The layout
 * engine sizes the component with a measurement built from the same layout that
 * initComponentHostView inflates. setProperty turns the "value" property, a JSON array of objects
 * that each carry a "date" field, into a list of day strings. The day listener is created lazily
 * on the first "change" registration and kept in a shared field, so later registrations reuse it.
 */
package com.branoro.libui.smart.lib.ui.weex.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

import com.branoro.libui.smart.lib.ui.weex.util.MeasurementUtil;
import com.branoro.libui.smart.lib.ui.widgets.CalendarView;
import com.branoro.msmartsdk.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 属性：
 * activeColor、value
 */
@Component(lazyload = false)
public class MSmartWXCalendarView extends WXComponent<CalendarView> {
    /**
     * Stays null until a "change" event is registered while a host view exists, and is built only
     * once.
     */
    public CalendarView.OnDaySelectedListener mListener;

    public MSmartWXCalendarView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        // Delegates to the four-argument constructor with component type 0.
        this(instance, parent, 0, basicComponentData);
    }

    @Override
    public void addEvent(String event) {
        super.addEvent(event);
        if (event != null && event.equals("change")) {
            // With no host view, nothing is attached; the listener is set only by a later
            // registration that finds the view.
            if (getHostView() != null) {
                if (mListener == null) {
                    mListener = new CalendarView.OnDaySelectedListener() {
                        @Override
                        public void onDaySelected(String curTag, boolean checked, List<String> checkedList) {
                            // Copies the checked list into an array so the event payload carries a
                            // plain string array; an empty list gives an empty array.
                            String[] days = new String[checkedList.size()];
                            for (int i = 0; i < checkedList.size(); i ++) {
                                days[i] = checkedList.get(i);
                            }

                            Map<String, Object> daySelectedInfo = new HashMap<>();
                            daySelectedInfo.put("curTag", curTag);
                            daySelectedInfo.put("checked", checked);
                            daySelectedInfo.put("checkedList", days);

                            fireEvent("change", daySelectedInfo);
                        }
                    };
                }

                getHostView().setOnDaySelectedListener(mListener);
            }
        }
    }

    @WXComponentProp(name = "activeColor")
    public void setActiveColor(String color) {
        getHostView().setActiveColor(color);
    }

    @Override
    public boolean setProperty(String key, Object param) {
        switch (key) {
            case "value":
                List<String> days = new ArrayList<String>();
                try {
                    // A missing or non-string value falls back to "[]", which gives an empty list
                    // and so an empty selection. Example: [{"date":"d1"},{"date":"d2"}] gives the
                    // list ["d1","d2"].
                    String daysString = WXUtils.getString(param, "[]");
                    JSONArray array = new JSONArray(daysString);
                    for (int i = 0; i < array.length(); i ++) {
                        String day = array.getJSONObject(i).getString("date");
                        if (day != null) {
                            days.add(day);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                setSelectDays(days);
                // Returning true marks the key as handled, so super.setProperty is not called for
                // it.
                return true;
            case "activeColor":
                setActiveColor(WXUtils.getString(param, "#FF00B9EF"));
                return true;
        }
        return super.setProperty(key, param);
    }

    @WXComponentProp(name = "value")
    public void setSelectDays(List<String> selectDays) {
        ((CalendarView) getHostView()).setSelectDays(selectDays);
    }

    public MSmartWXCalendarView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
        setContentBoxMeasurement(MeasurementUtil.getInstance().getMeasurement(this, R.layout.wx_material_calendar));
    }

    @Override
    public CalendarView initComponentHostView(@NonNull Context context) {
        return (CalendarView) LayoutInflater.from(context).inflate(R.layout.wx_material_calendar, null);
    }

}
