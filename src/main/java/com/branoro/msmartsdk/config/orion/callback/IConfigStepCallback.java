/*
 * Adds step-change notifications, given as an int step and flag, to a callback whose success value
 * is a String.
 */
package com.branoro.msmartsdk.config.orion.callback;

public interface IConfigStepCallback extends ICallback<String> {
    void onStepChange(int step, int flag);
}
