/*
 * Wraps a TimeSelectView as a Weex component, inflated and measured from the same wx_time_select
 * layout. setProperty converts "value" and "type" with defaults and forwards them to the view
 * through the annotated setters. Registering the "change" event connects the view's time-changed
 * callback, so each time string the view reports is fired back to the page.
 */
package com.branoro.libui.smart.lib.ui.weex.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

import com.branoro.libui.smart.lib.ui.weex.util.MeasurementUtil;
import com.branoro.libui.smart.lib.ui.widgets.TimeSelectView;
import com.branoro.msmartsdk.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 时间选择器组件
 */
@Component(lazyload = false)
public class MSmartWXTimeSelect extends WXComponent<TimeSelectView> {

    /**
     * Created lazily on the first "change" registration made while the host view exists, and
     * reused after that.
     */
    public TimeSelectView.OnTimeChangedListener mListener;

    public MSmartWXTimeSelect(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        this(instance, parent, 0, basicComponentData);
    }

    public MSmartWXTimeSelect(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
        setContentBoxMeasurement(MeasurementUtil.getInstance().getMeasurement(this, R.layout.wx_time_select));
    }

    @Override
    public TimeSelectView initComponentHostView(@NonNull Context context) {
        return (TimeSelectView) LayoutInflater.from(context).inflate(R.layout.wx_time_select, null);
    }

    @Override
    public void addEvent(String type) {
        super.addEvent(type);
        if (type != null) {
            if (type.equals("change")) {
                if (getHostView() != null) {
                    // Only the listener's creation is guarded. setOnTimeChangedListener runs on
                    // every "change" registration and re-attaches the same instance.
                    if (mListener == null) {
                        mListener = new TimeSelectView.OnTimeChangedListener() {
                            @Override
                            public void onTimeChanged(String time) {
                                Map<String, Object> data = new HashMap<>(2);
                                // The time string from the view is passed on unchanged under the
                                // key "time".
                                data.put("time", time);
                                fireEvent("change", data);
                            }
                        };
                    }
                    getHostView().setOnTimeChangedListener(mListener);
                }
            }
        }
    }

    @WXComponentProp(name = "value")
    public void setTime(String time) {
        // The "value" property sets the view's start time, not a separate current value.
        getHostView().setStartTime(time);
    }

    @WXComponentProp(name = "type")
    public void setType(String type) {
        getHostView().setDataShowType(type);
    }

    @Override
    public boolean setProperty(String key, Object param) {
        switch (key) {
            case "value": {
                // If the param cannot be read, value defaults to "00:00" and type to "time". Both
                // cases return true, so super.setProperty never sees these keys.
                String value = WXUtils.getString(param, "00:00");
                setTime(value);
                return true;
            }
            case "type": {
                String value = WXUtils.getString(param, "time");
                setType(value);
                return true;
            }
        }
        return super.setProperty(key, param);
    }
}
