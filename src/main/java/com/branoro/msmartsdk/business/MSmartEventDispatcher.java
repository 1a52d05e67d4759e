package com.branoro.msmartsdk.business;

import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

/**
 * A manager that handles the SDK's internal events; the result is the error the event caused, or null.
 */
public interface MSmartEventDispatcher {
    MSmartErrorMessage dispatchSDKEvent(MSmartEvent event);
}
