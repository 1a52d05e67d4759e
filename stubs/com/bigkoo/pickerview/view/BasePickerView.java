/*
 * Part of the Android-PickerView stand-in (jcenter only; not served here): the dialog both pickers
 * show. It holds the custom layout (setLayoutRes, handed to the CustomListener) or a default bar with
 * title, 取消 and 确定, and below it (or inside the layout's @id/optionspicker / @id/timepicker
 * group, when there is one) a row of framework NumberPicker wheels. Centred when isDialog, else at
 * the bottom of the screen.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    protected final PickerOptions mPickerOptions;
    protected final Context context;
    private Dialog dialog;
    private LinearLayout wheelRow;
    private View clickView;

    protected BasePickerView(PickerOptions options) {
        this.mPickerOptions = options;
        this.context = options.context;
    }

    /** The id of the group in a custom layout that receives the wheels. */
    protected abstract int wheelGroupId();

    /** Delivers the current wheel values to the select listener. */
    public abstract void returnData();

    protected View getClickView() {
        return clickView;
    }

    protected LinearLayout wheels() {
        if (wheelRow == null) build();
        return wheelRow;
    }

    private void build() {
        wheelRow = new LinearLayout(context);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        wheelRow.setGravity(Gravity.CENTER);
        wheelRow.setBackgroundColor(mPickerOptions.bgColorWheel);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(mPickerOptions.bgColorWheel);
        ViewGroup target = null;
        if (mPickerOptions.layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(mPickerOptions.layoutRes, content, false);
            content.addView(custom);
            View group = custom.findViewById(wheelGroupId());
            if (group instanceof ViewGroup) target = (ViewGroup) group;
            if (mPickerOptions.customListener != null) mPickerOptions.customListener.customLayout(custom);
        } else {
            content.addView(defaultBar());
        }
        if (target == null) target = content;
        target.addView(wheelRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // A Dialog is built in both modes here; the library shows its non-dialog picker inside the
        // activity's decor view instead, sliding in at the bottom.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(mPickerOptions.cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = mPickerOptions.isDialog
                    ? context.getResources().getDisplayMetrics().widthPixels * 9 / 10
                    : WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = mPickerOptions.isDialog ? Gravity.CENTER : Gravity.BOTTOM;
            // Only the colour's alpha is used, as the window's dim amount, so its red, green and
            // blue are dropped; the library paints the backdrop behind the picker with the whole
            // colour.
            if (mPickerOptions.outSideColor != -1) {
                params.dimAmount = Color.alpha(mPickerOptions.outSideColor) / 255f;
            }
            window.setAttributes(params);
        }
    }

    private View defaultBar() {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        if (!TextUtils.isEmpty(mPickerOptions.title)) title.setText(mPickerOptions.title);
        TextView submit = new TextView(context);
        submit.setText("确定");
        submit.setTextColor(mPickerOptions.textColorCenter);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
                dismiss();
            }
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(submit);
        return bar;
    }

    /** A wheel with an optional label after it, added to the row. */
    protected NumberPicker addWheel(String label) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        // Text colour and size reach the wheels only on API 29 and later, where NumberPicker
        // gained these setters; below that the wheels keep the platform style, unlike the
        // library's own wheels, which always take the configured colour and size.
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextColor(mPickerOptions.textColorCenter);
            wheel.setTextSize(mPickerOptions.textSizeContent * context.getResources().getDisplayMetrics().scaledDensity);
        }
        LinearLayout cell = new LinearLayout(context);
        cell.setGravity(Gravity.CENTER);
        cell.addView(wheel);
        if (!TextUtils.isEmpty(label)) {
            TextView text = new TextView(context);
            text.setText(label);
            text.setTextColor(mPickerOptions.textColorCenter);
            cell.addView(text);
        }
        wheels().addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /** Sets a wheel's texts, keeping the index in range; hides the wheel for an empty list. */
    protected static void setValues(NumberPicker wheel, String[] values, int index) {
        ((View) wheel.getParent()).setVisibility(values.length == 0 ? View.GONE : View.VISIBLE);
        String[] shown = values.length == 0 ? new String[]{""} : values;
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(shown.length - 1);
        wheel.setDisplayedValues(shown);
        wheel.setValue(Math.max(0, Math.min(index, shown.length - 1)));
    }

    public void show() {
        show(null);
    }

    public void show(View v) {
        clickView = v;
        wheels();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
