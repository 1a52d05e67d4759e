/*
 * Turns a JSON string into a system notification that, when tapped, sends a broadcast carrying the
 * title, summary and extraMap as extras. sendNotification parses the JSON and builds the broadcast
 * PendingIntent. It then picks a builder by API level: on Android O and later it first registers
 * the high-importance channel and builds through getChannelNotification, otherwise it uses
 * getNotificationLower. The built notification is kept in mNotification, which getNotification
 * returns, and is posted under an id from an instance-wide counter, so each call shows a separate
 * entry.
 */
package com.branoro.msmartsdk.h5.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.branoro.msmartsdk.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtils extends ContextWrapper {

    public static final String CHANNEL_ID = "13948";
    public static final String CHANNEL_NAME = "Chanl";
    public static final String NOTIFICATION_OPENED_ACTION = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    /**
     * Created lazily by getInstance with double-checked locking, and volatile so other threads see
     * a fully built instance. Only the context passed on the first call is kept; later arguments
     * are ignored.
     */
    public static volatile NotificationUtils instance;
    public final Context context;
    public NotificationManager notificationManager = null;
    public Notification mNotification;
    /**
     * Starts at 0 and is incremented before use, so the first notification gets id 1, the second
     * 2, and so on; ids are unique only while this instance lives.
     */
    public AtomicInteger notificationCounter = new AtomicInteger(0);

    public static NotificationUtils getInstance (Context context) {
        if (instance == null) {
            synchronized (NotificationUtils.class) {
                if (instance == null) {
                    instance = new NotificationUtils(context);
                }
            }
        }
        return instance;
    }

    public NotificationUtils(Context base) {
        super(base);
        this.context = base;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        NotificationChannel notificationChannel =
                new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setBypassDnd(true);
        notificationChannel.canBypassDnd();
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

        notificationManager.createNotificationChannel(notificationChannel);

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder getChannelNotification(String title, String content, Bundle extras) {
        return new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(title)
                .setContentText(content)
                .addExtras(extras);
    }

    public Notification getNotification() {
        return mNotification;
    }

    /**
     * Path for Android below O, with no channel. setExtras replaces the builder's extras, whereas
     * the O path uses addExtras, which merges them.
     */
    public Notification.Builder getNotificationLower(String title, String content, Bundle extras) {
        return new Notification.Builder(this)
                .setTicker("123")
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(title)
                .setContentText(content)
                .setExtras(extras);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void sendNotification(String notification) {
        String title = null;
        String summary = null;
        String extraMap = null;
        // A malformed string is only logged, and title and summary stay null. optString returns an
        // empty string for a missing key. Either way, the emptiness check below skips posting.
        try {
            JSONObject jsonObject = new JSONObject(notification);
            title = jsonObject.optString("title");
            summary = jsonObject.optString("summary");
            extraMap = jsonObject.optString("extraMap");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(summary)) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("summary", summary);
            bundle.putString("extraMap", extraMap);
            intent.putExtras(bundle);
            intent.putExtra("notificationOpenType", 1);
            intent.setAction(NOTIFICATION_OPENED_ACTION);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every call share one PendingIntent
            // whose extras are replaced each time, so every posted notification delivers the
            // extras of the most recent call.
            PendingIntent contentIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel();
                mNotification = getChannelNotification(title, summary, bundle)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .build();
            } else {
                mNotification = getNotificationLower(title, summary, bundle)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .build();
            }

            // 通知 ID 需唯一
            int notificationId = notificationCounter.incrementAndGet();
            if (mNotification != null) {
                notificationManager.notify(notificationId, mNotification);
            }
        }
    }
}
