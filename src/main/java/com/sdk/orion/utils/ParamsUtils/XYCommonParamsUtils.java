/*
 * Builds the form request for the URL from Urls.getUrl(). A Params object gathers fixed client
 * values and device details from Constant and is serialized to JSON. That JSON is sent as "params"
 * next to a "text" field and a sign from getXYSign().
 */
package com.sdk.orion.utils.ParamsUtils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.h.o.StringRequest;
import com.sdk.orion.utils.Constant;
import com.sdk.orion.utils.Md5Util;
import com.sdk.orion.utils.Urls;

public class XYCommonParamsUtils {

    public static StringRequest getXYCommonRequest() {
        StringRequest request = new StringRequest(Urls.getUrl());

        // param
        String params = getParams();

        // The sign comes from a second, freshly built Params rather than the params string above.
        // It is hashed with getText(), not the "nonsense" text sent here, so it matches the sent
        // params only when both builds serialize identically.
        request.add("text", "nonsense")
                .add("params", params)
                .add("sign", getXYSign());
        return request;
    }

    /**
     * 签名：text 与 params 拼接后取 md5，表单字段修改需同步修改sign方法
     * device_type  固定参数
     * os_type  固定参数
     * client_id 固定参数
     * lat 固定参数 (空)
     * lng 固定参数 (空)
     * imei 固定参数 (空)
     * deviceid 设备id
     * os_version 版本信息
     * speaker_sn 音响序列号
     */
    public static String getXYSign() {
        return Md5Util.getStringMd5(getText() + getParams());
    }

    public static String getParams() {
        XYCommonParamsUtils.Params params = new XYCommonParamsUtils.Params();
        // Gson writes the public fields by name and leaves out null ones, such as an unset token,
        // so the absence of a value also changes the signed text.
        return new Gson().toJson(params);
    }

    /**
     * 参与签名的文本内容，为空字符串
     */
    public static String getText() {
        return "";
    }

    public static class Params {

        public String device_type = "1";
        public String os_type = "1";
        public String client_id = "c_00000004";
        public String lat = "";
        public String lng = "";
        public String version = Constant.getXYVersion();
        public String imei = "";
        public String deviceid;
        public String os_version;
        public String speaker_version;
        public String speaker_sn;
        public String rom_version;
        public String union_access_token;

        public Params() {
            String deviceId = Constant.getXYDeviceID();
            // TextUtils.isEmpty covers both null and "", so either gives the placeholder
            // "mobile_device_id"; any other value is used as it is.
            this.deviceid = TextUtils.isEmpty(deviceId) ? "mobile_device_id" : deviceId;
            this.os_version = Constant.getXYOsVersion();
            this.speaker_version = Constant.getSpeakerVersion();
            this.speaker_sn = Constant.getSpeakerSn();
            this.rom_version = Constant.getRomVersion();
            this.union_access_token = Constant.getXYAccessToken();
        }
    }
}
