/*
 * Stand-in for the Linphone SDK 4.x (org.linphone.core), a native VoIP/SIP stack that no public
 * registry serves. A chat message (no chat in the stand-in).
 */
package org.linphone.core;

public class ChatMessage {
    private final String text;
    private final String externalBodyUrl;

    public ChatMessage(String text, String externalBodyUrl) {
        this.text = text;
        this.externalBodyUrl = externalBodyUrl;
    }

    public String getText() {
        return text;
    }

    public String getExternalBodyUrl() {
        return externalBodyUrl;
    }
}
