/*
 * Exception type whose only constructor hands the error message unchanged to APPInternalException,
 * adding no state of its own.
 */
package com.branoro.basecore.ai.b2b.core.base;

import com.branoro.basecore.ai.b2b.core.model.exception.APPInternalException;

/**
 * 描述：服务器正常响应但没有业务数据时抛出的异常
 */
public class MSmartEmptyDataException extends
        APPInternalException {

    public MSmartEmptyDataException(String errorMessage) {
        super(errorMessage);
    }
}
