/*
 * Wraps a list of appliance entries, each a Container with an appliance id, name and type plus the
 * id and name of its domain, all as strings. The list and every field are public and are also
 * exposed through getters and setters. Container is a non-static inner class, so creating one
 * needs an enclosing HomeDeviceList instance, for example list.new Container().
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.util.List;

public class HomeDeviceList {
    public List<HomeDeviceList.Container> applianceInfos;

    public List<HomeDeviceList.Container> getApplianceInfos() {
        return applianceInfos;
    }

    /**
     * Stores the given reference as is, so later changes to the caller's list show through
     * getApplianceInfos.
     */
    public void setApplianceInfos(List<HomeDeviceList.Container> applianceInfos) {
        this.applianceInfos = applianceInfos;
    }

    public class Container{
        public String applianceId;
        public String applianceName;
        public String applianceType;
        public String domainId;
        public String domainName;

        public String getApplianceId() {
            return applianceId;
        }

        public String getApplianceName() {
            return applianceName;
        }

        public String getApplianceType() {
            return applianceType;
        }

        public String getDomainId() {
            return domainId;
        }

        public String getDomainName() {
            return domainName;
        }

        public void setApplianceId(String applianceId) {
            this.applianceId = applianceId;
        }

        public void setApplianceName(String applianceName) {
            this.applianceName = applianceName;
        }

        public void setApplianceType(String applianceType) {
            this.applianceType = applianceType;
        }

        public void setDomainId(String domainId) {
            this.domainId = domainId;
        }

        public void setDomainName(String domainName) {
            this.domainName = domainName;
        }
    }
}
