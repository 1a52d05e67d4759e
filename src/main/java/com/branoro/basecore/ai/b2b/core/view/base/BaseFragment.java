/*
 * Base fragment that inflates the layout a subclass names and then hands the root view to the
 * subclass for setup. Android calls onAttach, onCreateView and onViewCreated in that order, so
 * mContext and the inflated view both exist before initViewsAndEvents runs.
 */
package com.branoro.basecore.ai.b2b.core.view.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类: 子类给出布局 id,视图创建后在 initViewsAndEvents 中初始化
 */
public abstract class BaseFragment extends Fragment {

    public String TAG = getClass().getSimpleName();
    public Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the attaching context for subclasses; this class never clears it.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getContentViewLayoutID();
        // A layout id of 0 means the subclass gives no layout, so the Fragment default is used,
        // which creates no view; the framework then skips onViewCreated and initViewsAndEvents.
        if (layoutId != 0) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(layoutId, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so subclass setup sees a fully created view.
        initViewsAndEvents(view);
    }

    /** 布局 id */
    public abstract int getContentViewLayoutID();

    /** 初始化视图与事件 */
    public abstract void initViewsAndEvents(View rootView);
}
