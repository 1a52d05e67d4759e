/*
 * Callback for bind-status loading: JSON text on success, no detail on error.
 */
package com.branoro.doorlock.msmart.weex;

public interface DoorlockBindStatusLoaderCallback {

    void onSuccess(String jsonResult);

    void onError();

}
