/*
 * A vertical wheel that draws a window of text rows around a selected index and follows vertical
 * drags. Drag deltas go to scrollByPixels, which keeps scrollOffset near zero by moving
 * selectedIndex one row for each item height of travel. On release, settle zeroes the offset and
 * reports the index. onDraw reads selectedIndex and scrollOffset to place each row and uses the
 * focus paint for the row nearest the centre. Row height comes from a fixed itemHeight or from
 * text size times line spacing, and it also sets the measured height.
 */
package com.branoro.libui.smart.lib.ui.horizontalpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮: 显示 2×offset+1 项文字,中间一项为选中项,上下有分割线;拖动后停在最近一项并回调选中下标。
 * 可循环滚动(cycleDisable 为 false 时)
 */
public class ScWheelView extends View {

    public interface OnItemSelectListener {
        void onSelected(int index);
    }

    /**
     * 选中项上下的分割线与阴影
     */
    public static class DividerConfig {
        public static final float FILL = 0f;
        public static final float WRAP = 1f;

        public boolean visible = true;
        public boolean shadowVisible = false;
        public int color = 0xFF83CDE6;
        public int shadowColor = 0xFFBBBBBB;
        /**
         * Alpha values are on the Paint 0..255 scale.
         */
        public int shadowAlpha = 100;
        public int alpha = 220;
        /**
         * Fraction of the width left empty at each end of a divider: 0.1 on a 300px view insets
         * both ends by 30px.
         */
        public float ratio = 0.1f;
        public float thick = 2f;

        public DividerConfig setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public DividerConfig setShadowVisible(boolean shadowVisible) {
            this.shadowVisible = shadowVisible;
            return this;
        }

        public DividerConfig setColor(int color) {
            this.color = color;
            return this;
        }

        public DividerConfig setShadowColor(int color) {
            this.shadowColor = color;
            return this;
        }

        public DividerConfig setShadowAlpha(int alpha) {
            this.shadowAlpha = alpha;
            return this;
        }

        public DividerConfig setRatio(float ratio) {
            this.ratio = ratio;
            return this;
        }
    }

    private final Paint paintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintFocus = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> items = new ArrayList<>();
    private int selectedIndex = 0;
    /**
     * Rows shown above and below the centre row; the measured height covers 2*offset+1 rows.
     */
    private int offset = 3;
    private float lineSpaceMultiplier = 2.0f;
    /**
     * A positive value moves the text centre to this padding plus the width of "0"; -1 or 0 keeps
     * text centred.
     */
    private int textPadding = -1;
    private float textSize;
    /**
     * True stops at the first and last items; false wraps indices around.
     */
    private boolean cycleDisable = true;
    private boolean useWeight = true;
    private boolean textSizeAutoFit = true;
    /**
     * A value of zero or less means the height is derived from text size and line spacing.
     */
    private int itemHeight = -1;
    private DividerConfig dividerConfig = new DividerConfig();
    private OnItemSelectListener onItemSelectListener;
    /**
     * Pixel shift of all rows during a drag; a positive value moves them down.
     */
    private float scrollOffset = 0f;
    private float lastY;

    public ScWheelView(Context context) {
        super(context);
        paintNormal.setTextAlign(Paint.Align.CENTER);
        paintFocus.setTextAlign(Paint.Align.CENTER);
        paintNormal.setColor(0xFFAFAFAF);
        paintFocus.setColor(0xFF0288CE);
        setTextSize(16);
    }

    public void setItems(List<String> items, int index) {
        // The wheel keeps its own copy, so later changes to the caller's list do not reach it.
        this.items = items == null ? new ArrayList<String>() : new ArrayList<>(items);
        setSelectedIndex(index);
    }

    public List<String> getItems() {
        return items;
    }

