/*
 * Registers a static listener with MSmartSDK when init is called. The listener logs every SDK
 * event it receives. For event code 4106 it reads the int "port" from the event's extra bundle and
 * passes it to MSmartH5.setPort. All other codes are only logged.
 */
package com.branoro.msmartsdk.h5;

import android.os.Bundle;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;
import com.branoro.msmartsdk.openapi.event.MSmartEventListener;

/**
 * 推送管理类
 */
public class PushManager {

    public static PushManager instance;

    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    public static MSmartEventListener eventListener = new MSmartEventListener() {
        @Override
        public void onSDKEventNotify(MSmartEvent mSmartEvent) {
            // handle event
            int type = mSmartEvent.getEventCode();
            String msg = mSmartEvent.getEventMessage();
            LogUtils.i("onNotify:" + type + " " + msg + " " + mSmartEvent.getExtraData());
            // push event
            Bundle bundle = mSmartEvent.getExtraData();
            // The bundle is read only inside case 4106, so other event codes never touch it.
            switch (type) {
                case 4106:
                    int port = bundle.getInt("port");
                    MSmartH5.getInstance().setPort(port);
                default:
                    break;
            }
        }
    };

    public void init() {
        // register event listener
        MSmartSDK.getInstance().registerSDKEvent(eventListener);
    }

}
