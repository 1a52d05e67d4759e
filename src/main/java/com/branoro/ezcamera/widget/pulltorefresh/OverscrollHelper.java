/*
 * Stateless helper that turns an over-scroll of a pull-to-refresh list into a start or end pull on
 * its container.
 */
package com.branoro.ezcamera.widget.pulltorefresh;

/**
 * 把内部列表的过度滚动转成下拉 / 上拉刷新
 */
public final class OverscrollHelper {

    private OverscrollHelper() {
    }

    /**
     * 只处理手指拖动产生的过度滚动：向起始端（delta 为负且已在顶部）或末端（delta 为正）拉动
     */
    public static void overScrollBy(PullToRefreshAdapterViewBase<?> view, int deltaX, int scrollX,
                                    int deltaY, int scrollY, boolean isTouchEvent) {
        if (!isTouchEvent) {
            return;
        }
        boolean vertical = view.getPullToRefreshScrollDirection() == PullToRefreshAdapterViewBase.Orientation.VERTICAL;
        // Only the axis matching the container's scroll direction counts; the other is ignored.
        int delta = vertical ? deltaY : deltaX;
        int scroll = vertical ? scrollY : scrollX;
        // Example: deltaY -12 with scrollY 0 reports a start pull, deltaY 8 with scrollY 0 reports
        // an end pull, and a zero delta reports nothing.
        if (delta < 0 && scroll <= 0) {
            view.onPullBeyondEdge(true);
        } else if (delta > 0 && scroll >= 0) {
            view.onPullBeyondEdge(false);
        }
    }
}
