/*
 * Message bean that adds a host string and a nested arg record to the command, direction and id
 * fields of BaseBosBean. The arg record carries device id, name, type and version strings, an
 * integer resultCode and a version string. Every class here is Serializable with a fixed
 * serialVersionUID, so the nested record serializes together with its parent.
 */
package com.branoro.msmartsdk.bosheng.bean;

import java.io.Serializable;

public class SearchHostBean extends BaseBosBean implements Serializable {
    public static final long serialVersionUID = -5196487774636212669L;
    /**
     * The field and its type share the name arg. Java resolves the type position to the nested
     * class and the expression position to the field, so both work side by side.
     */
    public arg arg;
    public String host;

    public arg getArg() {
        return arg;
    }

    public String getHost() {
        return host;
    }


    public void setArg(arg arg) {
        this.arg = arg;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Static nested class, so instances need no enclosing SearchHostBean and can be built and
     * serialized on their own.
     */
    public static class arg implements Serializable {
        public static final long serialVersionUID = 8106890664400840032L;
        public String deviceId;
        public String deviceName;
        public String deviceType;
        public String deviceVersion;

        /**
         * Plain int, so it reads 0 until setResultCode is called.
         */
        public int resultCode;
        public String version;


        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getDeviceVersion() {
            return deviceVersion;
        }

        public int getResultCode() {
            return resultCode;
        }

        public String getVersion() {
            return version;
        }


        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setDeviceVersion(String deviceVersion) {
            this.deviceVersion = deviceVersion;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

}
