/*
 * Stand-in for the Linphone SDK 4.x (org.linphone.core), a native VoIP/SIP stack that no public
 * registry serves. Why a call ended.
 */
package org.linphone.core;

public class ErrorInfo {
    private Reason reason = Reason.None;
    private String phrase = "";

    public Reason getReason() {
        return reason;
    }

    public String getPhrase() {
        return phrase;
    }

    void set(Reason reason, String phrase) {
        this.reason = reason;
        this.phrase = phrase;
    }
}
