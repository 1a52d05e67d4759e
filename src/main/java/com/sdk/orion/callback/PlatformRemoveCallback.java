package com.sdk.orion.callback;

import com.h.o.SimpleResponseListener;

/**
 * Base for answers of removing a third-party platform; subclasses parse them.
 */
public abstract class PlatformRemoveCallback<T> extends SimpleResponseListener<T> {
}
