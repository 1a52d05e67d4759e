package com.sdk.orion.callback;

/**
 * For requests whose answer carries nothing: onResponse on a 200 envelope, onFailed otherwise.
 */
public abstract class VoidCallBack extends JustStateCallBack {

    public abstract void onResponse();

    @Override
    public void onSucceed(String result) {
        onResponse();
    }
}
