package com.sdk.orion.callback;

/**
 * Telling the cloud which speaker the phone controls.
 */
public abstract class UploadSelectedSpeakerCallback extends VoidCallBack {
}
