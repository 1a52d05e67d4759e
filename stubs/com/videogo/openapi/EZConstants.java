/*
 * Stand-in for the EZVIZ Open SDK (com.videogo; no registry serves it): the constants called.
 */
package com.videogo.openapi;

public class EZConstants {
    public enum EZPTZDisplayCommand {
        EZPTZDisplayCommandFlip
    }
}
