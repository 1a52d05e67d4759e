package com.branoro.msmartsdk.b2blibs.gateway.http;

/**
 * 描述：网关布防/撤防的返回结果
 */
public class DefenceSwitch {

    /**
     * 设备ID
     */
    public String applianceid;

}
