/*
 * Stand-in for the Linphone SDK 4.x (org.linphone.core), a native VoIP/SIP stack that no public
 * registry serves. A chat room (no chat in the stand-in).
 */
package org.linphone.core;

public class ChatRoom {
    public enum State {
        None, Instantiated, CreationPending, Created, CreationFailed, TerminationPending, Terminated, TerminationFailed, Deleted
    }

    private final Address peerAddress;

    public ChatRoom(Address peerAddress) {
        this.peerAddress = peerAddress;
    }

    public Address getPeerAddress() {
        return peerAddress;
    }
}
