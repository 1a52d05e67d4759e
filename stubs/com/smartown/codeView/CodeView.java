/*
 * Stand-in for smartown's CodeView (com.smartown.codeView; no Maven coordinates known): a row of
 * boxes showing a code typed through KeyboardView, as digits (show type 1) or dots (show type 2,
 * passwords). Tells its Listener of every change and when all boxes are filled.
 */
package com.smartown.codeView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CodeView extends View {
    public static final int SHOW_TYPE_WORD = 1;
    public static final int SHOW_TYPE_PASSWORD = 2;

    public interface Listener {
        void onValueChanged(String value);

        void onComplete(String value);
    }

    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder code = new StringBuilder();
    private int length = 6;
    private int showType = SHOW_TYPE_WORD;
    private Listener listener;

    public CodeView(Context context) {
        this(context, null);
    }

    public CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(density);
        border.setColor(Color.GRAY);
        text.setColor(Color.BLACK);
        text.setTextSize(20 * density);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public void setLength(int length) {
        this.length = Math.max(1, length);
        if (code.length() > this.length) code.setLength(this.length);
        invalidate();
    }

    public void setShowType(int showType) {
        this.showType = showType;
        invalidate();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getValue() {
        return code.toString();
    }

    /** Adds one character; ignored once every box is filled. */
    public void input(String value) {
        if (value == null || value.isEmpty() || code.length() >= length) return;
        code.append(value.charAt(0));
        changed();
    }

    public void delete() {
        if (code.length() == 0) return;
        code.setLength(code.length() - 1);
        changed();
    }

    public void clear() {
        code.setLength(0);
        changed();
    }

    private void changed() {
        invalidate();
        String value = code.toString();
        if (listener != null) {
            listener.onValueChanged(value);
            if (value.length() == length) listener.onComplete(value);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int box = length == 0 ? 0 : width / length;
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : box;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float box = (float) getWidth() / length;
        float height = getHeight();
        for (int i = 0; i < length; i++) {
            canvas.drawRect(i * box + 2, 2, (i + 1) * box - 2, height - 2, border);
            if (i < code.length()) {
                float cx = i * box + box / 2;
                if (showType == SHOW_TYPE_PASSWORD) {
                    canvas.drawCircle(cx, height / 2, Math.min(box, height) / 8, text);
                } else {
                    canvas.drawText(String.valueOf(code.charAt(i)), cx, height / 2 - (text.ascent() + text.descent()) / 2, text);
                }
            }
        }
    }
}
