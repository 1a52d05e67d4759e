package com.branoro.libui.smart.lib.ui.horizontalpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class ScWheelPicker {
    public static final int MATCH_PARENT = -1;
    public static final int WRAP_CONTENT = -2;

    public Context mContext = null;

    public float lineSpaceMultiplier = 2.0f;
    public int textPadding = -1;
    public int textSize = 16;
    public Typeface typeface = Typeface.DEFAULT;

    public int textColorNormal = 0xFFCECECE;
    public int textColorFocus = 0xFF000000;

    public int labelTextColor = Color.BLACK;
    public int offset = 3;
    public boolean cycleDisable = true;
    public boolean textSizeAutoFit = true;
    public boolean useWeight = true;

    public ScWheelView.DividerConfig dividerConfig = new ScWheelView.DividerConfig();


    public ScWheelPicker(Context context) {
        this.mContext = context;
        dividerConfig.setColor(Color.parseColor("#FFECF0F1"));
    }

    /**
     * create default label view
     * 创建默认的标签控件
     *
     * @return created label view.
     */
    public TextView createLabelView() {
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(labelTextColor);
        textView.setTextSize(textSize);
        return textView;
    }

    // 创建条目滚轮
    public ScWheelView createWheelView() {
        ScWheelView view = new ScWheelView(mContext);
        view.setLineSpaceMultiplier(lineSpaceMultiplier);
        view.setTextPadding(textPadding);
        view.setTextSize(textSize);
        view.setTypeface(typeface);
        view.setTextColor(textColorNormal, textColorFocus);
        view.setDividerConfig(dividerConfig);
        view.setOffset(offset);
        view.setCycleDisable(cycleDisable);
        view.setUseWeight(useWeight);
        view.setTextSizeAutoFit(textSizeAutoFit);
        return view;
    }

    /**
     * Set number of offset
     * of item that wheelView can obviously show.
     * The range of value should be between 1 and 5.
     *
     * @param visibleItems number of shown offset. Default value is three.
     *                     设置WheelView中可见item项数目。默认为3
     */
    public void setOffset(@IntRange(from = 1, to = 5) int visibleItems) {
        offset = visibleItems;
    }

    /**
     * Set whether WheelView is Cycle Disable
     *
     * @param disable cycleDisable,Default value is true.
     */
    public void setCycleDisable(boolean disable) {
        this.cycleDisable = disable;
    }

    /**
     * Set height space multiplier of line.
     *
     * @param multiplier the space multiplier between lines.
     *                   线条之间的间隔倍数。
     */
    public final void setLineSpaceMultiplier(@FloatRange(from = 2.0f, to = 4.0f) float multiplier) {
        this.lineSpaceMultiplier = multiplier;
    }

    /**
     * set text size of wheelView
     * 滚轮控件文字大小
     *
     * @param textSize text size
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Set extra padding of text for better view between left and right.
     *
     * @param padding extra padding value, the unit is pixel.
     *                额外填充文本之间的左右间距，单位是像素
     */
    public void setTextPadding(int padding) {
        this.textPadding = padding;
    }

    /**
     * Set extra padding of text for better view between left and right.
     *
     * @param padding extra padding value, the unit is pixel.
     */
    @Deprecated
    public void setPadding(int padding) {
        this.textPadding = padding;
    }

    /**
     * Set textColor of wheel view.
     *
     * @param textColorFocus  文本的颜色(焦点)
     * @param textColorNormal 文本的颜色(正常)
     */
    public void setTextColor(@ColorInt int textColorFocus, @ColorInt int textColorNormal) {
        this.textColorFocus = textColorFocus;
        this.textColorNormal = textColorNormal;
    }

    /**
     * Set textColor of label view.
     *
     * @param textColor 标签文本的颜色
     */
    public void setLabelTextColor(int textColor) {
        this.labelTextColor = textColor;
    }

    /**
     * Set textColor of wheel view.
     *
     * @param textColor 文本的颜色
     */
    public void setTextColor(@ColorInt int textColor) {
        this.textColorFocus = textColor;
    }

    /**
     * Set text side line config
     */
    public void setDividerConfig(@Nullable ScWheelView.DividerConfig config) {
        if (config == null) {
            dividerConfig = new ScWheelView.DividerConfig();
            dividerConfig.setVisible(false);
            dividerConfig.setShadowVisible(false);
        } else {
            this.dividerConfig = config;
        }
    }

    /**
     * Set line config
     */
    @Deprecated
    public void setLineConfig(ScWheelView.DividerConfig config) {
        setDividerConfig(config);
    }

    /**
     * Set line color
     */
    @Deprecated
    public void setLineColor(@ColorInt int color) {
        setDividerColor(color);
    }


    /**
     * Set line visible
     */
    @Deprecated
    public void setLineVisible(boolean visible) {
        setDividerVisible(visible);
    }

    /**
     * Set line visible
     */
    public void setDividerVisible(boolean visible) {
        if (dividerConfig == null) {
            dividerConfig = new ScWheelView.DividerConfig();
        }
        dividerConfig.setVisible(visible);
    }

    /**
     * Set color of shadow
     *
     * @param color 遮罩阴影颜色
     */
    public void setShadowColor(@ColorInt int color) {
        setShadowColor(color, 100);
    }

    /**
     * Set color of shadow
     *
     * @param color  遮罩阴影颜色
     * @param alpha3 透明颜色，值为：1-255
     */
    public void setShadowColor(@ColorInt int color, @IntRange(from = 1, to = 255) int alpha3) {
        if (dividerConfig == null) {
            dividerConfig = new ScWheelView.DividerConfig();
        }
        dividerConfig.setShadowColor(color);
        dividerConfig.setShadowAlpha(alpha3);
    }

    /**
     * Set line ratio
     *
     * @param ratio 分割线比例
     */
    public void setDividerRatio(float ratio) {
        if (dividerConfig == null) {
            dividerConfig = new ScWheelView.DividerConfig();
        }
        dividerConfig.setRatio(ratio);
    }

    /**
     * setDividerColor
     *
     * @param color 分割线颜色
     */
    public void setDividerColor(@ColorInt int color) {
        if (dividerConfig == null) {
            dividerConfig = new ScWheelView.DividerConfig();
        }
        dividerConfig.setVisible(true);
        dividerConfig.setColor(color);
    }

    /**
     * setShadowVisible
     *
     * @param visible shadow visible
     */
    public void setShadowVisible(boolean visible) {
        if (dividerConfig == null) {
            dividerConfig = new ScWheelView.DividerConfig();
        }
        dividerConfig.setShadowVisible(visible);
    }


    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setTextSizeAutoFit(boolean textSizeAutoFitEnable) {
        this.textSizeAutoFit = textSizeAutoFitEnable;
    }


    /**
     * Make and initialize center specified view for picker.
     * You can override the methods for custom view.
     *
     * @return initialized view
     */
    @NonNull
    public abstract View makeCenterView();
}
