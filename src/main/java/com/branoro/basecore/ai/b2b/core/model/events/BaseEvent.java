package com.branoro.basecore.ai.b2b.core.model.events;

/**
 * 描述：EventBus事件基类
 */
public class BaseEvent {
}
