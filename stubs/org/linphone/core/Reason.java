/*
 * Stand-in for the Linphone SDK 4.x (org.linphone.core), a native VoIP/SIP stack that no public
 * registry serves. An enum of the SDK, as its callers name it.
 */
package org.linphone.core;

public enum Reason {
    None, NoResponse, Forbidden, Declined, NotFound, NotAnswered, Busy, UnsupportedContent, IOError, DoNotDisturb, Unauthorized, NotAcceptable, NoMatch, MovedPermanently, Gone, TemporarilyUnavailable, AddressIncomplete, NotImplemented, BadGateway, ServerTimeout, Unknown
}
