/*
 * Abstract vertical picker that keeps a selected index plus a pixel offset and draws the items
 * around the middle slot through the subclass's drawItem. Drags feed scrollBy, which moves the
 * selection whenever the offset passes half an item; lifting the finger calls settle, which snaps
 * the offset to 0 and reports the selection. Item height is the view height split evenly across
 * visibleItemCount.
 */
package com.branoro.libui.smart.lib.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动选择器基类: 同时显示 visibleItemCount 项,中间一项为选中项;拖动后停在最近的一项并回调
 */
public abstract class ScrollPickerView<T> extends View {

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position);
    }

    /**
     * Never null, because setData swaps null for an empty list; the caller's list is kept as is,
     * so outside changes show on the next draw.
     */
    private List<T> data = new ArrayList<>();
    private int selectedPosition = 0;
    private int visibleItemCount = 3;
    /**
     * Pixel shift of all items from their rest positions, positive downwards; scrollBy keeps it
     * within plus or minus half an item.
     */
    private float moveOffset = 0f;
    private float lastY;
    private OnSelectedListener onSelectedListener;
    private int customWidth = -1;
    private int customHeight = -1;

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        // Clamps the old selection into the new list, e.g. position 7 with a 5-item list becomes
        // 4; an empty list gives 0.
        if (selectedPosition >= this.data.size()) {
            selectedPosition = Math.max(0, this.data.size() - 1);
        }
        moveOffset = 0;
        invalidate();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public T getSelectedItem() {
        return data.isEmpty() ? null : data.get(selectedPosition);
    }

    /** 选中第 position 项(不回调) */
    public void setSelectedPosition(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        selectedPosition = position;
        moveOffset = 0;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        onSelectedListener = listener;
    }

    public void setVisibleItemCount(int count) {
        // At least 1, which keeps getItemHeight from dividing by zero.
        visibleItemCount = Math.max(1, count);
        invalidate();
    }

    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    public void setCustomWidth(int width) {
        customWidth = width;
        requestLayout();
    }

    public void setCustomHeight(int height) {
        customHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = customWidth > 0 ? customWidth : getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = customHeight > 0 ? customHeight : getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public float getItemHeight() {
        return getHeight() / (float) visibleItemCount;
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getItemHeight();
        if (itemHeight <= 0 || data.isEmpty()) {
            return;
        }
        int half = visibleItemCount / 2;
        // One extra item past each visible edge is drawn so entries slide in during a drag instead
        // of popping in.
        for (int i = -half - 1; i <= half + 1; i++) {
            int position = selectedPosition + i;
            if (position < 0 || position >= data.size()) {
                continue;
            }
            // E.g. 3 visible items of height 100, selection 5, offset 0: i = 0 puts item 5 at top
            // 100, the middle slot, fraction 0; item 6 sits at top 200, fraction 1.
            float top = (half + i) * itemHeight + moveOffset;
            float fraction = Math.min(1f, Math.abs(top - half * itemHeight) / itemHeight);
            drawItem(canvas, data, position, fraction, top + itemHeight / 2f, itemHeight);
        }
    }

    /**
     * 画一项
     *
     * @param distanceFraction 离中间选中位置的距离(以项高为单位,0 为正中,最大 1)
     * @param centerY          该项的竖直中心
     */
    public abstract void drawItem(android.graphics.Canvas canvas, List<T> data, int position, float distanceFraction, float centerY, float itemHeight);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemHeight = getItemHeight();
        if (itemHeight <= 0 || data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Claiming the down event is needed to receive the moves that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getY() - lastY);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** 按像素移动,跨过半项时选中项随之改变,不越过首尾 */
    public void scrollBy(float dy) {
        float itemHeight = getItemHeight();
        moveOffset += dy;
        // E.g. item height 100, offset 30 plus a 40 px downward drag gives 70 > 50, so the
        // previous item becomes selected and the offset becomes −30.
        while (moveOffset > itemHeight / 2f && selectedPosition > 0) {
            selectedPosition--;
            moveOffset -= itemHeight;
        }
        while (moveOffset < -itemHeight / 2f && selectedPosition < data.size() - 1) {
            selectedPosition++;
            moveOffset += itemHeight;
        }
        // At the first or last item the offset is capped at half an item, so the list can be
        // overdragged slightly but not past its ends.
        if (selectedPosition == 0 && moveOffset > 0) {
            moveOffset = Math.min(moveOffset, itemHeight / 2f);
        }
        if (selectedPosition == data.size() - 1 && moveOffset < 0) {
            moveOffset = Math.max(moveOffset, -itemHeight / 2f);
        }
        invalidate();
    }

    /** 停在当前选中项并回调 */
    public void settle() {
        // Snaps without animation; the listener fires on each settle, even when the selection did
        // not change.
        moveOffset = 0;
        invalidate();
        if (onSelectedListener != null && !data.isEmpty()) {
            onSelectedListener.onSelected(this, selectedPosition);
        }
    }
}
