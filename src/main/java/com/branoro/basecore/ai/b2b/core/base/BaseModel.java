package com.branoro.basecore.ai.b2b.core.base;

/**
 * 只是标识，通常用于规定泛型的上下限
 */
public interface BaseModel {

}
