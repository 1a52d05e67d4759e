/*
 * Wraps a StringScrollPicker view as a Weex component: the view is inflated from
 * wx_string_scroll_picker, and the content box is measured from that same layout. Properties
 * arrive through setProperty, which converts each raw param and routes it to an annotated setter,
 * and each setter forwards to the host view. Registering the "scrollEnd" event attaches one shared
 * listener that reports the selected position back to the page. Setters use getHostView() without
 * a null check, so properties must be applied after the view exists.
 */
package com.branoro.libui.smart.lib.ui.weex.components;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

import com.branoro.libui.smart.lib.ui.weex.util.MeasurementUtil;
import com.branoro.libui.smart.lib.ui.widgets.ScrollPickerView;
import com.branoro.libui.smart.lib.ui.widgets.StringScrollPicker;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.common.utils.LogUtils;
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
 * 竖直滚轮组件
 */
@Component(lazyload = false)
public class MSmartWXStringScrollPicker extends WXComponent<StringScrollPicker> {

    /**
     * Stays null until a "scrollEnd" event is registered while the host view exists; after that
     * the same instance is reused.
     */
    public ScrollPickerView.OnSelectedListener mListener;

    public MSmartWXStringScrollPicker(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        this(instance, parent, 0, basicComponentData);
    }

    public MSmartWXStringScrollPicker(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
        // Measuring with the same layout that initComponentHostView inflates keeps Weex's computed
        // size in line with the real view.
        setContentBoxMeasurement(MeasurementUtil.getInstance().getMeasurement(this, R.layout.wx_string_scroll_picker));
    }

    @Override
    public StringScrollPicker initComponentHostView(@NonNull Context context) {
        // Inflated with a null parent, so the layout gets no parent layout params; Weex attaches
        // and positions the view itself.
        return (StringScrollPicker) LayoutInflater.from(context).inflate(R.layout.wx_string_scroll_picker, null);
    }

    @Override
    public void addEvent(String type) {
        super.addEvent(type);
        if (type != null) {
            if (type.equals("scrollEnd")) {
                // The listener is built only once, so a second registration is skipped. If the
                // host view does not exist yet, this call attaches nothing.
                if (getHostView() != null && mListener == null) {
                    mListener = new ScrollPickerView.OnSelectedListener() {
                        @Override
                        public void onSelected(ScrollPickerView scrollPickerView, int position) {
                            LogUtils.d("onSelected() position = " + position);
                            Map<String, Object> params = new HashMap<>(2);
                            // The payload carries the selected index under the key "event", not
                            // the item text.
                            params.put("event", position);
                            fireEvent("scrollEnd", params);
                        }
                    };
                    getHostView().setOnSelectedListener(mListener);
                }
            }
        }
    }

    @WXComponentProp(name = "content")
    public void setContent(List<String> displayData) {
        getHostView().setDisPlayData(displayData);
    }

    @WXComponentProp(name = "normalTextSize")
    public void setNormalTextSize(int normalTextSize) {
        getHostView().setNormalTextSize(normalTextSize);
    }

    @WXComponentProp(name = "normalTextColor")
    public void setNormalTextColor(String normalTextColor) {
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for any string it cannot parse.
        int color = Color.parseColor(normalTextColor);
        getHostView().setNormalTextColor(color);
    }

    @WXComponentProp(name = "selectedTextSize")
    public void setSelectedTextSize(int selectedTextSize) {
        getHostView().setSelectTextSize(selectedTextSize);
    }

    @WXComponentProp(name = "selectedTextColor")
    public void setSelectedTextColor(String selectedTextColor) {
        int color = Color.parseColor(selectedTextColor);
        getHostView().setSelectColor(color);
    }

    @WXComponentProp(name = "value")
    public void setValue(String value) {
        getHostView().setSelectValue(value);
    }

    @Override
    public boolean setProperty(String key, Object param) {
        switch (key) {
            // Width and height only break out of the switch, so they also reach super.setProperty.
            // If the param cannot be read, the defaults are 0 and 100.
            case "width": {
                int width = WXUtils.getInteger(param, 0);
                getHostView().setCustomWidth(width);
                break;
            }
            case "height": {
                int height = WXUtils.getInteger(param, 100);
                getHostView().setCustomHeight(height);
                break;
            }
            case "content": {
                // Expects a JSON array string, and only string elements are kept: ["a",1,"b"]
                // yields [a, b]. Malformed JSON fails in the JSONArray constructor before anything
                // is added, so the picker receives an empty list.
                String content = WXUtils.getString(param, "");
                List<String> datas = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(content);
                    for (int i = 0; i < array.length(); i++) {
                        Object obj = array.get(i);
                        if (obj instanceof String) {
                            datas.add((String) obj);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setContent(datas);
                // Returning true for handled keys keeps super.setProperty from seeing them.
                return true;
            }
            case "normalTextSize": {
                int textSize = WXUtils.getInt(param);
                setNormalTextSize(textSize);
                return true;
            }
            case "normalTextColor": {
                String textColor = WXUtils.getString(param, "");
                setNormalTextColor(textColor);
                return true;
            }
            case "selectedTextSize": {
                int textSize = WXUtils.getInt(param);
                setSelectedTextSize(textSize);
                return true;
            }
            case "selectedTextColor": {
                String textColor = WXUtils.getString(param, "");
                setSelectedTextColor(textColor);
                return true;
            }
            case "value": {
                String value = WXUtils.getString(param, "");
                setValue(value);
                return true;
            }
        }
        // Unmatched keys, plus width and height, fall through to the base component's own
        // handling.
        return super.setProperty(key, param);
    }
}
