/*
 * Base class for turning a reply datagram into a typed result; subclasses implement
 * resolverRespData and may fill errorCode and errorMsg. TransportTask uses getErrorMsg as the
 * response message and treats a null result as a failure.
 */
package com.branoro.msmartsdk.access.common.transport;

import com.branoro.msmartsdk.access.common.WifiDatagram;

/**
 * 数据解析器
 */
public abstract class TransportResultResolver<Result> {

    public final static String RESULT = "result";
    public final static String ERROR_CODE = "errorCode";
    public final static String MSG = "msg";
    public final static int SUCCESS = 0;
    /**
     * 错误码
     */
    public int errorCode = 0;
    public final Class<Result> mResultClass;
    /**
     * 错误
     */
    public String errorMsg;

    public TransportResultResolver(Class<Result> resultClass) {
        mResultClass = resultClass;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * 解析数据报文为结果
     *
     * @param datagram 数据报文
     */
    public abstract Result resolverRespData(WifiDatagram datagram) throws IllegalAccessException, InstantiationException;

    /**
     * errorCode starts at 0, so this reports success until a subclass changes it.
     */
    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }


}
