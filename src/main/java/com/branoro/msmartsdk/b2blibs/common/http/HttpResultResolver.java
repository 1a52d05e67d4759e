/*
 * Base for turning a response body into a mResultClass object: subclasses implement the parsing
 * and the success test, and store the server's error code and message in the public fields the
 * getters return.
 */
package com.branoro.msmartsdk.b2blibs.common.http;

public abstract class HttpResultResolver<Result> {

    public int errorCode;
    public String errorMsg;

    public final Class<Result> mResultClass;

    public HttpResultResolver(Class<Result> resultClass) {
        mResultClass = resultClass;
    }

    /**
     * 提供自定义的解析方式
     *
     * @param body from server
     * @return Result
     */
    public abstract Result resolverHttpRespData(String body) throws Exception;

    public abstract boolean isSuccess();

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

}
