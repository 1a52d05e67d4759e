/*
 * Wraps Android's WifiManager to switch Wi-Fi on and off, scan, report scan results and join
 * access points. The constructor registers a receiver that starts a scan once Wi-Fi turns on and
 * passes each batch of scan results to the registered listeners. Both connectWifiAccessPoint
 * overloads remove saved configurations for the SSID, then look for a saved configuration whose
 * key management fits the wanted security. They then hand off to connectWithConfig, which builds a
 * fresh WifiConfiguration, fills in ciphers and the "password" bundle entry, and joins either
 * through a WifiManager.connect(int, ActionListener) found by reflection at construction or
 * through addNetwork, enableNetwork and reconnect.
 */
package com.branoro.msmartsdk.b2blibs.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.network.network.WifiMonitor;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * WIFI模块管理
 *
 */
public final class WifiMonitorImpl implements WifiMonitor {
    public static final String TAG = "WifiMonitorImpl";
    /**
     * Listeners that get each scan result batch. The copy-on-write set rejects duplicates, so
     * adding the same listener twice stores it once. Iteration works on a snapshot, so a listener
     * may add or remove listeners while it is being notified.
     */
    public final Set<OnGetScanResultEventListener> scanResultListeners;

    public final Context appContext;

    public final WifiManager wifiManager;
    /**
     * Handles the two actions registered in the constructor. A switch to WIFI_STATE_ENABLED starts
     * a scan, and every other Wi-Fi state is ignored. When scan results arrive, the receiver reads
     * them from the manager and hands them to notifyListeners, so listeners only hear about scans
     * that end while this receiver is registered.
     */
    public BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        wifiManager.startScan();
                        break;
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                notifyListeners(wifiManager.getScanResults());
            }
        }
    };

    public WifiMonitorImpl(Context context) {
        // Storing and registering on the application context ties the receiver to the
        // application's lifetime rather than to the passed-in context.
        appContext = context.getApplicationContext();
        scanResultListeners = new CopyOnWriteArraySet<>();

        // wifiManager is assigned before the receiver is registered because both receiver branches
        // call it.
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        appContext.registerReceiver(wifiReceiver, intentFilter);

        // Reflection lookup runs once here; connectWithConfig later picks its connect path by
        // whether these lookups succeeded.
        initConnectMethods();

    }

    @Override
    public boolean addOnGetScanResultEventListener(OnGetScanResultEventListener listener) {
        // Returns false when the listener is already present.
        return scanResultListeners.add(listener);
    }

    /**
     * Fallback connect path, used when the reflective connect methods were not found. A new
     * network is added. An existing one is re-submitted with updateNetwork only below API 23; from
     * API 23 on, the id already stored in wifiConfig.networkId is used unchanged. For example, an
     * existing config with networkId 5 on API 23 enables network 5 directly. If enableNetwork or
     * reconnect returns false, the valid id is returned to the caller.
     */
    private int addOrUpdateNetwork(WifiConfiguration wifiConfig, boolean isAddNetwork) {
        int netId = wifiConfig.networkId;
        if (isAddNetwork) {
            netId = wifiManager.addNetwork(wifiConfig);
        } else {
            if (android.os.Build.VERSION.SDK_INT < 23) {
                netId = wifiManager.updateNetwork(wifiConfig);
            }
        }

        if (netId != -1) {
            // Valid network id, try to connect
            wifiManager.saveConfiguration();
            if (wifiManager.enableNetwork(netId, true) && wifiManager.reconnect()) {
                // Enabled and reconnecting: return -1
                return -1;
            }
        } else {
            LogUtils.i("Connect wifi normal failed,network id illegal! ");
        }

        return netId;
    }

    /**
     * Fills key management, auth algorithm, cipher and key fields for the chosen security type
     * from the bundle's "password" string. EAP sets nothing and still returns true. false is
     * returned only for an enum value outside the four handled cases, and connectWithConfig then
     * gives up with -1. existingConfig is not read.
     */
    private boolean applySecurity(WifiConfiguration config, SecurityType securityType,
                                  WifiConfiguration existingConfig, Bundle profile) {

        switch (securityType) {
            case SECURITY_TYPE_NONE:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                break;

            case SECURITY_TYPE_PSK:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                String psk = profile.getString("password");
                if (!TextUtils.isEmpty(psk)) {
                    config.preSharedKey = psk;
                    // A passphrase such as "abcdefgh" is stored wrapped in double quotes. Only a
                    // string of exactly 64 hex digits is stored as-is.
                    if (psk.matches("[0-9A-Fa-f]{64}")) {
                        // Goes unquoted as hex
                        config.preSharedKey = psk;
                    } else {
                        // Goes quoted as ASCII
                        config.preSharedKey = '\"' + psk + '\"';
                    }
                }
                break;

            case SECURITY_TYPE_EAP:
                break;

            case SECURITY_TYPE_WEP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

                config.wepTxKeyIndex = 0; // Use the first key
                String wep = profile.getString("password");
                if (!TextUtils.isEmpty(wep)) {
                    int len = wep.length();
                    // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
                    if ((len == 10 || len == 26 || len == 58) && wep.matches("[0-9A-Fa-f]*")) {
                        config.wepKeys[0] = wep;
                    } else {
                        config.wepKeys[0] = '"' + wep + '"';
                    }
                }
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Idempotent: "Home" becomes "\"Home\"", and "\"Home\"" is returned unchanged, so callers may
     * quote a value more than once.
     */
    private String quoteSsid(String ssid) {
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid;
        }
        return String.format("\"%s\"", ssid);
    }

    /**
     * Maps a capabilities string to the ciphers it mentions, ignoring case. For example,
     * "[WPA-PSK-TKIP+CCMP]" contains both names and gives TYPE_CCMP_TKIP. An empty or null string
     * gives TYPE_NONE.
     */
    private CipherType getCipherType(String capabilities) {
        if (!TextUtils.isEmpty(capabilities)) {
            String caps = capabilities.toUpperCase();
            boolean tkip = caps.contains("TKIP");
            boolean aes = caps.contains("CCMP");
            if (tkip && aes) {
                return CipherType.TYPE_CCMP_TKIP;
            } else if (tkip) {
                return CipherType.TYPE_TKIP;
            } else if (aes) {
                return CipherType.TYPE_CCMP;
            } else {
                return CipherType.TYPE_NONE;
            }
        }

        return CipherType.TYPE_NONE;
    }

    @Override
    public int connectWifiAccessPoint(final String ssid, final SecurityType parcelType, final Bundle attributes) {
        // Locks the same monitor as the synchronized ScanResult overload. Java monitors are
        // reentrant, so the call into that overload below does not block on itself.
        synchronized (this) {
            if (!wifiManager.isWifiEnabled()) {
                return -1;
            }

            // First, look for a matching access point in the scan results
            List<ScanResult> scanResultList = wifiManager.getScanResults();
            // Strips every quote so the SSID can be compared with ScanResult.SSID, which carries
            // no quotes; "\"Home\"" becomes "Home".
            String ssidWithoutQuotes = ssid.replace("\"", "");
            for (ScanResult result : scanResultList) {
                // A scan entry is used only when both the SSID and the parsed security type match.
                // An entry with an empty capabilities string parses to null and never matches a
                // non-null parcelType.
                SecurityType resultSecurityType = parseCapability(result.capabilities);
                if (result.SSID.equals(ssidWithoutQuotes) && resultSecurityType == parcelType) {
                    return connectWifiAccessPoint(result, attributes);
                }
            }

            // Remove existing configurations for this SSID
            removeExistingConfigs(ssid);
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration config : configs) {

                String configSsid = quoteSsid(ssidWithoutQuotes);
                if (config.SSID.equals(configSsid) && this.isConfigMatchingSecurity(parcelType, config)) {
                    // Try to connect with a matching config
                    return connectWithConfig(configSsid, parcelType, config, null, attributes);
                }
            }

            // No matching config: create a new one
            return connectWithConfig(quoteSsid(ssidWithoutQuotes), parcelType, null, null, attributes);
        }
    }

    @Override
    public synchronized int connectWifiAccessPoint(final ScanResult result, final Bundle attributes) {
        if (!wifiManager.isWifiEnabled()) {
            return -1;
        }

        // Remove existing configurations for this SSID
        removeExistingConfigs(result.SSID);

        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        // Security comes from the scan entry's own capabilities, not from the caller, so the
        // saved-config match below follows what the access point advertises.
        SecurityType parcelType = parseCapability(result.capabilities);

        // Check if we already have a network config
        for (WifiConfiguration config : configs) {
            String bssid = result.BSSID;
            String configSsid = quoteSsid(result.SSID);

            if (!TextUtils.isEmpty(config.SSID)) {
                if (config.SSID.equals(configSsid) && this.isConfigMatchingSecurity(parcelType, config)) {
                    // Try to connect with a matching config
                    return connectWithConfig(result.SSID, parcelType, config, result, attributes);
                }
            }
        }

        // No matching config: create a new one
        return connectWithConfig(quoteSsid(result.SSID), parcelType, null, result, attributes);
    }

    /**
     * Builds the configuration to join. The SSID source depends on which inputs are present. With
     * neither a config nor a scan result, the given SSID is used as a hidden network. With only a
     * scan result, its SSID and BSSID are pinned. Otherwise the saved config's SSID and networkId
     * are reused, so the network is updated rather than added. A null security type falls back to
     * PSK. The network is disconnected before the new join is attempted.
     */
    private int connectWithConfig(final String ssid, SecurityType securityType, final WifiConfiguration config,
                                  final ScanResult scanResult, final Bundle attributes) {

        WifiConfiguration wifiConfig = new WifiConfiguration();

        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();
        wifiConfig.status = WifiConfiguration.Status.CURRENT;

        if (config == null && scanResult == null) {
            // Neither a known config nor a scan result: use the given SSID as a hidden network
            wifiConfig.SSID = ssid;
            wifiConfig.hiddenSSID = true;
        } else if (scanResult != null && config == null) {
            wifiConfig.SSID = quoteSsid(scanResult.SSID);
            wifiConfig.BSSID = scanResult.BSSID;
        } else {
            wifiConfig.SSID = quoteSsid(config.SSID);
            wifiConfig.networkId = config.networkId;
        }

        if (scanResult != null) {
            CipherType cipherType = getCipherType(scanResult.capabilities);
            // TYPE_NONE has no case, so the cipher sets stay empty as cleared above.
            switch (cipherType) {
                case TYPE_CCMP_TKIP:
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    break;
                case TYPE_TKIP:
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    break;
                case TYPE_CCMP:
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    break;

            }
            // When a scan result is present, its parsed capabilities override the caller's
            // security type. For example, PSK requested against a "[WEP]" entry is configured as
            // WEP.
            SecurityType resultSecurityType = this.parseCapability(scanResult.capabilities);
            if (resultSecurityType != null) {
                securityType = resultSecurityType;
            }
        }

        if (null == securityType) {
            securityType = SecurityType.SECURITY_TYPE_PSK;
        }

        if (!applySecurity(wifiConfig, securityType, config, attributes)) {
            return -1;
        }
        wifiManager.disconnect();
        // The reflective path needs both lookups to have succeeded; if either failed, the public
        // add, enable and reconnect sequence is used.
        if (connectConfigMethod != null && connectNetworkIdMethod != null) {
            return connectWithReflection(wifiConfig, config == null);
        }

        return addOrUpdateNetwork(wifiConfig, config == null);

    }

    /**
     * Filled by initConnectMethods. Each stays null if its lookup fails.
     */
    public Class actionListenerClass;           // WifiManager.ActionListener
    public Method connectConfigMethod;          // WifiManager.connect(WifiConfiguration, ActionListener)
    public Method connectNetworkIdMethod;       // WifiManager.connect(int, ActionListener)

    /**
     * Finds the nested class named ActionListener among WifiManager's public member classes, then
     * both public connect overloads that take it. The lookups run in order, so if the second
     * throws NoSuchMethodException, connectConfigMethod is set while connectNetworkIdMethod stays
     * null, and neither is made accessible.
     */
    private void initConnectMethods() {
        Class[] classes = WifiManager.class.getClasses();
        for (Class clazz : classes) {
            if (clazz.getSimpleName().equals("ActionListener")) {
                actionListenerClass = clazz;
                break;
            }
        }
        try {
            connectConfigMethod = WifiManager.class.getMethod("connect", WifiConfiguration.class, actionListenerClass);
            connectNetworkIdMethod = WifiManager.class.getMethod("connect", int.class, actionListenerClass);
            connectConfigMethod.setAccessible(true);
            connectNetworkIdMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds or updates the network the same way as addOrUpdateNetwork. It then enables and saves a
     * valid id and asks WifiManager to connect to it by id. The callback is a dynamic proxy that
     * only logs onSuccess and onFailure. Any exception from the reflective call is printed and
     * swallowed, and the id obtained is still returned. The connect result therefore only shows up
     * in the log, not in the return value.
     */
    private int connectWithReflection(WifiConfiguration config, boolean isNew) {

        InvocationHandler listenerInvocationHandler = new InvocationHandler() {
            @Override
            public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                if (method.getName().equals("onSuccess")) {
                    LogUtils.i(TAG, "Connect success");
                } else if (method.getName().equals("onFailure")) {
                    // objects[0] is the failure reason argument passed to onFailure.
                    LogUtils.i(TAG, "Connect failure" + objects[0]);
                }
                return null;
            }
        };

        int newId = config.networkId;
        if (isNew) {
            newId = wifiManager.addNetwork(config);
        } else {
            if (android.os.Build.VERSION.SDK_INT < 23) {
                newId = wifiManager.updateNetwork(config);
            }
        }

        if (newId == -1) {
            wifiManager.removeNetwork(newId);
        } else {
            wifiManager.enableNetwork(newId, true);
            wifiManager.saveConfiguration();
            LogUtils.i(TAG, "Add new cfg success: " + newId);

            try {
                // Proxy ActionListener that logs onSuccess / onFailure
                Object listener = Proxy.newProxyInstance(actionListenerClass.getClassLoader(), new Class[]{actionListenerClass}, listenerInvocationHandler);
                connectNetworkIdMethod.invoke(wifiManager, newId, listener);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return newId;
    }

    /**
     * Removes every saved network whose SSID equals the quoted form of ssid, logging whether each
     * removal succeeded. Because quoteSsid leaves quoted input unchanged, reassigning ssid on
     * every pass always yields the same value.
     */
    private void removeExistingConfigs(String ssid) {
        List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration config : configList) {
            ssid = quoteSsid(ssid);
            if (config.SSID.equals(ssid)) {
                boolean removed = wifiManager.removeNetwork(config.networkId);
                LogUtils.i("WifiMonitor", "Found " + ssid + " wifi configuration,remove it: " + removed);
            }
        }
    }

    @Override
    public WifiInfo getConnectWifiInfo() {
        // Returns null while Wi-Fi is off instead of querying the manager.
        if (isWifiEnabled()) {
            return wifiManager.getConnectionInfo();
        } else {
            return null;
        }
    }

    @Override
    public boolean isWifiConnected() {
        // Only checks that Wi-Fi is on and a WifiInfo object is returned; the fields of that
        // WifiInfo are not inspected.
        return isWifiEnabled() && wifiManager.getConnectionInfo() != null;
    }

    @Override
    public boolean disconnect() {
        return wifiManager.disconnect();
    }

    @Override
    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    @Override
    public boolean enableWifi() {
        return wifiManager.setWifiEnabled(true);
    }

    @Override
    public boolean disableWifi() {
        return wifiManager.setWifiEnabled(false);
    }

    /**
     * {@link WifiManager#startScan()}
     */
    @Override
    public boolean startScanWifiAccessPoint() {
        // Short-circuits, so no scan is requested while Wi-Fi is off and false is returned.
        return wifiManager.isWifiEnabled() && wifiManager.startScan();
    }

    @Override
    public List<ScanResult> getScanResultList() {
        return wifiManager.getScanResults();
    }

    /**
     * Parses the security type from a scan result's capabilities.
     *
     * @param capability capabilities string of a WiFi access point
     * @return SecurityType, or null if capability is empty
     */
    @Override
    public SecurityType parseCapability(String capability) {
        // Case-insensitive. EAP wins over PSK inside WPA, and WPA is tested before WEP. For
        // example, "[WPA2-PSK-CCMP][ESS]" gives PSK, "[WPA2-EAP-CCMP]" gives EAP, "[WEP]" gives
        // WEP, and "[ESS]" gives NONE.
        if (!TextUtils.isEmpty(capability)) {
            capability = capability.toUpperCase();
            if (capability.contains("WPA") || capability.contains("WPA2")) {
                if (capability.contains("EAP")) {
                    return SecurityType.SECURITY_TYPE_EAP;
                } else {
                    // WPA/WPA2 PSK
                    return SecurityType.SECURITY_TYPE_PSK;
                }
            } else if (capability.contains("WEP")) {
                return SecurityType.SECURITY_TYPE_WEP;
            } else {
                return SecurityType.SECURITY_TYPE_NONE;
            }
        }

        return null;
    }

    @Override
    public boolean removeOnGetScanResultEventListener(OnGetScanResultEventListener listener) {
        return scanResultListeners.remove(listener);
    }

    /**
     * Cipher families read from capabilities by getCipherType. connectWithConfig turns each one
     * into group and pairwise cipher bits.
     */
    public static enum CipherType {
        TYPE_CCMP_TKIP,
        TYPE_TKIP,
        TYPE_CCMP,
        TYPE_NONE
    }

    private void notifyListeners(List<ScanResult> scanResultList) {
        for (OnGetScanResultEventListener listener : scanResultListeners) {
            // The copy-on-write set accepts null elements, so a null added through
            // addOnGetScanResultEventListener is skipped here.
            if (listener != null) {
                listener.onResult(scanResultList);
            }
        }
    }

    /**
     * Decides whether a saved configuration fits a security type by its key management bits alone.
     * A null type never matches. NONE and WEP both test KeyMgmt.NONE, so an open config and a WEP
     * config each match either type.
     */
    private boolean isConfigMatchingSecurity(SecurityType securityType, WifiConfiguration config) {
        if (securityType == null) {
            return false;
        }

        switch (securityType) {
            case SECURITY_TYPE_NONE:
                if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
                    return true;
                }
                break;
            case SECURITY_TYPE_PSK:
                // 4 is the hidden KeyMgmt.WPA2_PSK
                if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)
                        || config.allowedKeyManagement.get(4)) {
                    return true;
                }
                break;
            case SECURITY_TYPE_EAP:
                if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
                    return true;
                }
                break;
            case SECURITY_TYPE_WEP:
                if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
                    return true;
                }
                break;
        }
        return false;
    }
}
