/*
 * Stand-in for the Linphone SDK 4.x (org.linphone.core), a native VoIP/SIP stack that no public
 * registry serves. Makes cores, addresses and credentials.
 */
package org.linphone.core;

import android.content.Context;

public class Factory {
    private static final Factory INSTANCE = new Factory();
    private boolean debugMode;
    private String debugTag = "linphone";

    public static Factory instance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean enable, String tag) {
        debugMode = enable;
        if (tag != null) {
            debugTag = tag;
        }
    }

    boolean isDebugMode() {
        return debugMode;
    }

    String getDebugTag() {
        return debugTag;
    }

    /** A core on the given config files (read by the real SDK; kept here as paths only). */
    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        return new Core(configPath, factoryConfigPath, context);
    }

    public Address createAddress(String addr) {
        if (addr == null || addr.trim().isEmpty()) {
            return null;
        }
        return new Address(addr);
    }

    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new AuthInfo(username, userid, passwd, ha1, realm, domain);
    }
}
