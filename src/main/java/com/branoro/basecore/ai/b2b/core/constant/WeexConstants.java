/*
 * Names of Weex modules plus two option keys; as interface fields they are implicitly public,
 * static and final.
 */
package com.branoro.basecore.ai.b2b.core.constant;

public interface WeexConstants {

    String ORVIBO_MODULE_NAME = "orviboModule";
    String BRIDGE_MODULE_NAME = "bridgeModule";

    String DOOR_LOCK_MODULE_NAME = "doorLockModule";
    String DOOR_LOCK_BRIDGE_MODULE_NAME = "doorLockBridgeModule";
    String KEY_IS_PLUGIN_MUST_DOWNLOAD = "key_is_plugin_must_download";

    String KEY_WEEX_PLUGIN_TYPE = "key_weex_plugin_type";
}
