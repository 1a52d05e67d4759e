/*
 * Serializable holder for one device record: seventeen public fields, each with a plain getter and
 * setter, and a toString that prints them all. Values are only stored and returned; no setter
 * checks, trims or converts its argument, and any caller can write the public fields directly
 * without going through the setters. No serialVersionUID is declared, so Java derives one from the
 * class shape, and adding, removing or retyping a field makes previously serialized instances
 * unreadable.
 */
package com.branoro.msmartsdk.config.orion.bean;

import java.io.Serializable;

public class OrionDeviceBean implements Serializable {


    /**
     * Each getter returns its public field unchanged, so a String getter returns null until its
     * field is set and an int getter returns 0.
     */
    public String getClientId() {
        return clientId;
    }

    public String getCreateDt() {
        return createDt;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getModel() {
        return model;
    }

    public int getModelNum() {
        return modelNum;
    }

    public String getName() {
        return name;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getRouterMac() {
        return routerMac;
    }

    public String getSn() {
        return sn;
    }

    public String getSpeakerAndroidId() {
        return speakerAndroidId;
    }

    public String getSpeakerDeviceI() {
        return speakerDeviceI;
    }

    public String getSpeakerId() {
        return speakerId;
    }

    public String getSsid() {
        return ssid;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdateDt() {
        return updateDt;
    }

    public String getUserId() {
        return userId;
    }

    public String getVersion() {
        return version;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCreateDt(String createDt) {
        this.createDt = createDt;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModelNum(int modelNum) {
        this.modelNum = modelNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setRouterMac(String routerMac) {
        this.routerMac = routerMac;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSpeakerAndroidId(String speakerAndroidId) {
        this.speakerAndroidId = speakerAndroidId;
    }

    public void setSpeakerDeviceI(String speakerDeviceI) {
        this.speakerDeviceI = speakerDeviceI;
    }

    public void setSpeakerId(String speakerId) {
        this.speakerId = speakerId;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdateDt(String updateDt) {
        this.updateDt = updateDt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(String version) {
        this.version = version;
    }



    /**
     * Builds a multi-line dump with one "name = value" line per field, in declaration order. Unset
     * Strings print as null and unset ints as 0, so a fresh instance shows modelNum = 0 and
     * deviceType = 0.
     */
    @Override
    public String toString() {
        return "OrionDeviceBean:{  " +
                "\nclientId = " + clientId  +
                "\nspeakerId = " + speakerId  +
                "\nspeakerDeviceI = " + speakerDeviceI  +
                "\nspeakerAndroidId = " + speakerAndroidId  +
                "\nupdateDt = " + updateDt  +
                "\nuserId = " + userId  +
                "\nversion = " + version  +
                "\nssid = " + ssid  +
                "\nrouterMac = " + routerMac  +
                "\ncreateDt = " + createDt  +
                "\nosVersion = " + osVersion  +
                "\nname = " + name  +
                "\nmodel = " + model  +
                "\nmodelNum = " + modelNum  +
                "\ndeviceType = " + deviceType  +
                "\nsn = " + sn  +
                "\nstatus = " + status  + "\n" +
                "}";
    }


    /**
     * updateDt and createDt are kept as raw Strings; nothing in this class parses or compares
     * them, so their format is whatever the producer supplied.
     */
    public String clientId;

    public String speakerId;

    public String speakerDeviceI;

    public String speakerAndroidId;

    public String updateDt;

    public String userId;

    public String version;

    public String ssid;

    public String routerMac;

    public String createDt;

    public String osVersion;

    public String name;

    public String model;

    /**
     * modelNum and deviceType are primitives, so a value that was never set cannot be told apart
     * from a real 0.
     */
    public int modelNum;

    public int deviceType;

    public String sn;

    public String status;

}
