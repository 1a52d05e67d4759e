package com.branoro.msmartsdk.h5;

import com.branoro.msmartsdk.business.internal.MSmartPushMsgHandler;
import com.branoro.msmartsdk.common.utils.LogUtils;

/**
 * Hands a push message that opened an H5/weex page to the SDK's push handler, which stores what it
 * carries and raises the matching SDK event for the page.
 */
public class MSmartH5PushDispatcher {

    private static final MSmartH5PushDispatcher INSTANCE = new MSmartH5PushDispatcher();

    public static MSmartH5PushDispatcher getInstance() {
        return INSTANCE;
    }

    private final MSmartPushMsgHandler handler = new MSmartPushMsgHandler();

    public void dispatchMessage(String pushMsg) {
        LogUtils.d("MSmartH5PushDispatcher", "dispatch push message");
        handler.handlePushMsg(pushMsg);
    }
}
