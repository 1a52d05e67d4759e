/*
 * Exposes a circular progress bar view as a Weex component. The host view is inflated from a
 * layout with the markers and the thumb hidden, and the same layout feeds Weex's content
 * measurement. Styling attributes arrive through setProperty, which reads each value with a
 * default and pushes it to the view. The value attribute starts an animation from the view's
 * current progress to the new fraction of the maximum.
 */
package com.branoro.libui.smart.lib.ui.weex.components;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.branoro.basecore.ai.b2b.core.util.DensityUtils;
import com.branoro.libui.smart.lib.ui.weex.util.MeasurementUtil;
import com.branoro.libui.smart.lib.ui.widgets.HoloCircularProgressBar;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.dom.CSSShorthand;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXUtils;

/**
 * <p>圆形进度条 Weex 组件</p>
 */
@Component(lazyload = false)
public class MSmartWXCircularProgressBar extends WXComponent<HoloCircularProgressBar> {

    /**
     * Log tag used by every log call in this class.
     */
    public final static String TAG = "MSmartWXCircularProgressBar";

    /**
     * Delegates with a type of 0, so both constructors share the measurement setup.
     */
    public MSmartWXCircularProgressBar(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        this(instance, parent, 0, basicComponentData);

    }

    public MSmartWXCircularProgressBar(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
        // Measurement is built from the same layout resource that initComponentHostView inflates.
        setContentBoxMeasurement(MeasurementUtil.getInstance().getMeasurement(this, R.layout.wx_circular_progress_bar));
    }

    @Override
    public void addEvent(String type) {
        super.addEvent(type);
    }

    @Override
    public void setPadding(CSSShorthand padding, CSSShorthand border) {
        super.setPadding(padding, border);
        // Whatever the base class applied, the view ends up with fixed padding: 10 dp left and
        // right, 15 dp top and 0 bottom, converted to pixels. Nothing happens when the host view
        // has not been created yet.
        if (getHostView() != null) {
            getHostView().setPadding(DensityUtils.dp2px(getContext(), 10),
                    DensityUtils.dp2px(getContext(), 15),
                    DensityUtils.dp2px(getContext(), 10), 0);
        }
    }

    @Override
    public HoloCircularProgressBar initComponentHostView(@NonNull Context context) {
        // Inflated with a null root, so layout params declared on the XML root are not applied
        // here; markers and thumb are then turned off so only the ring and the text show.
        HoloCircularProgressBar circularProgressBar = (HoloCircularProgressBar) LayoutInflater.from(context).inflate(R.layout.wx_circular_progress_bar, null);
        //不显示标记
        circularProgressBar.setMarkerEnabled(false);
        //不显示滑块小球
        circularProgressBar.setThumbEnabled(false);
        return circularProgressBar;
    }

