package com.branoro.libui.smart.lib.ui.loading;

import android.content.Context;
import android.view.View;

/**
 * 在目标视图的位置切换显示 加载中/空/错误 等视图
 */
public interface IVaryViewHelper {

    /** 当前显示的视图 */
    View getCurrentLayout();

    /** 恢复显示目标视图 */
    void restoreView();

    /** 用 view 替换目标视图显示 */
    void showLayout(View view);

    View inflate(int layoutId);

    Context getContext();

    /** 目标视图 */
    View getView();
}
