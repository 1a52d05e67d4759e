/*
 * Wraps a pinned-section list in the pull-to-refresh adapter-view base so that the list can be
 * pulled vertically to refresh. createRefreshableView picks the inner list by SDK level. On API 9
 * and above it builds a subclass that passes each overScrollBy call on to OverscrollHelper along
 * with this outer view, so list overscroll can drive the pull. Below that it uses the plain inner
 * subclass. Both inner lists send setEmptyView to the outer widget, while setEmptyViewInternal
 * reaches the list superclass's own handling.
 */
package com.branoro.ezcamera.widget.pulltorefresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.branoro.ezcamera.widget.PinnedSectionListView;

public class PullToRefreshPinnedSectionListView extends PullToRefreshAdapterViewBase<PinnedSectionListView> {

	public PullToRefreshPinnedSectionListView(Context context) {
		super(context);
	}

	public PullToRefreshPinnedSectionListView(Context context, IPullToRefresh.Mode mode) {
		super(context, mode);
	}

	public PullToRefreshPinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	public final PinnedSectionListView createRefreshableView(Context context, AttributeSet attrs) {
		PinnedSectionListView lv;
		// GINGERBREAD is API 9, the first level where View.overScrollBy exists, matching the
		// @TargetApi(9) on the subclass below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			lv = new OverscrollPinnedSectionListView(context, attrs);
		} else {
			lv = new InternalPinnedSectionListView(context, attrs);
		}
		return lv;
	}

	@TargetApi(9)
	public final class OverscrollPinnedSectionListView extends InternalPinnedSectionListView {

		public OverscrollPinnedSectionListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
				int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

			// The superclass runs first, so the list keeps its normal overscroll and its return
			// value is passed back unchanged; the helper only receives the deltas and positions
			// afterwards, in x, scrollX, y, scrollY order.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
					scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

			// Does all of the hard work...
			OverscrollHelper.overScrollBy(PullToRefreshPinnedSectionListView.this, deltaX, scrollX, deltaY, scrollY,
					isTouchEvent);

			return returnValue;
		}
	}

	public class InternalPinnedSectionListView extends PinnedSectionListView implements EmptyViewMethodAccessor {

		public InternalPinnedSectionListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// A caller setting an empty view on the list is redirected to the outer widget, so the
			// wrapper decides where the empty view goes.
			PullToRefreshPinnedSectionListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Calls the superclass directly, skipping the override above, which would otherwise
			// send the call back to the outer widget.
			super.setEmptyView(emptyView);
		}
	}
}
