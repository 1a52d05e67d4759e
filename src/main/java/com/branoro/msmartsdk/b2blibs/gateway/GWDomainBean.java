/*
 * Plain holders for a named area managed by a gateway and, in the nested GWDomainDevice, for one
 * device's link to an area and a house by id. Neither class defines equals, hashCode or Parcel
 * support, so instances compare by identity and can't be written to a Parcel directly.
 */
package com.branoro.msmartsdk.b2blibs.gateway;

/**
 * 网关所管理的区域列表
 */
public class GWDomainBean {

    public String id;
    public String name;

    public GWDomainBean(String id, String name) {
        this.id = id;
        this.name = name;
    }


    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "GWDomainBean{" +
                "mID='" + id + '\'' +
                ", mName='" + name + '\'' +
                '}';
    }

    /**
     * Carries only ids and a node type string; every field is public and set through the
     * constructor, and there are no setters.
     */
    public static class GWDomainDevice {
        public String deviceId;
        public String domainId;
        public String houseId;
        public String nodeType;

        public GWDomainDevice(String deviceId, String domainId, String houseId, String nodeType) {
            this.deviceId = deviceId;
            this.domainId = domainId;
            this.houseId = houseId;
            this.nodeType = nodeType;

        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getDomainId() {
            return domainId;
        }

        public String getHouseId() {
            return houseId;
        }

        public String getNodeType() {
            return nodeType;
        }

        @Override
        public String toString() {
            return "GWDomainDevice{" +
                    "deviceId='" + deviceId + '\'' +
                    ", domainId='" + domainId + '\'' +
                    ", houseId='" + houseId + '\'' +
                    ", noteType='" + nodeType + '\'' +
                    '}';
        }
    }
}
