/*
 * Declares the refresh modes and the listener; each Mode answers whether a pull past the start or
 * end edge may start a refresh.
 */
package com.branoro.ezcamera.widget.pulltorefresh;

/**
 * 下拉刷新控件的模式
 */
public interface IPullToRefresh {

    enum Mode {
        /** 不可刷新 */
        DISABLED,
        /** 从顶部下拉刷新 */
        PULL_FROM_START,
        /** 从底部上拉加载 */
        PULL_FROM_END,
        /** 两端都可以 */
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    interface OnRefreshListener {
        /**
         * fromStart is true for a pull past the top or left edge and false for the bottom or right
         * one.
         */
        void onRefresh(boolean fromStart);
    }
}
