/*
 * Stand-in for the Linphone SDK 4.x (org.linphone.core), a native VoIP/SIP stack that no public
 * registry serves. A type of the SDK that appears only in CoreListener callbacks; the stand-in never creates one.
 */
package org.linphone.core;

public class CallStats {
}
