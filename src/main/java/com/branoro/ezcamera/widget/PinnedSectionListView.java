/*
 * Thin subclass of the library's pinned-section list that offers only the (Context, AttributeSet)
 * constructor, so it is created from layouts.
 */
package com.branoro.ezcamera.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 分组标题吸顶的 ListView（de.halfbit:pinned-section-listview）
 */
public class PinnedSectionListView extends de.halfbit.pinnedsection.PinnedSectionListView {

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
