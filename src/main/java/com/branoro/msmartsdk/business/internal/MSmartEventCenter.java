/*
 * Routes events two ways. dispatchInternalEvent picks a handler by event code and returns that
 * handler's error message, if any. dispatchSDKEvent delivers an event to every registered listener
 * on the Android main thread. Listeners are held in a shared singleton set that registerSDKEvent
 * and unRegisterSDKEvent modify.
 */
package com.branoro.msmartsdk.business.internal;

import android.os.Handler;
import android.os.Looper;

import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.business.MSmartEventDispatcher;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;
import com.branoro.msmartsdk.openapi.event.MSmartEventListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 事件中心
 * <p>
 * 把内部事件转发到对应的 Manager，同时把 SDK 事件分发给已注册的监听者（在主线程回调）
 */
public class MSmartEventCenter {

    public static final MSmartEventCenter INSTANCE = new MSmartEventCenter();

    public static MSmartEventCenter getInstance() {
        return INSTANCE;
    }

    /**
     * A copy-on-write set ignores duplicate registrations and lets listeners (un)register during a
     * dispatch loop without ConcurrentModificationException; each loop iterates a snapshot.
     */
    public final Set<MSmartEventListener> listeners = new CopyOnWriteArraySet<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MSmartErrorMessage dispatchInternalEvent(MSmartEvent event) {
        int eventCode = event.eventCode;
        switch (eventCode) {
            // These four codes go to the "device_manager" manager and its result is returned; 4099
            // and 24581 go to DevicePoolManager and yield null, as does any other code.
            case 4097:
            case 4098:
            case 4100:
            case 4101:
                // The registered manager must implement MSmartEventDispatcher or the cast throws
                // ClassCastException.
                return ((MSmartEventDispatcher) MSmartSDK.getInstance()
                        .getSDKManager("device_manager"))
                        .dispatchSDKEvent(event);
            case 4099:
            case 24581:
                DevicePoolManager.getInstance().dispatchSDKEvent(event);
                break;
        }

        return null;
    }

    public void dispatchSDKEvent(final MSmartEvent event) {
        // Already on the main thread, listeners run synchronously before this returns; otherwise
        // delivery is posted and happens later.
        if (Utils.isMainThread()) {
            for (MSmartEventListener listener : listeners) {
                listener.onSDKEventNotify(event);
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (MSmartEventListener listener : listeners) {
                        listener.onSDKEventNotify(event);
                    }
                }
            });
        }
    }

    public void registerSDKEvent(MSmartEventListener listener) {
        // Null listeners are ignored rather than stored.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void unRegisterSDKEvent(MSmartEventListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
}
