/*
 * Gives Weex components a content-box measurement that sizes them by inflating an Android layout
 * resource and measuring it natively. getInstance hands out one shared instance. getMeasurement
 * wraps a component and a layout id into the callbacks that the Weex layout engine calls.
 */
package com.branoro.libui.smart.lib.ui.weex.util;

import android.view.LayoutInflater;
import android.view.View;

import com.branoro.msmartsdk.h5.MSmartH5;
import com.taobao.weex.layout.ContentBoxMeasurement;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.utils.WXLogUtils;

public class MeasurementUtil {

  public static MeasurementUtil mInstance;

  /**
   * Lazily creates the shared instance with a double-checked lock held on the MSmartH5 class
   * object.
   */
  public static MeasurementUtil getInstance() {
    if (mInstance == null) {
      synchronized (MSmartH5.class) {
        if (mInstance == null) {
          mInstance = new MeasurementUtil();
        }
      }
    }
    return mInstance;
  }

  public ContentBoxMeasurement getMeasurement(WXComponent wxComponent, final int layoutId) {
    return new ContentBoxMeasurement(wxComponent) {
      @Override
      public void measureInternal(float width, float height, int widthMeasureMode,
          int heightMeasureMode) {
        WXLogUtils.i("weex0.20.0.2", "measureInternal " + width + "," + height + ","
            + widthMeasureMode + "," + heightMeasureMode);
        try {
          // The layout is inflated anew on every measure pass, so no view is kept between passes.
          View contentView = LayoutInflater.from(mComponent.getContext()).inflate(layoutId, null);
          int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
          // A NaN width means the engine sets no width bound, so the view picks its own width.
          // Otherwise the width becomes an AT_MOST limit, for example 300.7 becomes 300.
          int widthSpec = Float.isNaN(width) ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
              : View.MeasureSpec.makeMeasureSpec((int) width, View.MeasureSpec.AT_MOST);
          contentView.measure(
              widthSpec,
              heightSpec
          );
          mMeasureWidth = contentView.getMeasuredWidth();
          mMeasureHeight = contentView.getMeasuredHeight();
        } catch (RuntimeException e) {
          WXLogUtils.e("weex0.20.0.2", WXLogUtils.getStackTrace(e));
        }
      }

      @Override
      public void layoutBefore() {
        WXLogUtils.i("weex0.20.0.2", "layoutBefore ");
      }

      @Override
      public void layoutAfter(float width, float height) {
        WXLogUtils.i("weex0.20.0.2", "layoutAfter " + width + "," + height);
      }
    };
  }

}
