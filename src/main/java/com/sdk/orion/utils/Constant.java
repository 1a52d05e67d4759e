/*
 * Process-wide static store for SDK settings, identifiers and tokens, persisted through SPUtil.
 * Most values come in pairs: save* writes the static field and then storage, and get* returns the
 * field if it is non-empty, otherwise reloads it from storage and caches it. A few getters read
 * storage on every call: speaker serial, user id, expiry and muse open id. Speaker details can be
 * staged with saveTempSpeakerInfo and persisted together by saveSpeakerInfo. The fields are
 * public, so a direct write changes memory only and bypasses storage.
 */
package com.sdk.orion.utils;

import android.text.TextUtils;
import android.util.Log;

import com.sdk.orion.bean.SpeakerInfo;

import java.util.HashMap;

public class Constant {

    public static final int REF_COUNT = 3;
    public static String os_type = "1";
    public static String mobile_os_type = "1";
    public static String xmly_uid = "";
    public static String third_uid = "";
    public static String third_access_token = "";
    public static String third_refresh_token = "";
    public static String ovs_sdk_os = "android_mobile";
    public static String ovs_sdk_version = "1.2.0";
    public static HashMap<String, Integer> refreshCount = new HashMap<>();

    /**
     * ENV_PRE is never picked by getEnvironment's debug-flag mapping; only setEnvironment can
     * store it.
     */
    public static final int ENV_DEBUG = 0;
    public static final int ENV_PRE = 1;
    public static final int ENV_ONLINE = 2;
    /**
     * Preferences key that, when present, overrides the stored environment on every getEnvironment
     * call.
     */
    public static final String ORION_DEBUG = "orion_debug";

    public static String xyVersion = "";
    public static String xyAccessToken = "";
    public static String xyDeviceID = "";
    public static String xyOsVersion = "";
    public static int userID = 0;
    public static SpeakerInfo tempSpeakerInfo;

    public static String speakerSn = "";
    public static String speakerVersion = "";
    public static String romVersion = "";
    public static String speakerId = "";
    public static String speakerDeviceId = "";
    public static String speakerMode = "";
    public static String ovsSecret = "";
    public static String ovsClientId = "";
    public static String authorizeCode = "";
    public static String accessToken = "";
    public static String refreshToken = "";
    public static String openID = "";
    public static String mobileId = "";
    public static String mobileDeviceId = "";
    public static String uClientId = "";
    public static String uSecret = "";
    /**
     * Held only in memory; setLogEnable does not persist it.
     */
    public static boolean logEnable;
    public static String logFilePath = "";

    /**
     * Boxed so that null can mean "not yet loaded from storage".
     */
    public static Integer environment;

    /**
     * TextUtils.isEmpty treats null as empty as well, so both a null and an "" field trigger a
     * reload from storage.
     */
    public static String getXmlyUid() {
        if (!TextUtils.isEmpty(xmly_uid)) {
            return xmly_uid;
        }
        xmly_uid = (String) SPUtil.getString("xmly_uid");
        return xmly_uid;
    }

    public static void saveXmlyUid(String uid) {
        // Memory is updated before storage, so a getter called afterwards returns the new value
        // without touching storage.
        xmly_uid = uid;
        SPUtil.saveString("xmly_uid", uid);
    }

    public static String getThirdUid() {
        if (!TextUtils.isEmpty(third_uid)) {
            return third_uid;
        }
        third_uid = (String) SPUtil.getString("third_uid");
        return third_uid;
    }

    public static void saveThirdUid(String uid) {
        third_uid = uid;
        SPUtil.saveString("third_uid", uid);
    }

    public static String getThirdAccessToken() {
        // Getters built on ("").equals reload only for exactly "". If the field is null, for
        // example after saveThirdAccessToken(null), they return null without reading storage.
        if (!("").equals(third_access_token)) {
            return third_access_token;
        }
        third_access_token = (String) SPUtil.getString("third_access_token");
        return third_access_token;
    }

    public static void saveThirdAccessToken(String token) {
        third_access_token = token;
        SPUtil.saveString("third_access_token", token);
    }

    public static String getThirdRefreshToken() {
        if (!("").equals(third_refresh_token)) {
            return third_refresh_token;
        }
        third_refresh_token = (String) SPUtil.getString("third_refresh_token");
        return third_refresh_token;
    }

    public static void saveThirdRefreshToken(String refresh) {
        third_refresh_token = refresh;
        SPUtil.saveString("third_refresh_token", refresh);
    }


    /**
     * 获取用户自己的openid
     */
    public static String getOpenID() {
        if (!TextUtils.isEmpty(openID)) {
            return openID;
        }
        openID = (String) SPUtil.getString("openID");
        return openID;
    }

    /**
     * Uncached, with no backing field: every call reads storage.
     */
    public static String getMuseOpenId() {
        return (String) SPUtil.getString("open_muse_id");
    }

    public static void saveMuseOpenId(String uid) {
        SPUtil.saveString("open_muse_id", uid);
    }

    public static void saveOpenID(String id) {
        openID = id;
        SPUtil.saveString("openID", id);
    }

