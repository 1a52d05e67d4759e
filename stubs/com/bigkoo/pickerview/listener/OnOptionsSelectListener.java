/*
 * Stand-in for Android-PickerView's OnOptionsSelectListener (jcenter only; not served here): the
 * chosen wheel positions and the view given to show(View), or null.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
