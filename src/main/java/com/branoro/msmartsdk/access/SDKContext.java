/*
 * Holds the SDK's process-wide configuration and session state in one eagerly created instance
 * that ModelServerManager reads for the Context, app identity, data key and certificate path.
 * initSDKContext stores the app identity, clears login state and restores the current family ID,
 * so it must run before requests that need the Context. setParam fixes the certificate asset and
 * port. User and family data are kept in fields and mirrored in SharedPreferences, from which
 * getUserInfoJsonStr and initSDKContext read them back. The login, key and session fields are
 * volatile, so updates from one thread are visible to others.
 */
package com.branoro.msmartsdk.access;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.basecore.ai.b2b.core.util.JsonUtils;
import com.branoro.msmartsdk.access.common.SharedPreferencesUtils;
import com.branoro.msmartsdk.access.security.SecurityUtils;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;

import java.util.HashMap;

/**
 * SDK上下文
 */
public final class SDKContext {


    public static final SDKContext instance = new SDKContext();

    public static SDKContext getInstance() {
        return instance;
    }


    public Context context; //上下文
    public String appId; //应用ID
    public String appKey; //应用密钥
    public String appSrc; //对应平台
    public String clientType; //应用客户端类型(ClientType)
    public volatile boolean logined; //是否已登录
    public volatile boolean copied;
    public volatile String dataKey; //数据密钥
    public volatile String sessionId; //会话ID
    public volatile String currentFamilyId; //当前家庭组ID

    /**
     * 初始化，清除登录态
     *
     * @param context  上下文
     * @param appId    应用ID
     * @param appKey   应用密钥
     * @param appSrc   应用来源
     * @param clientId 应用客户端类型
     */
    public void initSDKContext(Context context, String appId, String appKey, String appSrc, String clientId) {
        // Login flag, data key and session ID are cleared on every init, so reinitializing drops
        // the local session. Only the current family ID carries over, reloaded from the
        // "current_family_id" preference with "" as default.
        this.context = context; //传入上下文
        this.appId = appId;
        this.appKey = appKey;
        this.appSrc = appSrc;
        this.clientType = clientId;

        this.logined = false;
        this.dataKey = null;
        this.sessionId = null;
        this.currentFamilyId = null;

        this.currentFamilyId = (String) SharedPreferencesUtils.getParam(context, "current_family_id", "");
    }

    //用户登录态信息
    public String userId = "";
    public String nickName = "";
    public String mobile = "";
    public volatile String pushDeviceId; //当前用户的推送类设备ID
    public volatile String authToken; //授权令牌

    /**
     * Default 443, which setParam sets again.
     */
    public int port = 443;

    public String host;
    public String crtPath;

    public boolean userType;
    public boolean familyType;
    public String salt;

    public boolean isCopied() {
        return copied;
    }

    public void setCopied(boolean copied) {
        this.copied = copied;
    }

    public String getPushDeviceId() {
        return pushDeviceId;
    }

