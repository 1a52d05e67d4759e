/*
 * Specializes DeviceBean for cameras of type camera-ezviz. It fills itself from JSON in two
 * layouts: one with nested house and domain objects, and one flat local layout. It can also copy
 * names and locations from another bean with the same serial. The serial comes from the JSON devId
 * key and is what updateHKCameraBeanData matches on. Parse errors are logged and the partly filled
 * bean is still returned.
 */
package com.branoro.ezcamera.model.bean;

import android.text.TextUtils;

import com.branoro.basecore.ai.b2b.core.model.DeviceBean;
import com.branoro.msmartsdk.common.utils.LogUtils;

import org.json.JSONObject;

public class HKCameraBean extends DeviceBean {
    public static final int ERROR_CODE_CAMERA_SHIELD = 10066329;
    public static final String HK_CAMERA_DEVICE_TYPE = "camera-ezviz";
    public String deviceSerial;
    /**
     * Starts as camera-ezviz and stays so, since setDeviceType ignores its argument.
     */
    public String deviceType = HK_CAMERA_DEVICE_TYPE;
    /**
     * Defaults to "1" until setDeviceOnlineStats or updateHKCameraBeanData changes it; neither
     * parser touches it.
     */
    public String onlineStats = "1";
    public int shieldStatus = 0;
    public int shieldSupport = 0;

    @Override
    public String getDeviceOnlineStats() {
        return this.onlineStats;
    }

    @Override
    public String getDeviceType() {
        return this.deviceType;
    }

    @Override
    public void setDeviceOnlineStats(String str) {
        this.onlineStats = str;
    }

    @Override
    public void setDeviceType(String str) {
    }

    @Override
    public String toString() {
        return "HKCameraBean{deviceSerial='" + this.deviceSerial + '\'' + "deviceType='" + this.deviceType + '\'' + ", onlineStats='" + this.onlineStats + '\'' + ", shieldSupport=" + this.shieldSupport + ", shieldStatus=" + this.shieldStatus + ", mSN='" + this.mSN + '\'' + ", idType='" + this.idType + '\'' + ", devId='" + this.devId + '\'' + ", devName='" + this.devName + '\'' + ", houseId='" + this.houseId + '\'' + ", houseName='" + this.houseName + '\'' + ", domainId='" + this.domainId + '\'' + ", domainName='" + this.domainName + '\'' + ", isFavor='" + this.isFavor + '\'' + ", seqNo=" + this.seqNo + ", seqNoFavor=" + this.seqNoFavor + ", expandState=" + this.expandState + ", powerStatus='" + this.powerStatus + '\'' + '}';
    }

    /**
     * Copies name, house, domain, online state and devId only when both beans share a
     * deviceSerial; idType, favourite and sequence fields are not copied. A null serial here or a
     * null argument throws NullPointerException before any copy, which is logged and swallowed.
     */
    public void updateHKCameraBeanData(HKCameraBean hKCameraBean) {
        try {
            if (this.deviceSerial.equals(hKCameraBean.deviceSerial)) {
                this.devName = hKCameraBean.devName;
                this.houseId = hKCameraBean.houseId;
                this.houseName = hKCameraBean.houseName;
                this.domainId = hKCameraBean.domainId;
                this.domainName = hKCameraBean.domainName;
                this.onlineStats = hKCameraBean.onlineStats;
                this.devId = hKCameraBean.devId;
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    @Override
    public HKCameraBean parseDevice(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            this.idType = jSONObject.optString("idType");
            // The JSON devId becomes the serial; the inherited devId field itself is not set by
            // this parser.
            this.deviceSerial = jSONObject.optString("devId");
            this.devName = jSONObject.optString("devName");
            String optString = jSONObject.optString("house");
            // optString returns a nested object as its JSON text, which is parsed again below; a
            // missing or empty entry becomes {} so houseId and houseName come out as empty strings
            // instead of failing.
            if (TextUtils.isEmpty(optString)) {
                optString = "{}";
            }
            JSONObject jSONObject2 = new JSONObject(optString);
            this.houseId = jSONObject2.optString("houseId");
            this.houseName = jSONObject2.optString("houseName");
            String optString2 = jSONObject.optString("domain");
            if (TextUtils.isEmpty(optString2)) {
                optString2 = "{}";
            }
            JSONObject jSONObject3 = new JSONObject(optString2);
            this.domainId = jSONObject3.optString("domainId");
            this.domainName = jSONObject3.optString("domainName");
        } catch (Exception e) {
            // Fields read before the failure keep their new values; the rest keep their old ones.
            LogUtils.e("HKCameraBean", e.getMessage());
        }
        return this;
    }

    @Override
    public HKCameraBean parseLocalDevice(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            this.idType = jSONObject.optString("idType");
            this.deviceSerial = jSONObject.optString("devId");
            this.devName = jSONObject.optString("devName");
            this.houseId = jSONObject.optString("houseId");
            this.houseName = jSONObject.optString("houseName");
            this.domainId = jSONObject.optString("domainId");
            this.domainName = jSONObject.optString("domainName");
            this.seqNo = jSONObject.optInt("seqNo");
            this.isFavor = jSONObject.optString("isFavor");
            this.seqNoFavor = jSONObject.optInt("seqNoFavor");
        } catch (Exception e) {
            LogUtils.e("HKCameraBean", e.getMessage());
        }
        return this;
    }
}