    @Override
    public boolean setProperty(String key, Object param) {
        LogUtils.d(TAG, "Key = " + key + ",param = " + param);
        // Keys that return true stop here. Keys that break (width, height, showDecimal) and
        // unknown keys also go on to super.setProperty.
        switch (key) {
            case "width":
                // Width and height fall back to 300 when the param cannot be read as an integer,
                // and are then also handled by the base class after the break.
                int width = WXUtils.getInteger(param, 300);
                ((HoloCircularProgressBar) getHostView()).setCustomWidth(width);
                break;
            case "height":
                int height = WXUtils.getInteger(param, 300);
                ((HoloCircularProgressBar) getHostView()).setCustomHeight(height);
                break;
            case "radiusWidth":
                int radiusWidthSize = WXUtils.getInteger(param, 50);
                ((HoloCircularProgressBar) getHostView()).setCircularCustomRadius(radiusWidthSize);
                return true;
            case "circleBgColor":
                // Colour strings go through Color.parseColor, which accepts forms like #RRGGBB or
                // #AARRGGBB and throws IllegalArgumentException for anything else. The default
                // colour is used only when the param gives no string.
                int circleBackgroundColor = Color.parseColor(WXUtils.getString(param, "#000000"));
                ((HoloCircularProgressBar) getHostView()).setInnerCircleColor(circleBackgroundColor);
                return true;
            case "barWidth":
                int wheelSize = WXUtils.getInteger(param, 5);
                ((HoloCircularProgressBar) getHostView()).setWheelSize(wheelSize);
                return true;
            case "barBgColor":
                int wheelBackgroundColor = Color.parseColor(WXUtils.getString(param, "#999999"));
                ((HoloCircularProgressBar) getHostView()).setProgressBackgroundColor(wheelBackgroundColor);
                return true;
            case "barColor":
                int barColor = Color.parseColor(WXUtils.getString(param, "#00B9EF"));
                ((HoloCircularProgressBar) getHostView()).setProgressColor(barColor);
                return true;
            case "fontSize":
                int textSize = WXUtils.getInteger(param, 13);
                ((HoloCircularProgressBar) getHostView()).setTextSize(textSize);
                return true;
            case "fontColor":
                int fontColor = Color.parseColor(WXUtils.getString(param, "#00B9EF"));
                ((HoloCircularProgressBar) getHostView()).setTextColor(fontColor);
                return true;
            case "fontWeight":
                String bold = WXUtils.getString(param, "normal");
                // Only the exact string bold turns bold on; values such as 700 or bolder leave it
                // off.
                boolean isBold = TextUtils.equals(bold, "bold");
                ((HoloCircularProgressBar) getHostView()).setTextBold(isBold);
                return true;
            case "showNumber":
                boolean showNumber = WXUtils.getBoolean(param, true);
                ((HoloCircularProgressBar) getHostView()).setTextVisible(showNumber);
                return true;
            case "unit":
                String unit = WXUtils.getString(param, "%");
                ((HoloCircularProgressBar) getHostView()).setUnit(unit);
                return true;
            case "showDecimal":
                boolean isFloat = WXUtils.getBoolean(param, false);
                ((HoloCircularProgressBar) getHostView()).setDecimalStatus(isFloat);
                break;
            case "range":
                int maxValue = WXUtils.getInteger(param, 100);
                ((HoloCircularProgressBar) getHostView()).setMaxProgress(maxValue);
                return true;
            // Any value first switches decimal display off, which overrides an earlier
            // showDecimal. A negative value then ends here with no animation.
            case "value":
                ((HoloCircularProgressBar) getHostView()).setDecimalStatus(false);
                int progressTo = WXUtils.getInteger(param, 0);
                if (progressTo < 0) {
                    return true;
                }
                LogUtils.i(TAG, "Key = value Progress = " + ((HoloCircularProgressBar) getHostView()).getProgress());
                LogUtils.i(TAG, "Key = value MaxProgress = " + ((HoloCircularProgressBar) getHostView()).getMaxProgress());
                // The difference is taken between the new value and the current progress scaled by
                // the maximum. Example: current progress 0.3, maximum 100 and new value 80 give 80
                // - 30 = 50, so the duration argument becomes 50 * 50 = 2500. Going down to 20
                // gives -10, which is replaced by 15, giving 750.
                float relValue  = (float) progressTo - ((HoloCircularProgressBar) getHostView()).getProgress() * ((HoloCircularProgressBar) getHostView()).getMaxProgress();
                LogUtils.i(TAG, "Key = value relValue = " + relValue);
                // 动画时长按进度差计算，差值不为正时使用固定值
                if (relValue <= 0) {
                    relValue = 15;
                }
                ((HoloCircularProgressBar) getHostView()).animate(getHostView(), new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        LogUtils.i(TAG, "onAnimationStart()");
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        LogUtils.i(TAG, "onAnimationEnd()");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        LogUtils.i(TAG, "onAnimationCancel()");
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        LogUtils.i(TAG, "onAnimationRepeat()");
                    }
                }, (float) progressTo / ((HoloCircularProgressBar) getHostView()).getMaxProgress(), (int) (50.0f * relValue));
                return true;
            default:
                break;
        }
        return super.setProperty(key, param);
    }
}