    public void setPushDeviceId(String pushDeviceId) {
        this.pushDeviceId = pushDeviceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppSrc(String appSrc) {
        this.appSrc = appSrc;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSrc() {
        return appSrc;
    }

    public String getClientType() {
        return clientType;
    }

    public boolean isLogined() {
        return logined;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public String getSessionID() {
        return sessionId;
    }

    public void setSessionID(String sessionId) {
        this.sessionId = sessionId;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getUserID() {
        return userId;
    }

    public void setUserID(String uid) {
        // Null becomes "", which keeps userId non-null for callers such as the msgId generation in
        // ModelServerManager.sendRequest.
        this.userId = uid == null ? "" : uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName == null ? "" : nickName;
    }

    public void setUserInfoJsonStr(final String uid, String nickName, String mobile) {
        // Unlike setUserID and setNickName, values are stored as given, nulls included, and each
        // is also written to SharedPreferences so getUserInfoJsonStr can restore them later.
        this.userId = uid;
        this.nickName = nickName;
        this.mobile = mobile;

        SharedPreferencesUtils.setParam(context, "user_id", uid);
        SharedPreferencesUtils.setParam(context, "mobile", mobile);
        SharedPreferencesUtils.setParam(context, "nick_name", nickName);
    }

    /**
     * 获取以AppKey的MD5前16位加密后的会话ID
     */
    public String getSessionIdEncrypted() {
        // Returns null when there is no session, or when the MD5 of the app key is shorter than 16
        // characters. Otherwise the session ID is AES128-encoded with the first 16 characters of
        // that MD5 as key.
        String sessionId = getInstance().getSessionID();
        if (TextUtils.isEmpty(sessionId)) {
            return null;
        }
        String appKey = EncodeAndDecodeUtils.getInstance().encodeMD5(SDKContext.getInstance().getAppKey());
        if (TextUtils.isEmpty(appKey) || appKey.length() < 16) {
            return null;
        }

        return SecurityUtils.encodeAES128(sessionId, appKey.substring(0, 16));
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public String getUserInfoJsonStr() {
        // If either userId or mobile is empty, all three user fields are reloaded from
        // preferences, replacing any in-memory nickname. The result has the shape
        // {"userInfo":{"userId":..,"mobile":..,"nickname":..},"errorCode":"0"}; errorCode is
        // always the string "0", and HashMap leaves key order unfixed.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(mobile)) {
            userId = (String) SharedPreferencesUtils.getParam(context, "user_id", "");
            mobile = (String) SharedPreferencesUtils.getParam(context, "mobile", "");
            nickName = (String) SharedPreferencesUtils.getParam(context, "nick_name", "");
        }

        HashMap<String, Object> contentMap = new HashMap<>();
        contentMap.put("userId", userId);
        contentMap.put("mobile", mobile);
        contentMap.put("nickname", nickName);

        HashMap<String, Object> myHashMap = new HashMap<>();
        myHashMap.put("userInfo", contentMap);
        myHashMap.put("errorCode", "0");

        return JsonUtils.toJsonString(myHashMap);
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setParam(boolean isUseHttps, boolean isSmartHomeType, boolean isProduceEnviroment) {
        // Only isProduceEnviroment is used, stored as userType; the other two flags have no
        // effect. The host, the certificate asset read by ModelServerManager.setKeystoreOfCA and
        // the port get the same fixed values on every call.
        host = "app.appliance-cloud.example";
        crtPath = "appliance-cloud.example.pem";
        port = 443;
        userType = isProduceEnviroment;
    }

    public String getHost() {
        return host;
    }

    public String getCrtPath() {
        return crtPath;
    }

    public int getPort() {
        return port;
    }

    public boolean isUserType() {
        return userType;
    }

    public boolean isFamilyType() {
        return familyType;
    }

    public void setFamilyType(boolean familyType) {
        this.familyType = familyType;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getCurrentFamilyId() {
        return currentFamilyId;
    }

    public void setCurrentFamilyId(String currentFamilyId) {
        this.currentFamilyId = currentFamilyId;
        // Persisted so that initSDKContext restores it on the next start.
        SharedPreferencesUtils.setParam(context, "current_family_id", currentFamilyId);
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public volatile String account; //用户登录账号
    public String deviceToken;

    /**
     * This class only stores the listener; getExceptionReportListener returns null until one is
     * set.
     */
    public ExceptionReportListener exceptionReportListener; //异常上报监听器

    public void setExceptionReportListener(ExceptionReportListener listener) {
        this.exceptionReportListener = listener;
    }

    public ExceptionReportListener getExceptionReportListener() {
        return this.exceptionReportListener;
    }

    //异常上报接口
    public interface ExceptionReportListener {
        /**
         * 上报了某个异常
         *
         * @param throwable
         */
        void onExceptionReport(Throwable throwable);
    }
}
