/*
 * Tracks the device's network state in static fields and tells registered listeners when it
 * changes. init saves the context, registers a receiver for connectivity broadcasts and takes a
 * first reading. Each broadcast then runs checkNetworkStatus on a new thread, which reads the
 * active NetworkInfo and sets status, subtypeName and apn. When the status or APN differs from
 * before, it queues a listener notification on a single-thread executor. Live queries such as
 * isWifi, the Wi-Fi identifiers and isConnected go back to the system through the saved context,
 * while the proxy checks combine the stored status and APN with system proxy settings.
 */
package com.taobao.sophix.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.taobao.sophix.utils.SophixLogger;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkStatusHelper {
    /**
     * These fields are volatile because broadcast worker threads write them while other threads
     * read them. NONE means no check has set a status yet, and NO means no connected network was
     * found.
     */
    public static volatile NetworkStatus status = NetworkStatus.NONE;
    public static volatile String subtypeName = "unknown";
    public static volatile String apn = "unknown";
    /**
     * Set only after a successful registration, so init tries to register again on its next call
     * if registering failed.
     */
    public static volatile boolean receiverRegistered = false;
    /**
     * Copy-on-write so that the executor thread can iterate while listeners are added or removed;
     * a listener added twice is held once.
     */
    public static CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<Listener>();
    /**
     * Saved by init and used by every query that reaches system services. Before init, those
     * queries end up returning null or false.
     */
    public static Context context = null;
    /**
     * Cached by getActiveNetworkInfo on first use.
     */
    public static ConnectivityManager connectivityManager = null;
    public static BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    NetworkStatusHelper.checkNetworkStatus(context);
                }
            })).start();
        }
    };
    /**
     * Created lazily by notifyListeners. Because it has a single thread, notifications run one at
     * a time in the order they were submitted.
     */
    public static ExecutorService executor = null;

    public static NetworkStatusHelper.NetworkStatus getStatus() {
        return status;
    }

    /**
     * Synchronized so that concurrent callers cannot both register the receiver. A fresh status
     * reading is taken on every call, even when the receiver is already registered.
     */
    public static synchronized void init(Context c) {
        if (!receiverRegistered) {
            context = c;
            registerReceiver(c);
        }

        checkNetworkStatus(c);
    }

    public static String getApn() {
        return apn;
    }

    /**
     * Maps the mobile subtype code to a generation. 13 gives G4, the listed groups give G2 or G3,
     * and any other code, including 0, gives NONE, which checkNetworkStatus then stores as the
     * status.
     */
    public static NetworkStatusHelper.NetworkStatus toNetworkStatus(int networkType) {
        switch (networkType) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return NetworkStatusHelper.NetworkStatus.G2;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return NetworkStatusHelper.NetworkStatus.G3;
            case 13:
                return NetworkStatusHelper.NetworkStatus.G4;
            default:
                return NetworkStatusHelper.NetworkStatus.NONE;
        }
    }

    /**
     * Lowercases the input and returns the first token found, checking the wap names before the
     * net names. For example, "CMWAP:x" gives "cmwap". Null, empty or unmatched input gives
     * "unknown".
     */
    public static String toApn(String extraInfo) {
        if (!TextUtils.isEmpty(extraInfo)) {
            extraInfo = extraInfo.toLowerCase();
            if (extraInfo.contains("cmwap")) {
                return "cmwap";
            }

            if (extraInfo.contains("uniwap")) {
                return "uniwap";
            }

            if (extraInfo.contains("3gwap")) {
                return "3gwap";
            }

            if (extraInfo.contains("ctwap")) {
                return "ctwap";
            }

            if (extraInfo.contains("cmnet")) {
                return "cmnet";
            }

            if (extraInfo.contains("uninet")) {
                return "uninet";
            }

            if (extraInfo.contains("3gnet")) {
                return "3gnet";
            }

            if (extraInfo.contains("ctnet")) {
                return "ctnet";
            }
        }

        return "unknown";
    }

    public static void checkNetworkStatus(Context c) {
        if (c != null) {
            // The previous values are captured so that listeners are notified only when the status
            // or APN actually changed.
            NetworkStatusHelper.NetworkStatus lastStatus = status;
            String lastApn = apn;

            NetworkInfo info = null;
            try {
                // Locks the context object, which is the same lock registerReceiver takes, while
                // looking up the connectivity service.
                synchronized (c) {
                    ConnectivityManager manager = (ConnectivityManager)c.getSystemService("connectivity");
                    if (manager != null) {
                        try {
                            info = manager.getActiveNetworkInfo();
                        } catch (Throwable e) {
                        }
                    }
                }

                if (info == null || !info.isConnected()) {
                    status = NetworkStatusHelper.NetworkStatus.NO;
                    subtypeName = "unknown";
                    SophixLogger.warn("NetworkStatusHelper", "NO NETWORK");
                }

                // A mobile network sets the status from its subtype and also refreshes apn, and
                // Wi-Fi sets WIFI. Other types keep whatever status is already stored. Since apn
                // changes only on mobile, on Wi-Fi it keeps the last mobile value.
                if (info != null) {
                    SophixLogger.info("NetworkStatusHelper", "checkNetworkStatus", "info.isConnected", Boolean.valueOf(info.isConnected()), "info.isAvailable", Boolean.valueOf(info.isAvailable()));
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        status = toNetworkStatus(info.getSubtype());
                        subtypeName = info.getSubtypeName();
                        if (!TextUtils.isEmpty(subtypeName)) {
                            subtypeName = subtypeName.replace(" ", "");
                        }

                        apn = toApn(info.getExtraInfo());
                    } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        status = NetworkStatusHelper.NetworkStatus.WIFI;
                        subtypeName = "wifi";
                    }
                }

                // The status is compared by identity and the APN case-insensitively. A null apn
                // counts as no APN change.
                if (status != lastStatus || apn != null && !apn.equalsIgnoreCase(lastApn)) {
                    SophixLogger.info("NetworkStatusHelper", "Network Status Change from", "lastStatus", lastStatus, "newStatus", status);
                    notifyListeners();
                }
            } catch (Exception e) {
                // Exceptions are logged and not rethrown, and any values assigned before the
                // failure remain.
                SophixLogger.warn("NetworkStatusHelper", "checkNetworkStatus", e);
            }
        }
    }

    public static void registerReceiver(Context context) {
        if (context != null) {
            synchronized (context) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

                try {
                    context.registerReceiver(networkReceiver, filter);
                    receiverRegistered = true;
                } catch (Exception e) {
                    SophixLogger.warn("NetworkStatusHelper", "registerReceiver failed", e);
                }

            }
        }
    }

    /**
     * The context argument is only checked for null, and the lookup itself uses the static context
     * saved by init. A null info or any exception gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
                NetworkInfo info = getActiveNetworkInfo();
                if (info != null) {
                    return info.isConnected();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Reports a proxy only while the stored status is WIFI. From API 11, host "h" with
     * http.proxyPort "8080" gives the pair (h, 8080). An empty host gives null, and a missing or
     * non-numeric port makes parseInt throw, which also gives null.
     */
    public static Pair<String, Integer> getProxy() {
        if (status != NetworkStatusHelper.NetworkStatus.WIFI) {
            return null;
        }

        int port;
        String host;
        // Below API 11 the platform's default proxy host and port are used instead, and a null
        // host gives null.
        if (Build.VERSION.SDK_INT < 11) {
            host = Proxy.getDefaultHost();
            port = Proxy.getDefaultPort();
            return host == null ? null : Pair.create(host, Integer.valueOf(port));
        }
        try {
            host = System.getProperty("http.proxyHost");
            if (TextUtils.isEmpty(host)) {
                return null;
            }
            port = Integer.parseInt(System.getProperty("http.proxyPort"));
            return Pair.create(host, Integer.valueOf(port));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Checks the live active network rather than the stored status, and reads Wi-Fi details
     * through the context saved by init; any failure gives null.
     */
    public static String getWifiBssid() {
        if (!isWifi()) {
            return null;
        }
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (manager != null) {
                WifiInfo info = manager.getConnectionInfo();
                if (info != null) {
                    return info.getBSSID();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Uses the same lookup as getWifiBssid but returns the network name.
     */
    public static String getWifiSsid() {
        if (!isWifi()) {
            return null;
        }
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (manager != null) {
                WifiInfo info = manager.getConnectionInfo();
                if (info != null) {
                    return info.getSSID();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean isConnected() {
        return isNetworkConnected(context);
    }

    public static boolean isWifi() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isUsingProxy() {
        // True for Wi-Fi with a proxy. It is also true for any stored status other than WIFI,
        // including NO and NONE, whose stored APN contains "wap", such as cmwap or ctwap.
        return status == NetworkStatusHelper.NetworkStatus.WIFI && getProxy() != null || status.isNotWifi() && apn.contains("wap");
    }

    public static String getProxyType() {
        // Applies the same two conditions as isUsingProxy in the same order, returning "proxy",
        // "wap" or an empty string.
        return status == NetworkStatusHelper.NetworkStatus.WIFI && getProxy() != null?"proxy":(status.isNotWifi() && apn.contains("wap")?"wap":"");
    }

    /**
     * Builds a single-line summary from the stored status and APN, adding Wi-Fi identifiers and
     * proxy details when they apply; any exception yields an empty string.
     */
    public static String getNetworkDetail() {
        try {
            StringBuilder builder = new StringBuilder(" Network detail: ");
            builder.append(" status=").append(getStatus());
            builder.append(" apn=").append(getApn());
            if (isWifi()) {
                builder.append(" BSSID=").append(getWifiBssid());
                builder.append(" SSID=").append(getWifiSsid());
            }

            if (isUsingProxy()) {
                builder.append(" proxy=").append(getProxyType());
                Pair proxy = getProxy();
                if (proxy != null) {
                    builder.append(" proxyHost=").append((String)proxy.first);
                    builder.append(" proxyPort=").append(proxy.second);
                }
            }

            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static CopyOnWriteArraySet getListeners() {
        return listeners;
    }

    /**
     * Caches the ConnectivityManager on first success. If init has not set context, the lookup
     * throws, the error is logged and null is returned.
     */
    public static NetworkInfo getActiveNetworkInfo() {
        NetworkInfo info = null;

        try {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
            }

            info = connectivityManager.getActiveNetworkInfo();
        } catch (Throwable e) {
            SophixLogger.warn("NetworkStatusHelper", "getNetworkInfo", e);
        }

        return info;
    }

    public static NetworkStatusHelper.NetworkStatus getCurrentStatus() {
        return status;
    }

    public static void notifyListeners() {
        // Nothing is queued when no listener is registered.
        if (listeners != null && listeners.size() > 0) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }

            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Listeners get the status current when the task runs, not when it was queued.
                    // An exception from one listener silently skips the rest for that round.
                    try {
                        for (Listener listener : (CopyOnWriteArraySet<Listener>) NetworkStatusHelper.getListeners()) {
                            System.currentTimeMillis();
                            listener.onStatusChanged(NetworkStatusHelper.getCurrentStatus());
                        }
                    } catch (Exception e) {
                    }

                }
            });
        }
    }

    /**
     * Called on the notification executor's thread, not on the thread that detected the change.
     */
    public interface Listener {
        void onStatusChanged(NetworkStatusHelper.NetworkStatus status);

    }

    public static enum NetworkStatus {
        NONE,
        NO,
        G2,
        G3,
        G4,
        WIFI;

        private NetworkStatus() {
        }

        /**
         * True for every status except WIFI, including NONE and NO.
         */
        public boolean isNotWifi() {
            return this != WIFI;
        }
    }
}
