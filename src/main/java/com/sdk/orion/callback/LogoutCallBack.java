package com.sdk.orion.callback;

/**
 * Logging the phone out.
 */
public abstract class LogoutCallBack extends VoidCallBack {
}
