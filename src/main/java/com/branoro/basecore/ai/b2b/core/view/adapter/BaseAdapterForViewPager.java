/*
 * PagerAdapter base that uses each page's View as its key. instantiateItem asks the subclass for a
 * new view, adds it to the pager at full size and returns it, and destroyItem removes that same
 * view. Pages are not recycled: a page that is destroyed and shown again is rebuilt through
 * newView.
 */
package com.branoro.basecore.ai.b2b.core.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 适配器基类: 每页由 newView 创建,离开时移除
 */
public abstract class BaseAdapterForViewPager<T> extends PagerAdapter {

    public List<T> dataList;

    public BaseAdapterForViewPager(List<T> data) {
        // A null list becomes an empty one; a given list is kept without copying.
        this.dataList = data == null ? new ArrayList<T>() : data;
    }

    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches only because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = newView(container, position);
        // The adapter adds the view itself, so newView must return a view without a parent;
        // addView throws for a view that already has one.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** 创建第 position 页的视图 */
    public abstract View newView(ViewGroup container, int position);
}
