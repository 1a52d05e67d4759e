/*
 * Provides a lazily created shared instance whose upgradeLuaScript method has an empty body, so
 * calling it has no effect.
 */
package com.branoro.msmartsdk.access.protocol;

/**
 * 该类用于更新lua文件
 */
public class ProtocolUpgradeManager {

    public static final String LOG_TAG = "ProtocolUpgradeManager";
    public static ProtocolUpgradeManager instance;

    public static ProtocolUpgradeManager getInstance() {
        if (instance == null) {
            instance = new ProtocolUpgradeManager();
        }
        return instance;
    }

    public void upgradeLuaScript() {
    }

}
