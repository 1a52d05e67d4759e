/*
 * Stand-in for the Linphone SDK 4.x (org.linphone.core), a native VoIP/SIP stack that no public
 * registry serves. The SDK's checked error.
 */
package org.linphone.core;

public class CoreException extends Exception {
    public CoreException(String message) {
        super(message);
    }
}
