/*
 * Generic result callback: onSuccess delivers a value of type T, and onFaild delivers an error
 * message with a numeric code.
 */
package com.branoro.msmartsdk.config.orion.callback;

public interface ICallback<T> {

    void onSuccess(T value);

    void onFaild(String erro, int code);
}
