/*
 * Filled through its setters and handed to OrionClient.startConfig, which copies all four values
 * into Constant; the ovs pair serves the speaker-cloud requests, the u pair the user-center token
 * requests.
 */
package com.sdk.orion.bean;

/**
 * The client ids and secrets the speaker client signs its requests with.
 */
public class SdkConfigBean {

    public String ovsClientId;
    public String ovsClientSecret;
    public String uClientId;
    public String uClientSecret;

    public void setOvsClientId(String ovsClientId) {
        this.ovsClientId = ovsClientId;
    }

    public void setOvsClientSecret(String ovsClientSecret) {
        this.ovsClientSecret = ovsClientSecret;
    }

    public void setUClientId(String uClientId) {
        this.uClientId = uClientId;
    }

    public void setUClientSecret(String uClientSecret) {
        this.uClientSecret = uClientSecret;
    }
}