    public void setSelectedIndex(int index) {
        if (items.isEmpty()) {
            selectedIndex = 0;
        } else {
            // An out-of-range index is clamped: 40 with 24 items selects 23, and -1 selects 0.
            selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        }
        // Any drag in progress is dropped so the chosen item sits centred.
        scrollOffset = 0;
        invalidate();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedItem() {
        // Returns null for an empty wheel.
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        onItemSelectListener = listener;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        requestLayout();
        invalidate();
    }

    public void setLineSpaceMultiplier(float multiplier) {
        // Values below 1 become 1, so rows are never shorter than the text size.
        lineSpaceMultiplier = multiplier < 1f ? 1f : multiplier;
        invalidate();
    }

    public void setTextPadding(int textPadding) {
        this.textPadding = textPadding;
        invalidate();
    }

    public void setTextSize(float sizeSp) {
        // Converts sp to pixels with the display metrics; textSize holds pixels from here on.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, getResources().getDisplayMetrics());
        paintNormal.setTextSize(textSize);
        paintFocus.setTextSize(textSize);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        paintNormal.setTypeface(typeface);
        paintFocus.setTypeface(typeface);
        invalidate();
    }

    public void setTextColor(int colorNormal, int colorFocus) {
        paintNormal.setColor(colorNormal);
        paintFocus.setColor(colorFocus);
        invalidate();
    }

    public void setDividerConfig(DividerConfig config) {
        if (config == null) {
            // A null config hides both the divider and the shadow instead of restoring the
            // defaults.
            config = new DividerConfig();
            config.setVisible(false);
            config.setShadowVisible(false);
        }
        dividerConfig = config;
        invalidate();
    }

    public void setOffset(int offset) {
        // Clamped to 1..5, so the wheel shows 3 to 11 rows.
        this.offset = Math.max(1, Math.min(offset, 5));
        requestLayout();
    }

    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setTextSizeAutoFit(boolean textSizeAutoFit) {
        this.textSizeAutoFit = textSizeAutoFit;
    }

    private float getItemHeightPx() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        // Example: 16sp at scaled density 2 is 32px, and times 2.0 that gives 64px rows.
        return textSize * lineSpaceMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int visible = offset * 2 + 1;
        // With offset 3 and 64px rows the wanted height is 7 * 64 = 448px; resolveSize then
        // applies the parent's constraint.
        int height = (int) (getItemHeightPx() * visible);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    private int indexAt(int relative) {
        int index = selectedIndex + relative;
        if (cycleDisable) {
            // Without wrapping, the raw index is returned and may be out of range; onDraw skips
            // such rows.
            return index;
        }
        int size = items.size();
        // Wraps modulo size, with the extra + size handling negatives: with 24 items, -1 maps to
        // 23 and 24 maps to 0.
        return ((index % size) + size) % size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        float h = getItemHeightPx();
        float centerY = getHeight() / 2f;
        float width = getWidth();
        // top and bottom bound the centre row, which is where the shadow and divider lines go.
        float top = centerY - h / 2f;
        float bottom = centerY + h / 2f;
        if (dividerConfig.shadowVisible) {
            paintShadow.setColor(dividerConfig.shadowColor);
            paintShadow.setAlpha(dividerConfig.shadowAlpha);
            canvas.drawRect(0, top, width, bottom, paintShadow);
        }
        if (dividerConfig.visible) {
            paintDivider.setColor(dividerConfig.color);
            paintDivider.setAlpha(dividerConfig.alpha);
            paintDivider.setStrokeWidth(dividerConfig.thick);
            float inset = width * dividerConfig.ratio;
            canvas.drawLine(inset, top, width - inset, top, paintDivider);
            canvas.drawLine(inset, bottom, width - inset, bottom, paintDivider);
        }
        // With padding, text is centred at a fixed x near the left instead of at mid-width.
        float textX = textPadding > 0 ? textPadding + paintFocus.measureText("0") : width / 2f;
        // One extra row beyond offset on each side keeps an edge row drawn while it scrolls into
        // view.
        for (int i = -offset - 1; i <= offset + 1; i++) {
            int index = indexAt(i);
            if (index < 0 || index >= items.size()) {
                continue;
            }
            String text = items.get(index);
            // Rows are spaced h apart around the centre, and all of them are shifted by the drag
            // offset.
            float y = centerY + i * h + scrollOffset;
            // The row within half an item of the centre uses the focus paint.
            Paint paint = Math.abs(y - centerY) < h / 2f ? paintFocus : paintNormal;
            // Ascent is negative, so this shift centres the glyphs vertically on y.
            float baseline = y - (paint.descent() + paint.ascent()) / 2f;
            // Text wider than the view is drawn centred at a temporarily reduced size that just
            // fits, and then the paint size is restored. For example, text measuring 400px in a
            // 200px view is drawn at half size.
            if (textSizeAutoFit && paint.measureText(text) > width && width > 0) {
                float old = paint.getTextSize();
                paint.setTextSize(old * width / paint.measureText(text));
                canvas.drawText(text, width / 2f, baseline, paint);
                paint.setTextSize(old);
            } else {
                canvas.drawText(text, textPadding > 0 ? textX : width / 2f, baseline, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parent scroll containers from taking over the drag until release.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Rows follow the finger: dragging down gives a positive dy.
                scrollByPixels(event.getY() - lastY);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                // Release always snaps to the current item and fires the callback, even after a
                // tap with no movement.
                settle();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** 按像素拖动,越过半项时选中下一项(不循环时不越过首尾) */
    public void scrollByPixels(float dy) {
        float h = getItemHeightPx();
        scrollOffset += dy;
        // Each half row of downward travel selects the previous item and shifts the offset back by
        // h. With h = 64, an offset of 40 becomes index - 1 with offset -24.
        while (scrollOffset > h / 2f && (!cycleDisable || selectedIndex > 0)) {
            selectedIndex = cycleDisable ? selectedIndex - 1 : indexAt(-1);
            scrollOffset -= h;
        }
        // The mirror case for upward travel: each half row past the centre selects the next item
        // and adds h back to the offset.
        while (scrollOffset < -h / 2f && (!cycleDisable || selectedIndex < items.size() - 1)) {
            selectedIndex = cycleDisable ? selectedIndex + 1 : indexAt(1);
            scrollOffset += h;
        }
        // At either end, without wrapping, the offset is capped at half a row so the edge item
        // cannot be dragged past the centre.
        if (cycleDisable) {
            if (selectedIndex == 0) {
                scrollOffset = Math.min(scrollOffset, h / 2f);
            }
            if (selectedIndex == items.size() - 1) {
                scrollOffset = Math.max(scrollOffset, -h / 2f);
            }
        }
        invalidate();
    }

    /** 停在当前选中项并回调 */
    public void settle() {
        // Snaps to the selected row; the selection itself was already updated during the drag.
        scrollOffset = 0;
        invalidate();
        if (onItemSelectListener != null) {
            onItemSelectListener.onSelected(selectedIndex);
        }
    }
}
