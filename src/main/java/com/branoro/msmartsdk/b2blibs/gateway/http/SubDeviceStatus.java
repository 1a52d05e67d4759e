/*
 * Holds one sub-device's reported state: guard and status strings, a model id, a node id and a
 * list of endpoints. Each endlist pairs an int endpoint number with an event whose OnOff and
 * ZoneStatus ints start at -1. endlist and event are inner classes of SubDeviceStatus, and
 * toString leaves the endpoint list out.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.util.List;

/**
 * 描述：子设备返回的信息json
 */
public class SubDeviceStatus {

    //网关布防/撤防状态 0：撤防
    public String guard;
    // 子设备信息
    public String status;
    public String modelid;
    public String nodeid;

    /**
     * 子设备端点
     */
    public List<SubDeviceStatus.endlist> endlist;


    public String getGuard() {
        return guard;
    }

    public String getStatus() {
        return status;
    }

    public String getModelId() {
        return modelid;
    }

    public String getNodeId() {
        return nodeid;
    }

    public List<endlist> getEndlist() {
        return endlist;
    }

    @Override
    public String toString() {
        return "SubDeviceStatus{" +
                "guard='" + guard + '\'' +
                ", status='" + status + '\'' +
                ", modelid='" + modelid + '\'' +
                ", nodeid='" + nodeid + '\'' +
                '}';
    }


    public class endlist{
        /**
         * 端点信息
         */
        public int endpoint;

        public int getEndpoint() {
            return endpoint;
        }

        /**
         * Returns null when no event was set.
         */
        public SubDeviceStatus.event getEvent() {
            return event;
        }

        public event event;

        @Override
        public String toString() {
            return "endlist{" +
                    "endpoint='" + endpoint + '\'' +
                    ", event='" + event + '\'' +
                    '}';
        }
    }

    public class event{
        /**
         * 门磁开合/人体红外检测 (1： 有人/ 开  2： 关 )
         */
        public int OnOff = -1;

        /**
         * 门磁报警 ( 0::默认，1:报警,)
         */
        public int ZoneStatus = -1;

        public int getOnOff() {
            return OnOff;
        }

        public int getZoneStatus() {
            return ZoneStatus;
        }

        @Override
        public String toString() {
            return "event{" +
                    "OnOff='" + OnOff + '\'' +
                    "ZoneStatus='" + ZoneStatus + '\'' +
                    '}';
        }
    }


}
