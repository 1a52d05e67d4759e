/*
 * Keeps a process-wide list of connected clients that dispatch walks for every incoming data item,
 * posting one task per client to the main thread. connect and disconnect only add or remove this
 * instance from that list, so delivery depends on list membership when the task runs, not when it
 * was posted. Clients are matched by identity, since equals is not overridden.
 */
package com.branoro.basecore.ai.b2b.core.net.datasync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.wearable.DataMap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 与手表端的数据同步客户端: connect 后接收同步过来的数据项,在主线程交给回调;disconnect 后不再接收。
 * 同步数据经 {@link #dispatch(DataMap)} 进入(由数据层的接收端调用)。
 */
public class DataSyncClient {

    /**
     * Copy-on-write lets dispatch iterate a snapshot while other threads connect or disconnect,
     * without a ConcurrentModificationException.
     */
    private static final List<DataSyncClient> sConnected = new CopyOnWriteArrayList<>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private volatile OnSyncDataItemCallback mCallback;

    public DataSyncClient(Context context) {
        mContext = context;
    }

    public void setOnSyncDataItemCallback(OnSyncDataItemCallback callback) {
        mCallback = callback;
    }

    public void connect() {
        if (!sConnected.contains(this)) {
            sConnected.add(this);
        }
    }

    public void disconnect() {
        sConnected.remove(this);
    }

    public boolean isConnected() {
        return sConnected.contains(this);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 把收到的一个数据项分发给所有已连接的客户端
     */
    public static void dispatch(final DataMap dataMap) {
        for (final DataSyncClient client : sConnected) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Callback and membership are read when the task runs, so a client
                    // disconnected or given a null callback after posting receives nothing.
                    OnSyncDataItemCallback callback = client.mCallback;
                    if (callback != null && client.isConnected()) {
                        callback.onDataSync(dataMap);
                    }
                }
            });
        }
    }

    public static abstract class OnSyncDataItemCallback {
        public abstract void onDataSync(DataMap dataMap);
    }
}
