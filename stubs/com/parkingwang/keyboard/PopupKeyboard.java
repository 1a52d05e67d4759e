/*
 * Stand-in for the parkingwang keyboard's PopupKeyboard (com.parkingwang:keyboard, jcenter only; not
 * served here): a plate keyboard laid over the bottom of the activity. attach binds it to an
 * InputView (a tap on a cell shows it); its keys come from the KeyboardEngine for the selected
 * position, plus delete and, unless hidden, OK (which closes it).
 */
package com.parkingwang.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.parkingwang.keyboard.view.InputView;

import java.util.List;

public class PopupKeyboard {
    private static final int KEYS_PER_ROW = 10;

    private final Context context;
    private final KeyboardEngine engine = new KeyboardEngine();
    private final KeyboardInputController controller = new KeyboardInputController();
    private final LinearLayout keyboard;
    private InputView inputView;

    public PopupKeyboard(Context context) {
        this.context = context;
        keyboard = new LinearLayout(context);
        keyboard.setOrientation(LinearLayout.VERTICAL);
        keyboard.setBackgroundColor(Color.rgb(0xd1, 0xd5, 0xdb));
        keyboard.setVisibility(View.GONE);
        keyboard.setClickable(true);
    }

    public KeyboardEngine getKeyboardEngine() {
        return engine;
    }

    public KeyboardInputController getController() {
        return controller;
    }

    public void attach(InputView view, final Activity activity) {
        this.inputView = view;
        controller.attach(view);
        view.setOnSelectListener(new Runnable() {
            @Override
            public void run() {
                show(activity);
            }
        });
        view.setOnTypeChangedListener(new Runnable() {
            @Override
            public void run() {
                controller.typeChanged();
                refreshKeys();
            }
        });
        if (keyboard.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content instanceof FrameLayout) {
                content.addView(keyboard, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            } else if (content != null) {
                content.addView(keyboard);
            }
        }
    }

    public void show(Activity activity) {
        refreshKeys();
        keyboard.setVisibility(View.VISIBLE);
        keyboard.bringToFront();
    }

    public void dismiss(Activity activity) {
        keyboard.setVisibility(View.GONE);
    }

    public boolean isShown() {
        return keyboard.getVisibility() == View.VISIBLE;
    }

    private void refreshKeys() {
        keyboard.removeAllViews();
        if (inputView == null) return;
        List<String> keys = engine.keysFor(inputView.getSelectedIndex(), inputView.length());
        LinearLayout row = null;
        for (int i = 0; i < keys.size(); i++) {
            if (i % KEYS_PER_ROW == 0) {
                row = newRow();
            }
            final String key = keys.get(i);
            row.addView(key(key, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputView.updateSelectedCharAndSelectNext(key);
                    refreshKeys();
                }
            }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        LinearLayout last = newRow();
        last.addView(key("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputView.removeLastChar();
                refreshKeys();
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (!engine.isHideOKKey()) {
            last.addView(key("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss(null);
                }
            }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(context);
        keyboard.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private Button key(String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setAllCaps(false);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(listener);
        return button;
    }
}
