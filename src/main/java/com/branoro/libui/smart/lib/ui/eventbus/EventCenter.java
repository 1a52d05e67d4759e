/*
 * Carries an integer event code with an optional payload of any type; the one-argument constructor
 * leaves data null.
 */
package com.branoro.libui.smart.lib.ui.eventbus;

/**
 * ~ 事件中心 ~
 */
public class EventCenter<T> {
    public int eventCode = -1;
    public T data;

    public EventCenter(int eventCode) {
        this(eventCode, null);
    }

    public EventCenter(int eventCode, T data) {
        this.eventCode = eventCode;
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public int getEventCode() {
        return eventCode;
    }
}
