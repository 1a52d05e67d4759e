/*
 * Appliance-type device record that keeps type, model, version and serial in devProps, and online
 * status, guard and devnum in devStats, along with plugin download state. parseDevice reads the
 * server layout, where house, domain, devProps and devStats are nested objects. parseLocalDevice
 * reads a flat layout that also holds plugin and ordering fields. Both parsers replace devProps
 * and devStats with new objects, and the type, online-status and serial accessors read through
 * them, so a parse or a direct assignment must come first. updateApplianceBeanData copies selected
 * fields from another instance with the same devId.
 */
package com.branoro.basecore.ai.b2b.core.model;

import android.text.TextUtils;

import com.branoro.basecore.ai.b2b.core.util.downloadmanager.DownloadStatusListener;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ApplianceBean extends DeviceBean {
    /**
     * Values for pluginDownloadStatus; a new bean starts at PLUGIN_DOWNLOAD_FINISHED (see
     * pluginDownloadStatus).
     */
    public static final int PLUGIN_DOWNLOAD_WAITING = 0;
    public static final int PLUGIN_DOWNLOADING = 1;
    public static final int PLUGIN_DOWNLOAD_FINISHED = 2;
    public static final int PLUGIN_DOWNLOAD_FAILED = 3;
    public static final long serialVersionUID = -4812368025269753466L;

    public ApplianceStats devStats;
    public ApplianceProperty devProps;
    public int progress = 0;
    public String pluginPath;
    public int pluginDownloadStatus = PLUGIN_DOWNLOAD_FINISHED;
    public String pluginUrl;
    public String destinationFileName;
    /**
     * Transient, so the listener is dropped when the bean is serialized and comes back null after
     * deserialization.
     */
    public transient DownloadStatusListener downloadStatusListener;

    public String getDeviceType() {
        return devProps.applianceType;
    }

    @Override
    public void setDeviceType(String deviceType) {
        // A four-character type keeps its first two characters and upper-cases the last two, e.g.
        // "abcd" becomes "abCD"; other lengths are stored unchanged, and a null type throws before
        // anything is stored.
        if (deviceType.length() == 4) {
            devProps.applianceType = deviceType.substring(0, 2) + (deviceType.substring(2, 4).toUpperCase());
        } else {
            devProps.applianceType = deviceType;
        }
    }

    @Override
    public String getDeviceOnlineStats() {
        return devStats.onlineStatus;
    }

    @Override
    public void setDeviceOnlineStats(String devStats) {
        this.devStats.onlineStatus = devStats;
    }

    public String getDeviceSN() {
        return devProps.sn;
    }

    public void updateApplianceBeanData(ApplianceBean applianceBean) {
        try {
            // Only copies when the ids match; a null devId here, or a null devStats or devProps on
            // either side, throws, and the throw is caught and logged after any fields already
            // copied have been kept.
            if (this.devId.equals(applianceBean.devId)) {
                this.devName = applianceBean.devName;
                this.houseId = applianceBean.houseId;
                this.houseName = applianceBean.houseName;
                this.domainId = applianceBean.domainId;
                this.domainName = applianceBean.domainName;
                this.powerStatus = applianceBean.powerStatus;
                // Copies the values into this bean's own devStats and devProps objects rather than
                // sharing the other bean's objects.
                this.devStats.onlineStatus = applianceBean.devStats.onlineStatus;
                this.devStats.guard = applianceBean.devStats.guard;
                this.devStats.devnum = applianceBean.devStats.devnum;
                this.devProps.versionCode = applianceBean.devProps.versionCode;
                this.devProps.applianceType = applianceBean.devProps.applianceType;
                this.devProps.modelNumber = applianceBean.devProps.modelNumber;
                this.devProps.sn = applianceBean.devProps.sn;
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    @Override
    public ApplianceBean parseDevice(String jsonStrDev) {
        try {
            // Malformed input throws JSONException, which is caught below; the bean is returned
            // with whatever fields were set before the failure.
            JSONObject jsonObject = new JSONObject(jsonStrDev);
            idType = jsonObject.optString("idType");
            this.devId = jsonObject.optString("devId");
            this.devName = jsonObject.optString("devName");
            // optString returns "" for a missing key, and an empty string is replaced by "{}" so
            // the nested JSONObject can still be built and its fields come out as "".
            String strHouse = jsonObject.optString("house");
            if (TextUtils.isEmpty(strHouse)) {
                strHouse = "{}";
            }
            JSONObject jsonObject1 = new JSONObject(strHouse);
            this.houseId = jsonObject1.optString("houseId");
            this.houseName = jsonObject1.optString("houseName");

            String strDomain = jsonObject.optString("domain");
            if (TextUtils.isEmpty(strDomain)) {
                strDomain = "{}";
            }
            JSONObject jsonProps = new JSONObject(strDomain);
            this.domainId = jsonProps.optString("domainId");
            this.domainName = jsonProps.optString("domainName");

            String straduProps = jsonObject.optString("devProps");
            if (TextUtils.isEmpty(straduProps)) {
                straduProps = "{}";
            }
            JSONObject jsonAppliance = new JSONObject(straduProps);
            // A fresh property object replaces the old one, so fields absent from the JSON become
            // "" rather than keeping earlier values.
            ApplianceProperty intelliPads = new ApplianceProperty();
            intelliPads.applianceType = jsonAppliance.optString("applianceType");
            intelliPads.modelNumber = jsonAppliance.optString("modelNumber");
            intelliPads.versionCode = jsonAppliance.optString("versionCode");
            intelliPads.sn = jsonAppliance.optString("sn");
            this.devProps = intelliPads;


            String strIntelliPadState = jsonObject.optString("devStats");
            if (TextUtils.isEmpty(strIntelliPadState)) {
                strIntelliPadState = "{}";
            }
            // 解析状态
            JSONObject jsonIntelliPadState = new JSONObject(strIntelliPadState);
            ApplianceStats applianceStats = new ApplianceStats();
            // A missing onlineStatus defaults to "1", while guard and devnum default to 0 through
            // optInt.
            applianceStats.onlineStatus = jsonIntelliPadState.optString("onlineStatus", "1");
            applianceStats.guard = jsonIntelliPadState.optInt("guard");
            applianceStats.devnum = jsonIntelliPadState.optInt("devnum");
            this.devStats = applianceStats;
        } catch (Exception ex) {
            LogUtils.e("ApplianceBean", ex.getMessage());
        }
        // Returns this, so a new bean can be created and parsed in one expression.
        return this;
    }

    public ApplianceBean parseLocalDevice(String jsonStrDev) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStrDev);
            idType = jsonObject.optString("idType");
            this.devId = jsonObject.optString("devId");
            this.devName = jsonObject.optString("devName");
            // In the local layout house and domain fields are top-level keys, not nested objects
            // as in parseDevice.
            this.houseId = jsonObject.optString("houseId");
            this.houseName = jsonObject.optString("houseName");
            this.domainId = jsonObject.optString("domainId");
            this.domainName = jsonObject.optString("domainName");
            this.powerStatus = jsonObject.optString("powerStatus");
            this.pluginPath = jsonObject.optString("pluginPath");
            this.destinationFileName = jsonObject.optString("destinationFileName");
            this.pluginUrl = jsonObject.optString("pluginUrl");
            // Ordering and favourite fields are only restored by this parser; parseDevice leaves
            // them untouched.
            this.seqNo = jsonObject.optInt("seqNo");
            this.isFavor = jsonObject.optString("isFavor");
            this.seqNoFavor = jsonObject.optInt("seqNoFavor");

            // Unlike parseDevice, versionCode is not read here, so it is null on the new property
            // object.
            String straduProps = jsonObject.optString("devProps");
            if (TextUtils.isEmpty(straduProps)) {
                straduProps = "{}";
            }
            JSONObject jsonAppliance = new JSONObject(straduProps);
            ApplianceProperty intelliPads = new ApplianceProperty();
            intelliPads.applianceType = jsonAppliance.optString("applianceType");
            intelliPads.modelNumber = jsonAppliance.optString("modelNumber");
            intelliPads.sn = jsonAppliance.optString("sn");
            this.devProps = intelliPads;

            String strIntelliPadState = jsonObject.optString("devStats");
            if (TextUtils.isEmpty(strIntelliPadState)) {
                strIntelliPadState = "{}";
            }
            // 解析状态
            JSONObject jsonIntelliPadState = new JSONObject(strIntelliPadState);
            ApplianceStats applianceStats = new ApplianceStats();
            applianceStats.onlineStatus = jsonIntelliPadState.optString("onlineStatus", "1");
            applianceStats.guard = jsonIntelliPadState.optInt("guard");
            applianceStats.devnum = jsonIntelliPadState.optInt("devnum");
            this.devStats = applianceStats;
        } catch (Exception ex) {
            LogUtils.e("ApplianceBean", ex.getMessage());
        }
        return this;
    }

    /**
     * Serializable so it travels with the enclosing bean when that is serialized.
     */
    public static class ApplianceProperty implements Serializable {

        public String applianceType;
        public String modelNumber;
        public String versionCode;
        public String sn;
    }

    public static class ApplianceStats implements Serializable {

        public String onlineStatus;
        public int guard;
        public int devnum;
    }


}
