/*
 * Enum linking each device category to a string resource id for its label; IP_CAMERA is its one
 * constant.
 */
package com.branoro.basecore.ai.b2b.core.model;

import com.branoro.msmartsdk.R;

public enum DeviceCategory {
    IP_CAMERA(R.string.add_device);

    public int textResId;

    DeviceCategory(int textResId) {
        this.textResId = textResId;
    }

    public int getTextResId() {
        return this.textResId;
    }
}
