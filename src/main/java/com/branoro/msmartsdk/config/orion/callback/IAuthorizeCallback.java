/*
 * Callback that reports a single yes-or-no authorization result through authorize.
 */
package com.branoro.msmartsdk.config.orion.callback;

public interface IAuthorizeCallback {
    void authorize(boolean auth);
}
