/*
 * Plain record of an appliance type, model number and version code under a Long id. The
 * constructors fill none, only the id, or all four fields; any field not set stays null, including
 * the boxed id.
 */
package com.branoro.basecore.ai.b2b.core.model;

public class LocalCard {
    public Long id;
    public String appType;
    public String modelNum;
    public String versionCode;

    public LocalCard() {

    }

    /**
     * Only the id is set; type, model and version stay null until their setters are called.
     */
    public LocalCard(Long id) {
        this.id = id;
    }

    public LocalCard(Long id, String appType, String modelNum, String versionCode) {
        this.id = id;
        this.appType = appType;
        this.modelNum = modelNum;
        this.versionCode = versionCode;
    }

    public String getAppType() {
        return this.appType;
    }

    public Long getId() {
        return this.id;
    }

    public String getModelNum() {
        return this.modelNum;
    }

    public String getVersionCode() {
        return this.versionCode;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setModelNum(String modelNum) {
        this.modelNum = modelNum;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}
