package com.branoro.iot.sdk.config;

import android.content.Context;

/**
 * What every configuration needs: a context. Each configuration type adds its own fields.
 */
public abstract class DeviceConfigParams {

    public Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
