/*
 * Stand-in for Android-PickerView's CustomListener (com.contrarywind:Android-PickerView, jcenter only;
 * not served here): called with the inflated custom layout given to setLayoutRes.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
