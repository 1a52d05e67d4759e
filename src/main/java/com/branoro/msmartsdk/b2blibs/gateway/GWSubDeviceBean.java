/*
 * Describes one device attached to a gateway: ids, names, guard and status strings, and a list of
 * EndList entries with per-endpoint on/off and zone status values. Only gatewayId is set at
 * construction. Every other field starts null and is filled through setters or by direct
 * assignment, since all fields are public. There is no Parcel support and no equals override.
 */
package com.branoro.msmartsdk.b2blibs.gateway;

import java.util.List;

/**
 * 子设备
 */
public class GWSubDeviceBean {

    public String gatewayId;
    public String nodeId;
    public String deviceName;
    public String modelId;
    public String nodeName;
    public String guard;
    public String status;
    /**
     * Stays null until it is set; in that case getEndList returns null and toString prints
     * endList=null.
     */
    public List<EndList> endList;

    public GWSubDeviceBean(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public List<EndList> getEndList() {
        return endList;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public String getGuard() {
        return guard;
    }

    public String getModelId() {
        return modelId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getStatus() {
        return status;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setEndList(List<EndList> endList) {
        this.endList = endList;
    }

    public void setGuard(String guard) {
        this.guard = guard;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * gatewayId is left out of this text, so sub-devices from two gateways with the same node data
     * print identically.
     */
    @Override
    public String toString() {
        return "GWSubDeviceBean{" +
                "nodeId='" + nodeId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", modelId='" + modelId + '\'' +
                ", nodeName='" + nodeName + '\'' +
                ", guard='" + guard + '\'' +
                ", status='" + status + '\'' +
                ", endList=" + endList +
                '}';
    }


    public static class EndList {
        /**
         * Only zoneStatus has an initializer. endPoint and onOff start at 0, but both constructors
         * overwrite them. There is no setter for zoneStatus, so after construction it changes only
         * through its public field.
         */
        public int endPoint, onOff, zoneStatus = -1;

        /**
         * Leaves zoneStatus at its initial -1; for example, new EndList(2, 1) gives endPoint 2,
         * onOff 1 and zoneStatus -1.
         */
        public EndList(int endPoint, int onOff) {
            this.endPoint = endPoint;
            this.onOff = onOff;
        }

        public EndList(int endPoint, int onOff, int zoneStatus) {
            this.endPoint = endPoint;
            this.onOff = onOff;
            this.zoneStatus = zoneStatus;
        }

        public int getEndPoint() {
            return endPoint;
        }

        public int getOnOff() {
            return onOff;
        }

        public int getZoneStatus() {
            return zoneStatus;
        }

        public void setEndPoint(int endPoint) {
            this.endPoint = endPoint;
        }

        public void setOnOff(int onOff) {
            this.onOff = onOff;
        }

        @Override
        public String toString() {
            return "EndList{" +
                    "endPoint='" + endPoint + '\'' +
                    ", onOff='" + onOff + '\'' +
                    ", zoneStatus='" + zoneStatus + '\'' +
                    '}';
        }
    }


}
