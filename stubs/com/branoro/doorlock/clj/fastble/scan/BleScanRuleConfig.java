/*
 * Stand-in for the FastBle BLE library (package com.clj.fastble), which this project vendors
 * under com.branoro.doorlock.clj.fastble and which no registry here serves. Written from the
 * door-lock code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.doorlock.clj.fastble.scan;

import java.util.Arrays;
import java.util.UUID;

/**
 * What a scan looks for: services, names (exact or contained), one MAC; how long it runs; and
 * the autoConnect flag used for the connection after scanAndConnect.
 */
public class BleScanRuleConfig {

    public static final long DEFAULT_SCAN_TIME = 10000;

    private UUID[] serviceUuids;
    private String[] deviceNames;
    private String deviceMac;
    private boolean autoConnect;
    private boolean fuzzy;
    private long scanTimeOut = DEFAULT_SCAN_TIME;

    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    public String[] getDeviceNames() {
        return deviceNames;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public boolean isFuzzy() {
        return fuzzy;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    /**
     * Whether a seen device passes the name and MAC parts of the rule (services are filtered by
     * the framework's scan).
     */
    public boolean accept(String name, String mac) {
        if (deviceMac != null && deviceMac.length() > 0
                && (mac == null || !deviceMac.equalsIgnoreCase(mac))) {
            return false;
        }
        if (deviceNames != null && deviceNames.length > 0) {
            if (name == null)
                return false;
            for (String wanted : deviceNames) {
                if (wanted == null)
                    continue;
                if (fuzzy ? name.contains(wanted) : name.equals(wanted))
                    return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "BleScanRuleConfig{serviceUuids=" + Arrays.toString(serviceUuids)
                + ", deviceNames=" + Arrays.toString(deviceNames)
                + ", deviceMac=" + deviceMac + ", autoConnect=" + autoConnect
                + ", fuzzy=" + fuzzy + ", scanTimeOut=" + scanTimeOut + '}';
    }

    public static class Builder {

        private UUID[] serviceUuids;
        private String[] deviceNames;
        private String deviceMac;
        private boolean autoConnect;
        private boolean fuzzy;
        private long timeOut = DEFAULT_SCAN_TIME;

        public Builder setServiceUuids(UUID[] uuids) {
            this.serviceUuids = uuids;
            return this;
        }

        public Builder setDeviceName(boolean fuzzy, String... names) {
            this.fuzzy = fuzzy;
            this.deviceNames = names;
            return this;
        }

        public Builder setDeviceMac(String mac) {
            this.deviceMac = mac;
            return this;
        }

        public Builder setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.serviceUuids = serviceUuids;
            config.deviceNames = deviceNames;
            config.deviceMac = deviceMac;
            config.autoConnect = autoConnect;
            config.fuzzy = fuzzy;
            config.scanTimeOut = timeOut;
            return config;
        }
    }
}
