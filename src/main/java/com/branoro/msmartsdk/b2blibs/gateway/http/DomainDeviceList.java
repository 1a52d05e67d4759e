/*
 * Wraps a list of DomainDevice records, each naming a device id, domain id, house id and node type
 * as strings. DomainDevice is a non-static inner class, so each instance is tied to an enclosing
 * DomainDeviceList. getDevicesList hands back the stored list reference itself, or null when none
 * was set.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.util.List;

public class DomainDeviceList  {
    public List<DomainDevice> devices;

    public List<DomainDevice> getDevicesList(){
        return devices;
    }

    public class DomainDevice{
        public String devid;
        public String domain_id;
        public String houseid;
        public String nodetype;

        public String getDevId(){
            return devid;
        }

        public String getDomainId(){
            return domain_id;
        }

        public String getHouseId(){
            return houseid;
        }

        public String getNodeType(){
            return nodetype;
        }

        @Override
        public String toString() {
            // Each field prints inside quotes, and a field that was never set shows as null.
            return "DomainDevice{" +
                    "devid='" + devid + '\'' +
                    ", domain_id='" + domain_id + '\'' +
                    ", houseid='" + houseid + '\'' +
                    ", nodetype='" + nodetype + '\'' +
                    '}';
        }
    }


}
