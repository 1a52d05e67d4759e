/*
 * BaseEvent subtype carrying two public string fields, kickTime and kickUserAgent.
 */
package com.branoro.basecore.ai.b2b.core.model.events;

/**
 * 描述：账号被挤掉线事件
 */
public class AccountKickedOutEvent extends
        BaseEvent {

    public String kickTime;
    public String kickUserAgent;

}
