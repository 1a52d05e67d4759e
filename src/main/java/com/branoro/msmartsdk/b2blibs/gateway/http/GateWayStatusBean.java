/*
 * Holds a gateway's guard state and bound-device count as ints, both 0 until set.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

/**
 * 描述：网关返回的状态信息json
 */
public class GateWayStatusBean {
    /**
     * The constant 1 is offered for comparison with guard, but this class never reads it.
     */
    public final static int IS_DEFENDING = 1;
    // 网关布防/撤防状态
    public int guard;
    // 网关下绑定的设备数量
    public int devnum;

    public int getDevnum() {
        return devnum;
    }

    public int getGuard() {
        return guard;
    }

    public void setDevnum(int devnum){
        this.devnum = devnum;
    }

    public void setGuard(int guard) {
        this.guard = guard;
    }
}
