/*
 * Wraps a list of Domain records, each with a domain id, name, house id and user id. getID and
 * getName return domain_id and domain_name, so the accessor names differ from the field names.
 * Domain is an inner class bound to an enclosing DomainList, and getList returns the stored list
 * reference or null.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.util.List;

public class DomainList {
    public List<Domain> domains;

    public List<Domain> getList(){
        return domains;
    }

    public class Domain{
        public String domain_id;
        public String domain_name;
        public String houseid;
        public String userid;

        public String getHouseid() {
            return houseid;
        }

        public String getID() {
            return domain_id;
        }

        public String getName() {
            return domain_name;
        }

        public String getUserid() {
            return userid;
        }


        @Override
        public String toString() {
            return "Domain{" +
                    "domain_id='" + domain_id + '\'' +
                    ", domain_name='" + domain_name + '\'' +
                    ", houseid='" + houseid + '\'' +
                    ", userid='" + userid + '\'' +
                    '}';
        }
    }
}
