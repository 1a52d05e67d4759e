package com.branoro.basecore.ai.b2b.core.util.wifiutils.wifiConnect;

/**
 * Interface for handle connections success or failed from listener
 */
public interface ConnectionSuccessListener {

    /**
     * @param isSuccess true if the connection succeeded, false otherwise.
     */
    void isSuccessful(boolean isSuccess);
}
