/*
 * Stand-in for the EZVIZ Open SDK's com.videogo.widget.TitleBar (no registry serves the SDK): a
 * title bar with left buttons, a centred title and a background, built from framework views.
 */
package com.videogo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBar extends FrameLayout {
    private final LinearLayout leftLayout;
    private final TextView titleView;
    private Drawable backDrawable;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(leftLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public void setStyle(int titleColor, Drawable background, Drawable backButton) {
        titleView.setTextColor(titleColor);
        setBackground(background);
        backDrawable = backButton;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void removeAllLeftView() {
        leftLayout.removeAllViews();
    }

    public View addBackButton(OnClickListener listener) {
        ImageButton back = new ImageButton(getContext());
        back.setBackground(null);
        back.setImageDrawable(backDrawable);
        back.setOnClickListener(listener);
        leftLayout.addView(back);
        return back;
    }
}
