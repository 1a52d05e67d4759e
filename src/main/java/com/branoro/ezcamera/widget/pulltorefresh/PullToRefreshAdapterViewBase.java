/*
 * Linear container that wraps a list made by the subclass in a FrameLayout it shares with an
 * optional empty view. A pull past an edge reaches onPullBeyondEdge, which starts a refresh if the
 * mode allows it and none is running, then calls the listener. The refreshing flag stays set until
 * the app calls onRefreshComplete.
 */
package com.branoro.ezcamera.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 下拉刷新容器：包一层子类创建的列表，列表滚到一端后继续拉动（过度滚动）时触发刷新
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends LinearLayout implements IPullToRefresh {

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    private final T mRefreshableView;
    private final FrameLayout mRefreshableViewWrapper;
    /**
     * Without the Mode constructor, only pulls past the start edge refresh.
     */
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener mOnRefreshListener;
    /**
     * A latch that is set when a refresh starts and cleared only by onRefreshComplete.
     */
    private boolean mRefreshing;
    private View mEmptyView;

    public PullToRefreshAdapterViewBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshAdapterViewBase(Context context, Mode mode) {
        this(context, (AttributeSet) null);
        // The mode is assigned after the full constructor has run, so createRefreshableView still
        // sees the default mode.
        mMode = mode;
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both abstract methods run inside this constructor, before subclass fields are assigned,
        // so implementations must not rely on those fields.
        setOrientation(getPullToRefreshScrollDirection() == Orientation.VERTICAL ? VERTICAL : HORIZONTAL);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        // The wrapper lets the empty view sit over the list in the same area.
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mRefreshableViewWrapper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public abstract Orientation getPullToRefreshScrollDirection();

    public abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void onRefreshComplete() {
        // Must be called after each refresh; until then every further pull is ignored. It does not
        // notify the listener.
        mRefreshing = false;
    }

    /**
     * 空视图放在列表所在的容器里，由列表自己控制显示
     */
    public void setEmptyView(View emptyView) {
        // Removing the previous view first keeps at most one empty view in the wrapper; passing
        // null just clears it.
        if (mEmptyView != null) {
            mRefreshableViewWrapper.removeView(mEmptyView);
        }
        mEmptyView = emptyView;
        if (emptyView != null) {
            // A view can have only one parent, so it is detached from its current parent before
            // addView.
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            mRefreshableViewWrapper.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Lists implementing EmptyViewMethodAccessor get setEmptyViewInternal; any other list
        // takes the view through AbsListView's own setEmptyView.
        if (mRefreshableView instanceof EmptyViewMethodAccessor) {
            ((EmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(emptyView);
        } else {
            mRefreshableView.setEmptyView(emptyView);
        }
    }

    /**
     * 用户拉过一端时调用：未在刷新且模式允许时开始刷新
     */
    void onPullBeyondEdge(boolean fromStart) {
        if (mRefreshing) {
            return;
        }
        // Example: in PULL_FROM_START mode an end pull does nothing, while BOTH accepts either
        // edge.
        if (fromStart ? mMode.permitsPullFromStart() : mMode.permitsPullFromEnd()) {
            // Set even when no listener is registered, so a pull then only locks further pulls
            // until onRefreshComplete.
            mRefreshing = true;
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh(fromStart);
            }
        }
    }
}
