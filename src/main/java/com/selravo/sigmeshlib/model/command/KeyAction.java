/*
 * Lists three key action states: PRESS, HOLD and RELEASE.
 */
package com.selravo.sigmeshlib.model.command;

public enum KeyAction {

    PRESS,
    HOLD,
    RELEASE

}
