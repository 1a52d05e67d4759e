/*
 * Gives every RecyclerView item the same padding: aboutSpace on the left and right, and
 * verticalSpace on the top and bottom.
 */
package com.branoro.basecore.ai.b2b.core.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    public int aboutSpace;
    public final int verticalSpace;

    public SpacesItemDecoration(int left_right_space, int top_bottom_space) {
        this.aboutSpace = left_right_space;
        this.verticalSpace = top_bottom_space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each item gets the space on both sides, so neighbours end up twice the value apart; for
        // example, 8 gives 16 px between columns.
        outRect.left = aboutSpace;
        outRect.right = aboutSpace;
        outRect.bottom = verticalSpace;
        outRect.top = verticalSpace;
    }

}
