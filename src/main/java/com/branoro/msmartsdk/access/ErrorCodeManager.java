/*
 * Turns a failure into display text by looking up server error codes in the app's string
 * resources, with the exception's own message as the fallback.
 */
package com.branoro.msmartsdk.access;

import android.content.Context;

import com.branoro.basecore.ai.b2b.core.model.exception.ServerHttpException;
import com.branoro.msmartsdk.common.utils.LogUtils;

/**
 *
 * 错误码统一从string.xml里面取
 * 服务器错误码格式为：error_code_xxxx
 *
 */
public class ErrorCodeManager {

    public static ErrorCodeManager instance;

    public Context context;

    /**
     * Creates one shared instance on first use; that first call fixes the context used for all
     * later lookups.
     */
    public static ErrorCodeManager getInstance() {
        if (instance == null) {
            synchronized (ErrorCodeManager.class) {
                if (instance == null) {
                    instance = new ErrorCodeManager();
                }
            }
        }
        return instance;
    }

    public ErrorCodeManager() {
        this.context = SDKContext.getInstance().getContext();
    }

    /**
     * A null throwable gives an empty string, and any other non-server throwable gives its own
     * message. A ServerHttpException with code 1001 looks up the string resource named
     * error_code_1001.
     */
    public String parseServerErrorCode(Throwable throwable) {


        if (throwable == null) {
            return "";
        } else {
            if(!(throwable instanceof ServerHttpException)){
                return throwable.getMessage();
            }
            String errorMsg = "";
            ServerHttpException serverHttpException = (ServerHttpException) throwable;
            String errorKey = "error_code_" + serverHttpException.getErrorCode();
            int id = context.getResources().getIdentifier(errorKey, "string", context.getPackageName());
            LogUtils.d("error package name : " + context.getPackageName());

            // getIdentifier returns 0 when no such resource exists, so the exception message is
            // used instead.
            if (id > 0) {
                errorMsg = context.getString(id);
            }else{
                errorMsg = serverHttpException.getMessage();
            }

            return errorMsg;
        }
    }
}
