package com.sdk.orion.callback;

/**
 * Deleting a speaker from the account.
 */
public abstract class DeviceDeleteCallBack extends VoidCallBack {
}
