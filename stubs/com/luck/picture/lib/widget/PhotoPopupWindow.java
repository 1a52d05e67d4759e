/*
 * Stand-in for PictureSelector 2.x's PhotoPopupWindow (JitPack only; not served in this API): a
 * framework PopupWindow that subclasses fill with their own content view.
 */
package com.luck.picture.lib.widget;

import android.content.Context;
import android.widget.PopupWindow;

public class PhotoPopupWindow extends PopupWindow {
    protected final Context context;

    public PhotoPopupWindow(Context context) {
        super(context);
        this.context = context;
    }
}
