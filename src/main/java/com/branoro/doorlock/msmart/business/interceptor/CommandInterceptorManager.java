/*
 * Keeps one shared, ordered chain of packet interceptors and passes each incoming packet through
 * it. The constructor registers five interceptors in a fixed order. invoke parses the raw bytes
 * into a Command once and offers it to each interceptor in turn, stopping at the first one that
 * returns true, so an earlier interceptor wins any packet it claims. getInterceptor lets callers
 * reach a registered instance.
 */
package com.branoro.doorlock.msmart.business.interceptor;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.msmart.business.interceptor.impl.DeviceControlInterceptor;
import com.branoro.doorlock.msmart.business.interceptor.impl.DeviceQueryInterceptor;
import com.branoro.doorlock.msmart.business.interceptor.impl.DeviceReportNoAckInterceptor;
import com.branoro.doorlock.msmart.business.interceptor.impl.McuOtaInterceptor;
import com.branoro.doorlock.msmart.business.interceptor.impl.SecurityAgreementInterceptor;
import com.branoro.doorlock.msmart.business.protocol.Command;
import com.branoro.doorlock.msmart.openapi.listener.DataReportListener;

import java.util.LinkedList;
import java.util.List;

/**
 * 数据包拦截管理器
 */
public class CommandInterceptorManager {

    /**
     * Created lazily by getInstance.
     */
    public static CommandInterceptorManager instance;
    /**
     * 注册的拦截器，按序执行，执行完返回true，后面就不执行了
     */
    public List<CommandInterceptor> interceptors;

    public CommandInterceptorManager() {
        interceptors = new LinkedList<>();
        // The order of registration is the order in which invoke tries the interceptors.
        addInterceptor(new DeviceControlInterceptor());
        addInterceptor(new SecurityAgreementInterceptor());
        addInterceptor(new DeviceQueryInterceptor());
        addInterceptor(new DeviceReportNoAckInterceptor());
        addInterceptor(new McuOtaInterceptor());
    }

    private void addInterceptor(CommandInterceptor commandInterceptor) {
        interceptors.add(commandInterceptor);
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from each creating one.
     */
    public static CommandInterceptorManager getInstance(){
        if(instance == null){
            synchronized (CommandInterceptorManager.class) {
                if (instance == null) {
                    instance = new CommandInterceptorManager();
                }
            }
        }

        return instance;
    }

    /**
     * Matches on the exact class name, so an instance of a subclass of clz is not returned.
     * Returns null when nothing matches, and the caller must cast the result.
     */
    public Object getInterceptor(Class clz){
        for(CommandInterceptor commandInterceptor : interceptors){
            if(commandInterceptor.getClass().getName().equals(clz.getName())){
                return commandInterceptor;
            }
        }

        return null;
    }

    /**
     * 触发执行拦截器
     */
    public void invoke(String deviceId, byte[] data, DataReportListener dataReportListener) {
        // A null packet is ignored and no interceptor runs.
        if (data == null) {
            return;
        }

        Command command = new Command();
        // The body is parsed only once, and every interceptor receives the same Command object.
        command.extractBody(data);

        for (CommandInterceptor interceptor : interceptors) {
            BleLog.i("interceptor : " + interceptor);
            boolean hasIntercepted = interceptor.intercept(deviceId, command, dataReportListener);
            BleLog.i("hasIntercepted : " + hasIntercepted);
            // If no interceptor returns true, the packet is dropped after the loop without any
            // further action.
            if (hasIntercepted) {
                break;
            }
        }
    }
}
