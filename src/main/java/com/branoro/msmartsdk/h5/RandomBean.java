/*
 * Serializable holder of an appliance id and sn, exposed through plain getters.
 */
package com.branoro.msmartsdk.h5;

import java.io.Serializable;

public class RandomBean implements Serializable{

    public String applianceId;
    public String sn;

    public String getApplianceId() {
        return applianceId;
    }

    public String getSn() {
        return sn;
    }

}
