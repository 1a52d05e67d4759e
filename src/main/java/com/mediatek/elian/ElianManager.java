/*
 * Collects the connected Wi-Fi network's SSID, BSSID and security type, plus the phone's IP and
 * port. It then passes them with a password to the native ElianNative library to start a smart
 * connection. Callers construct it with a Context, which loads the library, then call
 * initWifiInfo, setPassword and startElian; stopElian ends the connection. The started flag keeps
 * startElian from running twice. startElian builds a custom payload from ipAndPort and the first
 * four characters of a random code derived from the BSSID and password.
 */
package com.mediatek.elian;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.branoro.msmartsdk.business.internal.config.DeviceRandomCodeManager;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.h5.MSmartH5;

import java.util.List;

public class ElianManager {
    public final String TAG = "ElianManager";
    // Values of protocolType, selecting which protocol versions InitSmartConnection uses
    public final byte PROTOCOL_V4 = 0;
    public final byte PROTOCOL_V1 = 1;
    public final byte PROTOCOL_V1_V4 = 2;
    /**
     * Security codes that initWifiInfo stores in authMode after matching the connected SSID
     * against scan results.
     */
    public byte AUTH_8021X = (byte) 2;
    public byte AUTH_SHARED = (byte) 1;
    public byte AUTH_WEP = (byte) 0;
    public byte AUTH_WPA = (byte) 5;
    public byte AUTH_WPA2_EAP = (byte) 6;
    public byte AUTH_WPA2_PSK = (byte) 7;
    public byte AUTH_WPA_EAP = (byte) 3;
    public byte AUTH_WPA_PSK = (byte) 4;
    public byte AUTH_WPA_WPA2_EAP = (byte) 8;
    public byte AUTH_WPA_WPA2_PSK = (byte) 9;
    public byte authMode;
    public String bssid;
    public String customData;
    public Context context;
    public int protoVersion;
    public String ipAndPort;
    public ElianNative elianNative;
    public boolean started;
    public byte protocolType;
    public int libVersion;
    public String password;
    public String randomString;
    public String ssid;

