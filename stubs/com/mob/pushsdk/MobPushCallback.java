/*
 * Stand-in for MobPush's callback type (com.mob.pushsdk.MobPushCallback): MobPush is a push
 * service no public registry serves.
 */
package com.mob.pushsdk;

public interface MobPushCallback<T> {
    void onCallback(T data);
}
