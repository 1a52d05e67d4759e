/*
 * Process-wide static settings: a fixed host list, the request protocol prefix, and debug and
 * logging flags, set up by the static initializer.
 */
package com.taobao.sophix.config;

public class Config {
    public static final String[] hosts = {"hotfix-api.aliyuncs.com", "203.0.113.10", "10.101.84.136"};
    public static String protocol; // application protocol
    public static boolean debug = false;
    public static boolean logEnabled = false;
    public static String currentHost;

    public static void setDebug(boolean debug) {
        Config.debug = debug;
    }

    public static void setLogEnabled(boolean logEnabled) {
        Config.logEnabled = logEnabled;
    }

    // ordinal is the index into hosts
    public enum Environment {
        ONLINE, PREVIEW, TEST
    }

    static {
        // ONLINE has ordinal 0, so currentHost starts as the first entry of hosts.
        currentHost = hosts[Environment.ONLINE.ordinal()];
        protocol = "https://";
    }
}
