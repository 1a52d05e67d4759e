/*
 * Exposes a multi-column wheel picker as a Weex component. Column data, selected indexes and text
 * style come in as JSON strings, through setProperty or the annotated setters. They are parsed
 * into lists or values and pushed to the picker view. Selection changes go back to the page as a
 * pickerDidSelected event once that event is registered, and getSelectedIndexs lets script read
 * the current selection on demand.
 */
package com.branoro.libui.smart.lib.ui.weex.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.branoro.libui.smart.lib.ui.horizontalpicker.ScPicker;
import com.branoro.libui.smart.lib.ui.horizontalpicker.ScPickerView;
import com.branoro.libui.smart.lib.ui.weex.util.MeasurementUtil;
import com.branoro.msmartsdk.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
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
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 滚轮选择器 Weex 组件，
 * 支持属性 components、componentIndexs、componentStyle、componentWidths、rowHeight、height
 */
@Component(lazyload = false)
public class MSmartWXPicker extends WXComponent<ScPickerView> {

    /**
     * 滚轮选中监听
     */
    public ScPicker.OnWheelListener mListener;

    public MSmartWXPicker(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        // Delegates with type 0, so both constructors share the measurement setup.
        this(instance, parent,0, basicComponentData);
    }

    public MSmartWXPicker(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
        // Measurement is based on the same layout that initComponentHostView inflates.
        setContentBoxMeasurement(MeasurementUtil.getInstance().getMeasurement(this, R.layout.wx_sc_picker));
    }

    @Override
    public void addEvent(String type) {
        super.addEvent(type);
        // Uses the same lazy pattern as the colour wheel: the listener is built once and attached
        // only if the host view exists. The selection array is sent as its JSON text, e.g.
        // "[1,0]", not as a list.
        if (type != null && type.equals("pickerDidSelected") && getHostView() != null) {
            if (mListener == null) {
                mListener = new ScPicker.OnWheelListener() {
                    @Override
                    public void onWheelSelected(JSONArray indexArray) {
                        Map<String, Object> params = new HashMap<>(2);
                        params.put("selectedIndexs", indexArray.toString());
                        Timber.d("pickerDidSelected selectedIndexs : " + indexArray.toString());
                        fireEvent("pickerDidSelected", params);
                    }
                };
            }
            getHostView().setOnWheelListener(mListener);
        }
    }

    @Override
    public ScPickerView initComponentHostView(@NonNull Context context) {
        Timber.d("initComponentHostView()");
        return (ScPickerView) LayoutInflater.from(context).inflate(R.layout.wx_sc_picker, null);
    }

    @JSMethod
    public void getSelectedIndexs(String msgKey, JSCallback callback) {
        // The callback receives a JSON string such as {"errorCode":0,"selectedIndexs":"[2,1]"},
        // with the indexes nested as text. If a put fails, whatever was added so far is still
        // sent.
        JSONObject returnMsg = new JSONObject();
        JSONArray selectedIndexs = ((ScPickerView) getHostView()).getPickerSelectedIndexs();
        try {
            returnMsg.put("errorCode", 0);
            returnMsg.put("selectedIndexs", selectedIndexs.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.invoke(returnMsg.toString());
    }

    @WXComponentProp(name = "componentIndexs")
    public void setComponentIndexs(String componentIndexs) {
        // Each entry must be an integer. On a parse error, the indexes read up to that point,
        // possibly none, are still passed to updateIndex.
        List<Integer> indexArray = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(componentIndexs);
            for (int i = 0; i < array.length(); i++) {
                indexArray.add(array.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((ScPickerView) getHostView()).updateIndex(indexArray);
    }

    @WXComponentProp(name = "componentStyle")
    public void setComponentStyle(String componentStyle) {
        // Missing font sizes default to 18, and a missing selectedTextColor becomes an empty
        // string. The third style argument is always a fixed colour string. Unlike the other
        // setters, a parse error here skips setStyle entirely.
        try {
            JSONObject json = new JSONObject(componentStyle);
            int fontSize = json.optInt("fontSize", 18);
            int selectedFontSize = json.optInt("selectedFontSize", 18);
            String customWhiteWall = "#FFCECECE";
            String selectedTextColor  = json.optString("selectedTextColor");
            ((ScPickerView) getHostView()).setStyle(fontSize, selectedFontSize, customWhiteWall, selectedTextColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @WXComponentProp(name = "componentWidths")
    public void setComponentWidths(int componentWidths) {
        // 可以不设置
    }

    @WXComponentProp(name = "components")
    public void setComponents(String components) {
        // Expects an array of arrays, one inner array per column. Every item is turned into text
        // with String.valueOf, so [[1,2],["a"]] becomes the columns "1","2" and "a". A top-level
        // element that is not an array throws ClassCastException, which the JSONException handler
        // does not catch. A JSON error keeps the columns built so far.
        List<List<String>> componentArray = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(components);
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                List<String> secondArray = new ArrayList<>();
                JSONArray objArray = (JSONArray) array.get(i);
                for (int j = 0; j < objArray.length(); j++) {
                    secondArray.add(String.valueOf(objArray.get(j)));
                }
                componentArray.add(secondArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((ScPickerView) getHostView()).updateData(componentArray);
    }

    @Override
    public boolean setProperty(String key, Object param) {
        switch (key) {
            case "height":
                // Height is read in dp (default 200) and converted to pixels for the view's layout
                // params, while rows stay at 50 dp whatever the height. At density 2.0, 200
                // becomes 400 px and rows become 100 px. The break lets the base class process
                // height too.
                int height = WXUtils.getInteger(param, 200);
                Timber.d("setProperty() height = " + height);
                ViewGroup.LayoutParams lp = getHostView().getLayoutParams();
                lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getContext().getResources().getDisplayMetrics());
                int itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getContext().getResources().getDisplayMetrics());
                updateItemHeight(itemHeight);
                Timber.d("setProperty() itemHeight = " + itemHeight);
                getHostView().setLayoutParams(lp);
                break;
            case "components":
                String components = WXUtils.getString(param, "");
                Timber.d("setProperty() components = " + components);
                setComponents(components);
                return true;
            case "componentWidths":
                int componentWidths = WXUtils.getInt(param);
                Timber.d("setProperty() componentWidths = " + componentWidths);
                setComponentWidths(componentWidths);
                return true;
            case "componentIndexs":
                String componentIndexs = WXUtils.getString(param, "[0，0]");
                Timber.d("setProperty() componentIndexs = " + componentIndexs);
                setComponentIndexs(componentIndexs);
                return true;
            // Accepted and ignored; returning true keeps it from reaching the base class.
            case "rowHeight":
                return true;
            case "componentStyle":
                String componentStyle = WXUtils.getString(param, "");
                Timber.d("setProperty() componentStyle = " + componentStyle);
                setComponentStyle(componentStyle);
                return true;
            default:
                break;
        }
        return super.setProperty(key, param);
    }

    /**
     * Takes a pixel value and forwards it unchanged; setProperty calls it with 50 dp already
     * converted to pixels.
     */
    @WXComponentProp(name = "height")
    public void updateItemHeight(int itemHeight) {
        ((ScPickerView) getHostView()).updateItemHeight(itemHeight);
    }
}
