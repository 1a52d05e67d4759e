/*
 * Wraps a target view in a new FrameLayout inside the target's parent, with a blank view stacked
 * above the target, and forwards every IVaryViewHelper call except getView to a VaryViewHelper
 * built on that blank view. State layouts therefore take the place of the overlay, not the target,
 * which stays in the hierarchy under them.
 */
package com.branoro.libui.smart.lib.ui.loading;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VaryViewHelperX implements IVaryViewHelper {

    public IVaryViewHelper helper;
    public View view;


    public VaryViewHelperX(View targetView) {
        super();
        this.view = targetView;

        // The target must already sit in a ViewGroup parent; a detached view has a null parent and
        // removeView below would fail.
        ViewGroup parentView = (ViewGroup) targetView.getParent();
        ViewGroup.LayoutParams layoutParms = targetView.getLayoutParams();

        FrameLayout frameLayout = new FrameLayout(targetView.getContext());

        // The target is removed first because a view can have only one parent. The frame takes the
        // target's layout params but is appended after the parent's other children.
        parentView.removeView(targetView);
        parentView.addView(frameLayout, layoutParms);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View newview = new View(targetView.getContext());

        frameLayout.addView(targetView, params);
        // Added second, the blank view draws above the target and marks the slot that state
        // layouts replace.
        frameLayout.addView(newview, params);

        helper = new VaryViewHelper(newview);
    }


    @Override
    public Context getContext() {
        return helper.getContext();
    }


    @Override
    public View getView() {
        // Returns the original target, not the blank overlay the inner helper works on.
        return view;
    }


    @Override
    public View getCurrentLayout() {
        return helper.getCurrentLayout();
    }


    @Override
    public void restoreView() {
        helper.restoreView();
    }


    @Override
    public void showLayout(View view) {
        helper.showLayout(view);
    }


    @Override
    public View inflate(int layoutId) {
        return helper.inflate(layoutId);
    }


}
