/*
 * Wraps a colour wheel view as a Weex component. Once a page registers the changeColor event, each
 * picked colour is reported to the page as separate red, green and blue values. The listener is
 * created on the first registration and reused afterwards.
 */
package com.branoro.libui.smart.lib.ui.weex.components;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.basecore.ai.b2b.core.view.widget.ColorWheelPicker;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

@Component(lazyload = false)
public class MSmartWXColorWheelPicker extends WXComponent<ColorWheelPicker> {

    /**
     * Event name matched in addEvent; the fired event uses the same literal.
     */
    public final String EVENT_CHANGE_COLOR = "changeColor";

    /**
     * 色环选色回调
     */
    public ColorWheelPicker.OnSeekColorListener mListener;

    public MSmartWXColorWheelPicker(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public MSmartWXColorWheelPicker(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    @Override
    public void addEvent(String type) {
        LogUtils.i("KKKK", "addEvent===============================type : " + type);
        super.addEvent(type);
        // The listener is attached only when the host view already exists, so registering before
        // then attaches nothing. Registering again reattaches the same listener instance.
        if (type != null && type.equals(EVENT_CHANGE_COLOR) && getHostView() != null) {
            if (mListener == null) {
                mListener = new ColorWheelPicker.OnSeekColorListener() {
                    @Override
                    public void onSeekColorListener(int color) {
                        // Channels are taken from the low 24 bits and any alpha byte is dropped;
                        // for example 0xFF12AB34 gives red 18, green 171 and blue 52.
                        int R = (color & 0xff0000) >> 16;
                        int G = (color & 0x00ff00) >> 8;
                        int B = (color & 0x0000ff) >> 0;
                        LogUtils.i("KKKK", "onSeekColorListener color : " + color + " , R : " + R + " , G : " + G + " , B : " + B);

                        Map params = new HashMap();
                        params.put("red", R);
                        params.put("green", G);
                        params.put("blue", B);
                        // An empty map is passed as the DOM changes, so the event carries no DOM
                        // changes.
                        HashMap domChanges = new HashMap();
                        fireEvent("changeColor", params, domChanges);
                    }
                };
            }
            getHostView().setOnSeekColorListener(mListener);
        }
    }

    @Override
    public ColorWheelPicker initComponentHostView(@NonNull Context context) {
        return new ColorWheelPicker(context);
    }
}
