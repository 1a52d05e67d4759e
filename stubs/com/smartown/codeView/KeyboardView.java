/*
 * Stand-in for smartown's KeyboardView (com.smartown.codeView; no Maven coordinates known): a numeric
 * keypad that types into its CodeView (digits, delete) and hides itself with its 完成 key; show()
 * brings it back.
 */
package com.smartown.codeView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class KeyboardView extends LinearLayout {
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "完成", "0", "删除"};
    private CodeView codeView;

    public KeyboardView(Context context) {
        this(context, null);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final String key = KEYS[i];
            Button button = new Button(context);
            button.setText(key);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    press(key);
                }
            });
            row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setCodeView(CodeView codeView) {
        this.codeView = codeView;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void press(String key) {
        if ("完成".equals(key)) {
            hide();
        } else if (codeView == null) {
            return;
        } else if ("删除".equals(key)) {
            codeView.delete();
        } else {
            codeView.input(key);
        }
    }
}