    public static String getMobileId() {
        if (!("").equals(mobileId)) {
            return mobileId;
        }
        mobileId = (String) SPUtil.getString("mobileId");
        return mobileId;
    }

    public static void saveMobileId(String id) {
        mobileId = id;
        SPUtil.saveString("mobileId", id);
    }

    public static String getMobileDeviceId() {
        if (!("").equals(mobileDeviceId)) {
            return mobileDeviceId;
        }
        mobileDeviceId = (String) SPUtil.getString("mobileDeviceId");
        return mobileDeviceId;
    }

    public static void saveMobileDeviceId(String id) {
        mobileDeviceId = id;
        SPUtil.saveString("mobileDeviceId", id);
    }

    public static String getSpeakerDeviceId() {
        if (!("").equals(speakerDeviceId)) {
            return speakerDeviceId;
        }
        speakerDeviceId = (String) SPUtil.getString("speakerDeviceId");
        return speakerDeviceId;
    }


    public static void saveSpeakerDeviceId(String id) {
        speakerDeviceId = id;
        SPUtil.saveString("speakerDeviceId", id);
    }

    public static String getOvsClientId() {
        if (!("").equals(ovsClientId)) {
            return ovsClientId;
        }
        ovsClientId = (String) SPUtil.getString("ovsClientId");
        return ovsClientId;
    }

    public static void saveOvsClientId(String id) {
        ovsClientId = id;
        SPUtil.saveString("ovsClientId", id);
    }

    public static String getOvsSecret() {
        if (!("").equals(ovsSecret)) {
            return ovsSecret;
        }
        ovsSecret = (String) SPUtil.getString("ovsSecret");
        return ovsSecret;
    }

    public static void saveOvsSecret(String secret) {
        ovsSecret = secret;
        SPUtil.saveString("ovsSecret", secret);
    }

    public static String getRomVersion() {
        if (!("").equals(romVersion)) {
            return romVersion;
        }
        romVersion = (String) SPUtil.getString("romVersion");
        return romVersion;
    }

    public static void saveRomVersion(String version) {
        romVersion = version;
        SPUtil.saveString("romVersion", version);
    }

    public static String getSpeakerVersion() {
        if (!("").equals(speakerVersion)) {
            return speakerVersion;
        }
        speakerVersion = (String) SPUtil.getString("speakerVersion");
        return speakerVersion;
    }


    public static void saveSpeakerVersion(String version) {
        speakerVersion = version;
        SPUtil.saveString("speakerVersion", version);
    }

    public static String getSpeakerSn() {
        // Always reloads from storage and overwrites the field, so a direct write to speakerSn is
        // lost on the next call.
        speakerSn = (String) SPUtil.getString("speakerSn");
        return speakerSn;
    }


    public static void saveSpeakerSn(String sn) {
        speakerSn = sn;
        SPUtil.saveString("speakerSn", sn);
    }

    public static String getSpeakerId() {
        if (!("").equals(speakerId)) {
            return speakerId;
        }
        speakerId = (String) SPUtil.getString("speakerId");
        return speakerId;
    }

    public static void saveSpeakerId(String saveId) {
        speakerId = saveId;
        SPUtil.saveString("speakerId", saveId);
    }

    public static String getSpeakerMode() {
        if (!("").equals(speakerMode)) {
            return speakerMode;
        }
        speakerMode = (String) SPUtil.getString("speakerMode");
        return speakerMode;
    }

    public static void saveSpeakerMode(String speakerMode) {
        Constant.speakerMode = speakerMode;
        SPUtil.saveString("speakerMode", speakerMode);
    }

    public static String getXYOsVersion() {
        if (!("").equals(xyOsVersion)) {
            return xyOsVersion;
        }
        xyOsVersion = (String) SPUtil.getString("xyOsVersion");
        return xyOsVersion;
    }


    public static void saveXYOsVersion(String version) {
        xyOsVersion = version;
        // Persists the field just assigned, which holds the same value as the argument.
        SPUtil.saveString("xyOsVersion", xyOsVersion);
    }

    public static String getXYDeviceID() {
        if (!("").equals(xyDeviceID)) {
            return xyDeviceID;
        }
        xyDeviceID = (String) SPUtil.getString("xyDeviceID");
        return xyDeviceID;
    }


    public static void saveXYDeviceID(String deviceID) {
        xyDeviceID = deviceID;
        SPUtil.saveString("xyDeviceID", xyDeviceID);
    }

    public static String getXYAccessToken() {
        if (!("").equals(xyAccessToken)) {
            return xyAccessToken;
        }
        xyAccessToken = (String) SPUtil.getString("xyAccessToken");
        return xyAccessToken;
    }


    public static void saveXYAccessToken(String accessToken) {
        xyAccessToken = accessToken;
        SPUtil.saveString("xyAccessToken", xyAccessToken);
    }

    public static String getXYVersion() {
        if (!("").equals(xyVersion)) {
            return xyVersion;
        }
        xyVersion = (String) SPUtil.getString("xyVersion");
        return xyVersion;
    }

