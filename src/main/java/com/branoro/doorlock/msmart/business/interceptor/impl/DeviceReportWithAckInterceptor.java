/*
 * Meant for reports that need a reply, but intercept returns false for every command, so this
 * interceptor never claims one.
 */
package com.branoro.doorlock.msmart.business.interceptor.impl;

import com.branoro.doorlock.msmart.business.interceptor.CommandInterceptor;
import com.branoro.doorlock.msmart.business.protocol.Command;
import com.branoro.doorlock.msmart.openapi.listener.DataReportListener;

public class DeviceReportWithAckInterceptor extends CommandInterceptor {

    /**
     * 数据拦截处理
     * !!!需要回复的从机数据
     *
     * @return 是否拦截
     */
    @Override
    public boolean intercept(String deviceId, Command command, DataReportListener listener) {
        command.getCommandType();
        return false;


    }
}
