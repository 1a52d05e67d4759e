package com.branoro.basecore.ai.b2b.core.util.wifiutils.wifiState;

/**
 * Interface for handle wifi state change success or failed from listener
 */
public interface WifiStateListener {

    /**
     * @param isSuccess true if the wifi state change succeeded, false otherwise.
     */
    void isSuccess(boolean isSuccess);
}