    public static void saveXYVersion(String version) {
        xyVersion = version;
        SPUtil.saveString("xyVersion", xyVersion);
    }


    public static String getUClientId() {
        if (!("").equals(uClientId)) {
            return uClientId;
        }
        uClientId = (String) SPUtil.getString("uClientId");
        return uClientId;
    }

    public static void saveUClientId(String Id) {
        uClientId = Id;
        SPUtil.saveString("uClientId", Id);
    }

    public static String getUSecret() {
        if (!("").equals(uSecret)) {
            return uSecret;
        }
        uSecret = (String) SPUtil.getString("uSecret");
        return uSecret;
    }

    public static void saveUSecret(String secret) {
        uSecret = secret;
        SPUtil.saveString("uSecret", secret);
    }

    public static int getUserID() {
        // Reads storage on every call; the static field is only refreshed as a side effect.
        userID = (int) SPUtil.getInt("userID");
        return userID;
    }

    public static void saveUserID(int uid) {
        userID = uid;
        SPUtil.saveInt("userID", uid);
    }


    public static void saveRefreshToken(String saveRefreshToken) {
        refreshToken = saveRefreshToken;
        SPUtil.saveString("refreshToken", saveRefreshToken);
    }

    public static String getRefreshToken() {
        if (!("").equals(refreshToken)) {
            return refreshToken;
        }
        refreshToken = SPUtil.getString("refreshToken");
        return refreshToken;
    }

    public static String getAccessToken() {
        // Logs only whether the token is empty, never the token itself.
        Log.d("Constant", "getAccessToken accessToken empty: " + TextUtils.isEmpty(accessToken));
        if (!("").equals(accessToken)) {
            return accessToken;
        }

        String acc = SPUtil.getString("accessToken");
        accessToken = acc;
        Log.d("Constant", "getAccessToken accessToken from sp empty: " + TextUtils.isEmpty(accessToken));
        return accessToken;
    }

    public static void saveAccessToken(String saveAccessToken) {
        accessToken = saveAccessToken;
        SPUtil.saveString("accessToken", saveAccessToken);
    }

    public static String getAuthorizeCode() {
        if (!("").equals(authorizeCode)) {
            return authorizeCode;
        }
        authorizeCode = SPUtil.getString("authorizeCode");
        return authorizeCode;
    }

    public static void saveAuthorizeCode(String code) {
        authorizeCode = code;
        SPUtil.saveString("authorizeCode", code);
    }

    /**
     * Expiry lives only in storage. OrionRequest compares it with PublicMethod.getSystemTimelong()
     * to decide whether to refresh tokens first.
     */
    public static long getExpiresIn() {
        return SPUtil.getLong("expiresIn");
    }

    public static void saveExpiresIn(long expiresIn) {
        SPUtil.saveLong("expiresIn", expiresIn);
    }

    /**
     * Writes both the cached field and storage, so later getEnvironment calls see the new value.
     */
    public static void setEnvironment(int environment) {
        Constant.environment = environment;
        SPUtil.saveInt("orion_environment", environment);
    }

    public static int getEnvironment() {
        // When the debug flag exists, it wins on every call: true stores ENV_DEBUG (0) and false
        // stores ENV_ONLINE (2), replacing even an earlier setEnvironment(ENV_PRE).
        if (SPUtil.getSharedPreferences().contains(ORION_DEBUG)) {
            boolean isDebug = SPUtil.getBoolean(ORION_DEBUG);
            setEnvironment(isDebug ? ENV_DEBUG : ENV_ONLINE);
        }

        // Without the flag, a value cached in this process is preferred over storage.
        if (environment != null) {
            return environment;
        }
        environment = SPUtil.getInt("orion_environment");

        return environment;
    }

    public static void setLogEnable(boolean logEnable) {
        Constant.logEnable = logEnable;
    }

    public static boolean isLogEnable() {
        return logEnable;
    }

    public static void setLogFilePath(String filePath) {
        Constant.logFilePath = filePath;
    }

    public static String getLogFilePath() {
        // Callers always get a non-null path, with "" standing for an unset path.
        if (logFilePath == null) {
            return "";
        }
        return logFilePath;
    }

    public static void saveTempSpeakerInfo(SpeakerInfo speakerInfo) {
        // Staging only: nothing is persisted until saveSpeakerInfo runs.
        tempSpeakerInfo = speakerInfo;
    }

    public static void clearSpeakerInfo() {
        tempSpeakerInfo = null;
    }


    public static void saveSpeakerInfo() {
        // Does nothing when nothing is staged. Each field goes through its own save method, with
        // osVersion stored as the ROM version and model as the speaker mode. The staged object
        // stays set until clearSpeakerInfo.
        if (tempSpeakerInfo != null) {
            saveSpeakerSn(tempSpeakerInfo.sn);
            saveSpeakerVersion(tempSpeakerInfo.version);
            saveRomVersion(tempSpeakerInfo.osVersion);
            saveSpeakerId(tempSpeakerInfo.speakerId);
            saveSpeakerDeviceId(tempSpeakerInfo.speakerDeviceId);
            saveSpeakerMode(tempSpeakerInfo.model);
        }
    }
}
