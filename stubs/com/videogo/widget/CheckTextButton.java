/*
 * Stand-in for the EZVIZ Open SDK's com.videogo.widget.CheckTextButton (no registry serves the
 * SDK): a text button that holds a checked state (the player's full-screen toggle).
 */
package com.videogo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CheckTextButton extends CheckBox {
    public CheckTextButton(Context context) {
        super(context);
    }

    public CheckTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
