/*
 * Concrete marker whose single child is a TextView showing the selected entry's y value followed
 * by a unit. The constructor builds and styles that text view. refreshContent sets the text before
 * the base class measures, so the measured size fits the new text.
 */
package com.branoro.libui.smart.lib.ui.charting.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.branoro.libui.smart.lib.ui.charting.data.Entry;
import com.branoro.libui.smart.lib.ui.charting.highlight.Highlight;

import java.text.DecimalFormat;

/**
 * 显示选中值与单位的提示框,如 "12.5kWh"
 */
public class XYMarkerView extends MarkerView {

    private final TextView content;
    private final String unit;
    private final DecimalFormat format = new DecimalFormat("0.##");

    public XYMarkerView(Context context, int textColor, int fontSize, String unit) {
        super(context);
        // A null unit becomes "", so the text is just the number.
        this.unit = unit == null ? "" : unit;
        content = new TextView(context);
        content.setTextColor(textColor);
        // A fontSize of zero or less keeps the TextView's default text size.
        if (fontSize > 0) {
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
        content.setGravity(Gravity.CENTER);
        // 6 dp converted to pixels. Horizontal padding is 6 dp, vertical padding half that, and
        // the corner radius reuses the same value.
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        // White at 0xCC alpha, about 80% opaque.
        background.setColor(0xCCFFFFFF);
        background.setCornerRadius(padding);
        content.setBackground(background);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        return content.getText().toString();
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // "0.##" drops trailing zeros: 12.5 with unit "kWh" gives "12.5kWh", 3.456 gives "3.46"
        // and 7.0 gives "7".
        content.setText(format.format(e.getY()) + unit);
        // Must run after setText so the measured size reflects the new text.
        super.refreshContent(e, highlight);
    }
}
