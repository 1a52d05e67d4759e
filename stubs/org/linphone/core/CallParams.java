/*
 * Stand-in for the Linphone SDK 4.x (org.linphone.core), a native VoIP/SIP stack that no public
 * registry serves. The media settings of a call.
 */
package org.linphone.core;

public class CallParams {
    private boolean videoEnabled;
    private boolean lowBandwidth;

    public void enableVideo(boolean enabled) {
        videoEnabled = enabled;
    }

    public boolean videoEnabled() {
        return videoEnabled;
    }

    public void enableLowBandwidth(boolean enabled) {
        lowBandwidth = enabled;
    }

    public boolean lowBandwidthEnabled() {
        return lowBandwidth;
    }
}