    /**
     * Reads the int address low byte first, so 0x0105A8C0 gives 192.168.5.1. Masking with 0xff
     * keeps each octet in 0..255 even when the int is negative.
     */
    private String formatIpAddress(int i) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(i & 0xff);
        stringBuilder.append(".");
        stringBuilder.append((i >> 8) & 0xff);
        stringBuilder.append(".");
        stringBuilder.append((i >> 16) & 0xff);
        stringBuilder.append(".");
        stringBuilder.append((i >> 24) & 0xff);
        return stringBuilder.toString();
    }

    /**
     * Loads the native library and logs its library and protocol versions. Only this constructor
     * sets context, which initWifiInfo needs.
     */
    public ElianManager(Context context) {
        this.elianNative = null;
        this.context = null;
        this.started = false;
        this.protocolType = (byte) 0;
        this.ssid = null;
        this.bssid = null;
        this.password = null;
        this.customData = null;
        this.ipAndPort = null;
        this.authMode = (byte) 0;
        this.context = context.getApplicationContext();
        ElianNative.LoadLib();
        this.elianNative = new ElianNative();
        this.libVersion = this.elianNative.GetLibVersion();
        this.protoVersion = this.elianNative.GetProtoVersion();
        String str = "ElianManager";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("3 mVerLib:");
        stringBuilder.append(this.libVersion);
        stringBuilder.append(" mVerProto:");
        stringBuilder.append(this.protoVersion);
        LogUtils.d(str, stringBuilder.toString());
    }

    /**
     * Leaves context and elianNative null and does not load the library. startElian and stopElian
     * create the native wrapper on demand.
     */
    public ElianManager() {
        this.elianNative = null;
        this.context = null;
        this.started = false;
        this.protocolType = (byte) 0;
        this.ssid = null;
        this.bssid = null;
        this.password = null;
        this.customData = null;
        this.ipAndPort = null;
        this.authMode = (byte) 0;
    }

    /**
     * Returns false when Wi-Fi is off or the SSID is empty, and true otherwise, even when no scan
     * result matched. In that case bssid and authMode keep their earlier values.
     */
    public boolean initWifiInfo() {
        WifiManager wifiManager = (WifiManager) this.context.getSystemService("wifi");
        if (wifiManager.isWifiEnabled()) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            this.ssid = connectionInfo.getSSID();
            int length = this.ssid.length();
            if (length == 0) {
                return false;
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(formatIpAddress(connectionInfo.getIpAddress()));
            stringBuilder.append(":");
            stringBuilder.append(MSmartH5.getInstance().getPort());
            this.ipAndPort = stringBuilder.toString();
            // getSSID may wrap the name in quotes. length was taken before stripping, so the
            // 6-character "Home" becomes Home via substring(1, 5).
            if (this.ssid.startsWith("\"") && this.ssid.endsWith("\"")) {
                this.ssid = this.ssid.substring(1, length - 1);
            }
            List<ScanResult> scanResults = wifiManager.getScanResults();
            int size = scanResults.size();
            for (int i = 0; i < size; i++) {
                ScanResult scanResult = scanResults.get(i);
                if (this.ssid.equals(scanResult.SSID)) {
                    this.bssid = scanResult.BSSID;
                    // A WEP marker wins first, then the PSK variants, then EAP. A PSK match breaks
                    // out of the loop, and an EAP match returns at once.
                    boolean contains = scanResult.capabilities.contains("WPA-PSK");
                    boolean contains2 = scanResult.capabilities.contains("WPA2-PSK");
                    boolean contains3 = scanResult.capabilities.contains("WPA-EAP");
                    boolean contains4 = scanResult.capabilities.contains("WPA2-EAP");
                    if (scanResult.capabilities.contains("WEP")) {
                        this.authMode = this.AUTH_WEP;
                        break;
                    } else if (contains && contains2) {
                        this.authMode = this.AUTH_WPA_WPA2_PSK;
                        break;
                    } else if (contains2) {
                        this.authMode = this.AUTH_WPA2_PSK;
                        break;
                    } else if (contains) {
                        this.authMode = this.AUTH_WPA_PSK;
                        break;
                    } else {
                        if (contains3 && contains4) {
                            this.authMode = this.AUTH_WPA_WPA2_EAP;
                            return true;
                        } else if (contains4) {
                            this.authMode = this.AUTH_WPA2_EAP;
                            return true;
                        } else if (contains3) {
                            this.authMode = this.AUTH_WPA_EAP;
                            return true;
                        } else {
                            // With no recognised marker the mode falls back to AUTH_WEP and the
                            // loop keeps going. A later result with the same SSID can then
                            // overwrite bssid and authMode.
                            this.authMode = this.AUTH_WEP;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    public void startElian() {
        if (this.started) {
            return;
        }
        this.started = true;
        if (this.elianNative == null) {
            this.elianNative = new ElianNative();
        }
        // protocolType 0 passes (0, 1) to InitSmartConnection, 1 passes (1, 0), and any other
        // value passes (1, 1).
        if (this.protocolType == (byte) 0) {
            LogUtils.d("ElianManager", "VER_4");
            this.elianNative.InitSmartConnection(null, 0, 1);
        } else if (this.protocolType == (byte) 1) {
            this.elianNative.InitSmartConnection(null, 1, 0);
        } else {
            this.elianNative.InitSmartConnection(null, 1, 1);
        }
        // The random code depends on bssid and password, so initWifiInfo and setPassword should
        // come first. substring(0, 4) throws if the string is shorter than four characters.
        int[] randomCode = DeviceRandomCodeManager.getInstance().getRandomCode(this.bssid, this.password);
        this.randomString = DeviceRandomCodeManager.getInstance().convertRandomArrayToString(randomCode);
        String substring = this.randomString.substring(0, 4);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.ipAndPort);
        stringBuilder.append(":");
        stringBuilder.append(substring);
        this.customData = stringBuilder.toString();
        String str = "ElianManager";
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append("mSSID:");
        stringBuilder2.append(this.ssid);
        stringBuilder2.append(" mCustom:");
        stringBuilder2.append(this.customData);
        stringBuilder2.append(" mAuthMode:");
        stringBuilder2.append(this.authMode);
        LogUtils.d(str, stringBuilder2.toString());
        // getBytes uses the platform default charset for ipAndPort, the colon and the code.
        byte[] bytes = this.ipAndPort.getBytes();
        byte b = (byte) 0;
        byte[] terminator = new byte[]{b};
        byte[] bytes2 = ":".getBytes();
        byte[] bytes3 = substring.getBytes();
        // ip:port, a zero byte, then ":" and the first four random code characters
        byte[] customBytes = new byte[((((bytes.length + terminator.length) + bytes2.length) + bytes3.length) + 0)];
        System.arraycopy(bytes, 0, customBytes, 0, bytes.length);
        // i is zero and serves as the source offset for each copy. The destination offsets are
        // running sums of the earlier lengths.
        int i = b;
        System.arraycopy(terminator, i, customBytes, bytes.length, terminator.length);
        System.arraycopy(bytes2, i, customBytes, bytes.length + terminator.length, bytes2.length);
        System.arraycopy(bytes3, i, customBytes, (bytes.length + terminator.length) + bytes2.length, bytes3.length);
        this.elianNative.StartSmartConnection(this.ssid, this.password, customBytes);
    }

    /**
     * Clears started so startElian can run again. It first creates the native wrapper if the
     * no-argument constructor left it null.
     */
    public void stopElian() {
        this.started = false;
        this.started = false;
        if (this.elianNative == null) {
            this.elianNative = new ElianNative();
        }
        this.elianNative.StopSmartConnection();
    }

    public String getSSID() {
        return this.ssid;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * Must be set before startElian, which uses the password both for the random code and for
     * StartSmartConnection.
     */
    public void setPassword(String str) {
        this.password = str;
    }

    /**
     * Null until startElian has run.
     */
    public String getRandomString() {
        return this.randomString;
    }
}
