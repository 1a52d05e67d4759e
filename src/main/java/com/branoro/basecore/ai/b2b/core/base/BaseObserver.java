/*
 * Base RxJava observer whose onError sorts a failure by exception type, offers it to an
 * overridable hook, and shows a toast only when that hook returns false. Each hook returns false
 * by default, so an unchanged subclass gets the toast for every error type. A subclass returns
 * true from a hook to take over the message itself. onPostError runs last on every path, handled
 * or not. The class is abstract and does not define onSubscribe or onNext, so each subclass must
 * supply them.
 */
package com.branoro.basecore.ai.b2b.core.base;

import com.branoro.basecore.ai.b2b.core.model.exception.APPInternalException;
import com.branoro.basecore.ai.b2b.core.model.exception.ServerHttpException;
import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.utils.LogUtils;

import io.reactivex.Observer;

import java.net.UnknownHostException;

public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public void onError(Throwable e) {
        if(e instanceof ServerHttpException){
            //服务器异常
            if(!handleServerHttpException((ServerHttpException) e )){
                ToastUtil.showToast(SDKContext.getInstance().getContext(), e.getMessage());
            }
        }else if(e instanceof APPInternalException)
        {
            APPInternalException appInternalException = (APPInternalException) e;
            //程序内部异常捕获
            if(!handleAPPInternalException(appInternalException)){
                // The internal error's code is appended to its message, e.g. a message "data is
                // null" with code 99999 shows "data is null:99999".
                String errStr = e.getMessage()+":"+appInternalException.getErrorCode();
                ToastUtil.showToast(SDKContext.getInstance().getContext(),errStr );
            }
        }else if(e instanceof UnknownHostException){
            // A missing host always shows the fixed no-network string, never the exception
            // message, and no hook is offered for it.
            ToastUtil.showToast(SDKContext.getInstance().getContext(),R.string.no_network_tips);
        }else{
            //未知的程序异常捕获
            if(!handleUncaughtException(e)){
                LogUtils.e(e.getMessage());
                // Any exception not matched above gets the same fixed suffix, e.g. a message
                // "boom" is shown as "boom:900000001", after it is logged.
                String errStr = e.getMessage()+":900000001";
                ToastUtil.showToast(SDKContext.getInstance().getContext(), errStr);
            }
        }

        // Called after the hook and any toast, whichever branch ran and whatever the hook
        // returned.
        onPostError(e);
    }

    @Override
    public void onComplete() {
    }

    /**
     * 处理服务请求异常
     * @param e 异常对象
     * @return
     */
    public boolean handleServerHttpException(ServerHttpException e){
        // Return true to suppress the default toast for server errors.
        return false;
    }

    /**
     * 由程序内部抛出的运行时异常，一般用来处理业务数据时抛出的异常，比如data为null这样的服务器正常响应时数据常见异常
     */
    public boolean handleAPPInternalException(APPInternalException e){
        return false;
    }

    /**
     * 未定义的异常、未捕获的异常,程序异常统一录入口
     */
    public boolean handleUncaughtException(Throwable e){
        return false;
    }


    /**
     * 供子类实现的扩展方法，一般用于子类对父类的抽象，也常用于项目中的一些通用逻辑，不免强为了抽象而抽象，避免破坏类的封装
     */
    public void onPostError(Throwable e){}
}
