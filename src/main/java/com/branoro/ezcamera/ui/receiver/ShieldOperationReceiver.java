/*
 * Alarm-triggered receiver whose only work is writing 1001 under the
 * "Local_Shield_Operation_Status" preference; the intent's contents are ignored.
 */
package com.branoro.ezcamera.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branoro.basecore.ai.b2b.core.model.PreferencesManager;

/**
 * 开 / 关闭眼（镜头遮蔽）操作发出后由闹钟触发：设备已完成切换，把本地操作状态恢复为 1001（无未完成操作）
 */
public class ShieldOperationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Whatever the stored value was, it is overwritten without being read first.
        PreferencesManager.getInstance(context).setParam("Local_Shield_Operation_Status", 1001);
    }
}
