/*
 * One constructor that forwards the message to APPInternalException; the class adds no fields or
 * behaviour of its own.
 */
package com.branoro.basecore.ai.b2b.core.base;

import com.branoro.basecore.ai.b2b.core.model.exception.APPInternalException;

/**
 * 描述：处理业务数据时程序内部抛出的异常(如解析失败)
 */
public class MSmartInternalException extends
        APPInternalException {

    public MSmartInternalException(String errorMessage) {
        super(errorMessage);
    }
}
