/*
 * Stand-in for the Linphone SDK 4.x (org.linphone.core), a native VoIP/SIP stack that no public
 * registry serves. An enum of the SDK, as its callers name it.
 */
package org.linphone.core;

public enum VersionUpdateCheckResult {
    UpToDate, NewVersionAvailable, Error
}
