/*
 * Implemented by a list so that PullToRefreshAdapterViewBase.setEmptyView hands it the empty view
 * through setEmptyViewInternal.
 */
package com.branoro.ezcamera.widget.pulltorefresh;

import android.view.View;

/**
 * 让外层下拉刷新控件接管内部列表的 setEmptyView
 */
public interface EmptyViewMethodAccessor {

    void setEmptyViewInternal(View emptyView);

    void setEmptyView(View emptyView);
}
