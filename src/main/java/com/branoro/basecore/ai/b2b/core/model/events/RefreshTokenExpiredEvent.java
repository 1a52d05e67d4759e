package com.branoro.basecore.ai.b2b.core.model.events;

/**
 * 描述：刷新Token过期事件
 */
public class RefreshTokenExpiredEvent extends
        BaseEvent {

}
