/*
 * Tells a GridLayoutManager how many columns each adapter position fills. Chosen header or footer
 * positions span the whole row and all other cells take one column, and mType decides which
 * positions count as header or footer.
 */
package com.branoro.basecore.ai.b2b.core.util;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class SpanSizeLookupManager extends GridLayoutManager.SpanSizeLookup {
    /**
     * 只在末尾有尾部
     */
    public static final int TYPE_GRIDVIEW_BY_FOOTER = 2;
    /**
     * 头部和尾部都有
     */
    public static final int TYPE_GRIDVIEW_BY_HEADER_AND_FOOTER = 1;


    public int mType;
    public RecyclerView.Adapter mAdapter = null;
    public GridLayoutManager mGridManager = null;


    public SpanSizeLookupManager(int type, RecyclerView.Adapter adapter, GridLayoutManager gridManager) {
        this.mType = type;
        this.mAdapter = adapter;
        this.mGridManager = gridManager;
    }


    @Override
    public int getSpanSize(int position) {
        switch (mType) {
            case TYPE_GRIDVIEW_BY_FOOTER://只在末尾有尾部
                // The full row is used only when position equals getItemCount(); for example, with
                // 10 items that is position 10.
                return mAdapter.getItemCount()
                        == position ? mGridManager.getSpanCount() : 1;
            case TYPE_GRIDVIEW_BY_HEADER_AND_FOOTER://上下都有
                // Position 0 and position getItemCount() + 1 span the full row; for example, with
                // 10 items those are 0 and 11.
                return (mAdapter.getItemCount() + 1
                        == position || position == 0) ? mGridManager.getSpanCount() : 1;
            default:
                break;
        }
        // Any mType other than 1 or 2 returns a span of 0.
        return 0;
    }

}
