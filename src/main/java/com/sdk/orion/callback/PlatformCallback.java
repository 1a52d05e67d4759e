package com.sdk.orion.callback;

import com.h.o.SimpleResponseListener;

/**
 * Base for answers of the third-party platform calls; subclasses parse them.
 */
public abstract class PlatformCallback<T> extends SimpleResponseListener<T> {
}
