/*
 * Bottom popup holding a DatePicker with Cancel and Confirm buttons, sized to the full screen
 * width. Showing it dims the host activity's window to 0.6 alpha and dismissing restores 1, so the
 * Context passed in must be an Activity. Both buttons only dismiss the popup.
 */
package com.branoro.lorreno.view.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.branoro.basecore.ai.b2b.core.util.ScreenUtils;
import com.branoro.libui.smart.lib.ui.datepicker.bean.DateType;
import com.branoro.libui.smart.lib.ui.datepicker.datepicker.DatePicker;
import com.branoro.msmartsdk.R;

import java.util.Date;

public class SelectDatePopouWindow extends PopupWindow implements View.OnClickListener {
    public DateType dateType;

    public View contentView;
    public Button cancelButton;
    public Button confirmButton;

    public Context context;

    public DatePicker datePicker;


    public SelectDatePopouWindow(Context context, DateType dateType) {
        super(context);
        this.context = context;
        this.dateType = dateType;

        this.initViews();

        this.setOutsideTouchable(true);

        this.setAnimationStyle(R.style.PopupWindowBottomStyle);

        int screenWidth = ScreenUtils.getScreenWidth(context);
        this.setWidth(screenWidth);

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                applyAlpha(1f);
            }
        });
    }

    private void initViews() {
        this.contentView = LayoutInflater.from(context).inflate(R.layout.popup_select_date, null);

        FrameLayout layout = (FrameLayout) this.contentView.findViewById(R.id.content_layout);
        this.datePicker = new DatePicker(context, dateType);
        this.datePicker.setYearLimt(10);
        layout.addView(datePicker);

        this.cancelButton = (Button) this.contentView.findViewById(R.id.btn_cancel);
        this.confirmButton = (Button) this.contentView.findViewById(R.id.btn_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        this.setContentView(contentView);
    }

    private void applyAlpha(float f) {
        Activity activity = (Activity) context;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = f;
        // Writes the alpha into the activity window's attributes and adds FLAG_DIM_BEHIND before
        // setting them back; the dismiss listener calls this with 1f to undo the dimming.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            this.dismiss();
        } else if (v == confirmButton) {
            this.dismiss();
        }
    }

    public void show(View parent, Date date) {
        // Calls super.showAtLocation directly so the overridden showAtLocation below does not dim
        // and init a second time; the start date is set before init.
        super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        applyAlpha(0.6f);

        datePicker.setStartDate(date);
        datePicker.init();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Showing through the plain PopupWindow call also dims the activity and reinitialises the
        // picker, but sets no start date.
        super.showAtLocation(parent, gravity, x, y);

        applyAlpha(0.6f);

        datePicker.init();
    }
}
