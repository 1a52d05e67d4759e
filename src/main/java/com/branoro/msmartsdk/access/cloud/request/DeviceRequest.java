/*
 * Builds the HTTP requests for device, app-version and device-sharing calls to the cloud API, and
 * pairs each with a JsonResolver for the expected reply type. Each public "ReqContext" method
 * calls a matching builder, takes the HttpRequest it returns, and wraps it with a resolver and the
 * inherited HTTP_METHOD in a RequestContext. Each builder starts from a base request for one
 * endpoint path, obtained from getBaseLoginedRequest, getBaseUnLoginRequest or getBaseRequest2. It
 * then adds parameters, skipping optional ones that are null or empty. Serial numbers are
 * encrypted with SecurityUtils.encodeAES128 under mSDKContext's data key before they are added,
 * and the builders keep no state of their own between calls.
 */
package com.branoro.msmartsdk.access.cloud.request;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.cloud.JsonResolver;
import com.branoro.msmartsdk.access.cloud.ServerApiUrls;
import com.branoro.msmartsdk.access.cloud.response.AppInfoGetResult;
import com.branoro.msmartsdk.access.cloud.response.AppUpdateCheckResult;
import com.branoro.msmartsdk.access.cloud.response.ApplianceSNApExistsResult;
import com.branoro.msmartsdk.access.cloud.response.DevTokenListResult;
import com.branoro.msmartsdk.access.cloud.response.DeviceBatchBindInfoResult;
import com.branoro.msmartsdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.msmartsdk.access.cloud.response.DeviceTransparentResult;
import com.branoro.msmartsdk.access.cloud.response.DeviceTypeListResult;
import com.branoro.msmartsdk.access.cloud.response.ThirdPluginUpdateCheckResult;
import com.branoro.msmartsdk.access.cloud.response.UserDeviceListResult;
import com.branoro.msmartsdk.access.cloud.response.family.ActiveDevResult;
import com.branoro.msmartsdk.access.cloud.response.family.AllFamilyDevListResult;
import com.branoro.msmartsdk.access.cloud.response.family.Device2GBindResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyDevListResult;
import com.branoro.msmartsdk.access.cloud.response.user.BindDeviceResult;
import com.branoro.msmartsdk.access.cloud.response.user.DeviceShareUserListResult;
import com.branoro.msmartsdk.access.security.SecurityUtils;
import com.branoro.msmartsdk.common.network.http.HttpRequest;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.List;
import java.util.Map;

/**
 * 设备请求类
 */
public class DeviceRequest extends BaseRequest implements ServerApiUrls.DeviceApiUrls {
    /*同意*/
    public final String acceptCode = "1";
    /*拒绝*/
    public final String rejectCode = "2";


    /**
     * 获取应用版本和升级信息
     *
     * @param packVersion
     * @param isForceQuery
     * @return
     */
    public RequestContext<AppUpdateCheckResult> getAppCheckUpdateReqContext(String packVersion, String isForceQuery) {
        // The request comes from getAppCheckUpdate, and the JSON reply is parsed into
        // AppUpdateCheckResult; nothing is sent here, the caller runs the returned context.
        HttpRequest httpRequest = getAppCheckUpdate(packVersion, isForceQuery);
        JsonResolver<AppUpdateCheckResult> resolver = new JsonResolver<>(AppUpdateCheckResult.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * 获取设备版本查询请求
     *
     * @param packVersion
     * @param isForceQuery
     */
    public HttpRequest getAppCheckUpdate(String packVersion, String isForceQuery) {
        // Uses the unlogged base request, so this check can run before sign-in. packVersion is
        // sent as appType, and isForceQuery is sent as appMainVersion only when it is neither null
        // nor empty.
        HttpRequest httpRequest = getBaseUnLoginRequest("app/update/check");
        httpRequest.addRequestParam("appId", mAppID);
        httpRequest.addRequestParam("clientType", mClientType);
        httpRequest.addRequestParam("appType", packVersion);
        if(!TextUtils.isEmpty(isForceQuery)) {
            httpRequest.addRequestParam("appMainVersion", isForceQuery);
        }
        return httpRequest;
    }

    /**
     * 获取某个版本信息
     *
     * @param appType
     * @param versionCode
     * @return
     */
    public RequestContext<AppInfoGetResult> getAppInfoReqContext(String appType, String versionCode, String appMainVersion, String appEnterprise, String appModel) {
        // Passes all five arguments through in the same order to getAppInfoRequest, and resolves
        // the reply into AppInfoGetResult.
        HttpRequest httpRequest = getAppInfoRequest(appType, versionCode, appMainVersion, appEnterprise, appModel);
        JsonResolver<AppInfoGetResult> resolver = new JsonResolver<>(AppInfoGetResult.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * 获取某个版本信息
     *
     * @param appType
     * @param versionCode
     * @param appMainVersion
     * @param appEnterprise
     */
    public HttpRequest getAppInfoRequest(String appType, String versionCode, String appMainVersion, String appEnterprise, String appModel) {
        // appId, clientType, appType and versionCode are added on every call. appEnterprise,
        // appModel and appMainVersion are added in that order, each only when non-empty, so a call
        // with three empty strings sends just the four fixed parameters.
        HttpRequest httpRequest = getBaseUnLoginRequest("app/info/get");
        httpRequest.addRequestParam("appId", mAppID);
        httpRequest.addRequestParam("clientType", mClientType);
        httpRequest.addRequestParam("appType", appType);
        httpRequest.addRequestParam("versionCode", versionCode);
        if(!TextUtils.isEmpty(appEnterprise)){
            httpRequest.addRequestParam("appEnterprise", appEnterprise);
        }
        if(!TextUtils.isEmpty(appModel)){
            httpRequest.addRequestParam("appModel", appModel);
        }
        if(!TextUtils.isEmpty(appMainVersion)) {
            httpRequest.addRequestParam("appMainVersion", appMainVersion);
        }
        return httpRequest;
    }

    /**
     * 获取所有设备类型列表
     *
     * @return
     */
    public RequestContext<DeviceTypeListResult> getAllDevTypeReqContext() {
        // Wraps getAllDevTypeRequest, whose reply is parsed into DeviceTypeListResult.
        HttpRequest httpRequest = getAllDevTypeRequest();
        JsonResolver<DeviceTypeListResult> resolver = new JsonResolver<>(DeviceTypeListResult.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    public HttpRequest getAllDevTypeRequest() {
        // Needs the logged-in base request. The single parameter is the fixed string "0xFF", sent
        // as text and not as a number.
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/type/list/get");
        // 获取所有的设备
        httpRequest.addRequestParam("applianceType", "0xFF");
        return httpRequest;
    }

    /**
     * 获取用户设备列表
     */
    public RequestContext<UserDeviceListResult> getUserDevListReqContext() {
        // Wraps getUserDevListRequest and resolves into UserDeviceListResult.
        HttpRequest httpRequest = getUserDevListRequest();
        JsonResolver<UserDeviceListResult> resolver = new JsonResolver<>(UserDeviceListResult.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * 获取用户设备列表
     */
    public HttpRequest getUserDevListRequest() {
        // Adds nothing beyond what the logged-in base request carries, so the reply depends only
        // on the session that base request supplies.
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/user/list/get");

        return httpRequest;
    }

    /**
     * 上传设备code
     *
     * @param applianceSn 设备的sn号
     * @param productCode 设备code
     * @return
     */
    public RequestContext<Void> getUploadDevCodeReqContext(String applianceSn, String productCode) {
        // A Void resolver is used because the caller only needs to know whether the call
        // succeeded, not a typed result body.
        HttpRequest httpRequest = getUploadDevCode(applianceSn, productCode);
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * 上传设备code
     * @param applianceSn
     * @param productCode
     * @return
     */
    public HttpRequest getUploadDevCode(String applianceSn, String productCode){
        // applianceSn is encrypted with the SDK data key before it is sent, while productCode is
        // sent unchanged; the data key therefore has to be available when this runs.
        HttpRequest httpRequest = getBaseLoginedRequest("productcode/upload");
        httpRequest.addRequestParam("appId", mAppID);
        httpRequest.addRequestParam("applianceSn", SecurityUtils.encodeAES128(applianceSn, mSDKContext.getDataKey()));
        httpRequest.addRequestParam("productCode", productCode);
        return httpRequest;
    }

    /**
     * Wraps getDevTokenRequest and resolves the reply into DevTokenListResult.
     */
    public RequestContext<DevTokenListResult> getDevTokenReqContext(String dnsString){
        HttpRequest httpRequest = getDevTokenRequest(dnsString);
        JsonResolver<DevTokenListResult> resolver = new JsonResolver<>(DevTokenListResult.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    public HttpRequest getDevTokenRequest(String dnsString){
        // The caller's dnsString is sent under the parameter name udpid, with no checking or
        // encoding.
        HttpRequest httpRequest = getBaseLoginedRequest("iot/secure/getToken");
        httpRequest.addRequestParam("udpid", dnsString);
        return httpRequest;
    }

    /**
     * 通过SN号激活设备并绑定.
     *
     * @param homeId  设备所在的家庭ID
     * @param sn      设备Id
     * @param devName 设备名称
     */
    public RequestContext<BindDeviceResult> getActivateDevBySNReqContext(String homeId, String sn, String devName, String devSubType, String modelNumber) {
        // The five arguments pass unchanged to getActivateDevBySNRequest, and the reply is
        // resolved into BindDeviceResult.
        HttpRequest httpRequest = getActivateDevBySNRequest(homeId, sn, devName, devSubType, modelNumber);
        JsonResolver<BindDeviceResult> resolver = new JsonResolver<>(BindDeviceResult.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);

    }

    /**
     * 通过SN号激活设备并绑定.
     *
     * @param homeId  设备所在的家庭ID
     * @param sn      设备Id
     * @param devName 设备名称
     */
    public HttpRequest getActivateDevBySNRequest(String homeId, String sn, String devName, String devSubType, String modelNumber) {
        // Posts to the home bind endpoint. Only the serial number is encrypted; homeId, devName,
        // devSubType and modelNumber are added as given, even when empty.
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/home/bind");
        // sn is sent as referSn after AES encryption with mSDKContext's data key.
        httpRequest.addRequestParam("referSn", SecurityUtils.encodeAES128(sn, mSDKContext.getDataKey()));
        httpRequest.addRequestParam("homegroupId", homeId);
        httpRequest.addRequestParam("applianceName", devName);
        httpRequest.addRequestParam("applianceType", devSubType);
        httpRequest.addRequestParam("modelNumber", modelNumber);
        return httpRequest;
    }

    /**
     * 获取账户下所有家庭设备列表请求
     *
     * @return
     */
    public RequestContext<AllFamilyDevListResult> getAllFamilyDevReqContext() {
        // Wraps getAllFamilyDevRequest and resolves into AllFamilyDevListResult.
        HttpRequest httpRequest = getAllFamilyDevRequest();
        JsonResolver<AllFamilyDevListResult> resolver = new JsonResolver<>(AllFamilyDevListResult.class);

        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }


    /**
     * 获取账户下所有家庭设备列表请求
     *
     * @return
     */
    public HttpRequest getAllFamilyDevRequest() {
        // Adds no parameters, so the reply covers whatever the logged-in session identifies.
        return getBaseLoginedRequest("appliance/home/list/get");
    }

    /**
     * 绑定设备的请求
     *
     * @param sn            设备sn
     * @param applianceName 设备名称
     * @param applianceType 设备类型
     * @param modelNumber   设备型号
     * @param applianceDes  设备描述
     * @return
     */
    public RequestContext<BindDeviceResult> getBindDevReqContext(String sn, String applianceName, String applianceType, String modelNumber,
                                                                 String applianceDes) {
        // Shares BindDeviceResult with getActivateDevBySNReqContext but binds to the user, not to
        // a home, through getBindDevRequest.
        HttpRequest httpRequest = getBindDevRequest(sn, applianceName, applianceType, modelNumber, applianceDes);
        JsonResolver<BindDeviceResult> resolver = new JsonResolver<>(BindDeviceResult.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * 绑定设备请求
     *
     * @param sn            设备sn
     * @param applianceName 设备名称
     * @param applianceType 设备类型
     * @param modelNumber   设备型号
     * @param applianceDes  设备描述
     * @return
     */
    public HttpRequest getBindDevRequest(String sn, String applianceName, String applianceType, String modelNumber,
                                         String applianceDes) {

        // referSn is encrypted with the SDK data key. applianceName and applianceType are added as
        // given, while modelNumber and applianceDes are added only when non-empty.
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/user/bind");
        httpRequest.addRequestParam("referSn", SecurityUtils.encodeAES128(sn, mSDKContext.getDataKey()));
        httpRequest.addRequestParam("applianceName", applianceName);

        httpRequest.addRequestParam("applianceType", applianceType);

        if (!TextUtils.isEmpty(modelNumber)) {
            httpRequest.addRequestParam("modelNumber", modelNumber);
        }

        if (!TextUtils.isEmpty(applianceDes)) {
            httpRequest.addRequestParam("applianceDes", applianceDes);
        }
        return httpRequest;
    }

    /**
     * 解绑定设备的请求
     *
     * @param applianceId 设备id
     * @return
     */
    public RequestContext<Void> getUnbindDevReqContext(String applianceId) {
        // Unbinding returns no typed data, so the resolver targets Void.
        HttpRequest httpRequest = getUnbindDevRequest(applianceId);
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * 解绑定设备请求
     *
     * @param applianceId 设备id
     * @return
     */
    public HttpRequest getUnbindDevRequest(String applianceId) {
        // Only applianceId is sent; the user is identified by the logged-in base request.
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/user/unbind");
        httpRequest.addRequestParam("applianceId", applianceId);
        return httpRequest;
    }

    /**
     * 删除设备请求
     * @param applianceId
     * @return
     */
    public RequestContext<Void> deleteDeviceResultRequestContext(String applianceId) {
        // Wraps deleteDeviceRequest with a Void resolver.
        HttpRequest httpRequest = deleteDeviceRequest(applianceId);
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * @param applianceId
     * @return
     */
    public HttpRequest deleteDeviceRequest(String applianceId) {
        // Uses a different endpoint from getUnbindDevRequest but the same single applianceId
        // parameter.
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/delete");
        httpRequest.addRequestParam("applianceId", applianceId);
        return httpRequest;
    }

    /**
     * 2G模组绑定
     *
     * @return
     */
    public RequestContext<Device2GBindResult> bind2GDeviceResultRequestContext(String sn, String homegroupId) {
        // Wraps getBind2GDevRequest and resolves the reply into Device2GBindResult.
        HttpRequest httpRequest = getBind2GDevRequest(sn, homegroupId);
        JsonResolver<Device2GBindResult> resolver = new JsonResolver<>(Device2GBindResult.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * 2G模组绑定
     *
     * @return
     */
    public HttpRequest getBind2GDevRequest(String sn, String homegroupId) {
        // The serial number goes out as applianceSn, encrypted with the data key, beside the plain
        // homegroupId.
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/2g/bind");
        httpRequest.addRequestParam("applianceSn", SecurityUtils.encodeAES128(sn, mSDKContext.getDataKey()));
        httpRequest.addRequestParam("homegroupId", homegroupId);
        return httpRequest;
    }

    /**
     * 设备参数激活请求
     * @param homegroupId
     * @param applianceSn
     * @param referSn
     * @param applianceName
     * @param applianceType
     * @param modelNumber
     * @return
     */
    public RequestContext<ActiveDevResult> getDevActiveReqContext(String homegroupId, String applianceSn, String referSn,
                                                                   String applianceName, String applianceType,
                                                                   String modelNumber) {
        // All six arguments are passed through in the same order; the resolver is typed explicitly
        // as ActiveDevResult.
        HttpRequest request = getDevActiveRequest(homegroupId, applianceSn, referSn, applianceName,
                applianceType, modelNumber);
        JsonResolver<ActiveDevResult> resolver = new JsonResolver<ActiveDevResult>(ActiveDevResult.class);
        return new RequestContext<>(request, resolver, HTTP_METHOD);
    }

    /**
     * 设备参数激活请求
     * @param homegroupId
     * @param applianceSn
     * @param referSn
     * @param applianceName
     * @param applianceType
     * @param modelNumber
     * @return
     */
    public HttpRequest getDevActiveRequest(String homegroupId, String applianceSn, String referSn,
                                           String applianceName, String applianceType,
                                           String modelNumber) {
        // Both serial numbers are encrypted with the same data key, referSn first and applianceSn
        // second. The other four values are added unconditionally, even when null or empty.
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/active");
        httpRequest.addRequestParam("referSn", SecurityUtils.encodeAES128(referSn, mSDKContext.getDataKey()));
        httpRequest.addRequestParam("applianceSn", SecurityUtils.encodeAES128(applianceSn, mSDKContext.getDataKey()));
        httpRequest.addRequestParam("homegroupId", homegroupId);
        httpRequest.addRequestParam("applianceName", applianceName);
        httpRequest.addRequestParam("applianceType", applianceType);
        httpRequest.addRequestParam("modelNumber", modelNumber);
        return httpRequest;
    }

    /**
     * 获取设备绑定用户
     *
     * @param applianceId 设备id
     * @return
     */
    public RequestContext<DeviceBindInfoResult> getDevBindInfoReqContext(String applianceId) {
        // Wraps getDevBindInfoRequest and resolves into DeviceBindInfoResult.
        HttpRequest httpRequest = getDevBindInfoRequest(applianceId);
        JsonResolver<DeviceBindInfoResult> resolver = new JsonResolver<>(DeviceBindInfoResult.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * 获取设备绑定用户
     *
     * @param applianceId 设备id
     * @return
     */
    public HttpRequest getDevBindInfoRequest(String applianceId) {
        // Only applianceId is sent, as given.
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/info/bind/get");
        httpRequest.addRequestParam("applianceId", applianceId);
        return httpRequest;
    }


    /**
     * 设置设备地理位置
     *
     * @param applianceId 设备id
     * @param locationMap 位置相关参数集合
     * @return
     */
    public RequestContext<Void> getUpdateDevLocationReqContext(String applianceId, Map<String, String> locationMap) {
        // Wraps getUpdateDevLocationRequest with a Void resolver.
        HttpRequest httpRequest = getUpdateDevLocationRequest(applianceId, locationMap);
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * 设置设备地理位置
     *
     * @param applianceId 设备id
     * @param locationMap 位置相关参数集合
     * @return
     */
    public HttpRequest getUpdateDevLocationRequest(String applianceId, Map<String, String> locationMap) {
        // applianceId is added first, then each map entry whose value is non-empty, under its own
        // key. For example, {"latitude":"22.5","city":""} with id "7" sends applianceId=7 and
        // latitude=22.5 but drops city. A null or empty map sends only applianceId.
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/position/info");
        httpRequest.addRequestParam("applianceId", applianceId);
        if (locationMap != null && locationMap.size() > 0) {
            for (Map.Entry<String, String> entry : locationMap.entrySet()) {
                if (!TextUtils.isEmpty(entry.getValue())) {
                    httpRequest.addRequestParam(entry.getKey(), entry.getValue());
                }
            }
        }
        return httpRequest;
    }

    /**
     * 共享设备请求
     *
     * @param applianceId 设备id
     * @param userId      其它用户ID
     * @return
     */
    public RequestContext<Void> getDevShareReqContext(String applianceId, String userId) {
        // Wraps getDevShareRequest with a Void resolver.
        HttpRequest httpRequest = getDevShareRequest(applianceId, userId);
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * 共享设备请求
     *
     * @param applianceId 设备id
     * @param userId      其它用户ID
     * @return
     */
    public HttpRequest getDevShareRequest(String applianceId, String userId) {
        // The device id and the target user id are sent as given; the sender comes from the
        // logged-in base request.
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/user/share/request/send");
        httpRequest.addRequestParam("applianceId", applianceId);
        httpRequest.addRequestParam("userId", userId);
        return httpRequest;
    }

    /**
     * 取消共享设备请求
     *
     * @param userId      其它用户ID
     * @param applianceId 设备id
     * @return
     */
    public RequestContext<Void> getCancelDevShareReqContext(String userId, String applianceId) {
        // The parameter order is userId then applianceId, the reverse of getDevShareReqContext, so
        // callers must not swap them.
        HttpRequest httpRequest = getCancelDevShareRequest(userId, applianceId);
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * 取消共享设备请求
     *
     * @param userId      其它用户ID
     * @param applianceId 设备id
     * @return
     */
    public HttpRequest getCancelDevShareRequest(String userId, String applianceId) {
        // Unlike the share-send request, this one also includes appId.
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/user/share/cancel");
        httpRequest.addRequestParam("appId", mAppID);
        httpRequest.addRequestParam("applianceId", applianceId);
        httpRequest.addRequestParam("userId", userId);
        return httpRequest;
    }

    /**
     * 响应分享设备请求
     *
     * @param applianceId        设备id
     * @param requestId          请求看ID
     * @param isAcceptSharedFlag 是否接受共享
     * @return
     */
    public RequestContext<Void> getResponseDevShareReqContext(String applianceId, String requestId,
                                                              boolean isAcceptSharedFlag) {
        // Wraps getResponseDevShareRequest with a Void resolver.
        HttpRequest httpRequest = getResponseDevShareRequest(applianceId, requestId, isAcceptSharedFlag);
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * 响应分享设备请求
     *
     * @param applianceId        设备id
     * @param requestId          请求看ID
     * @param isAcceptSharedFlag 是否接受共享
     * @return
     */
    public HttpRequest getResponseDevShareRequest(String applianceId, String requestId, boolean isAcceptSharedFlag) {
        // Sends the id from requestId under the parameter name userId. The boolean picks between
        // the acceptCode and rejectCode fields, so true sends status=1 and false sends status=2.
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/user/share/response");
        httpRequest.addRequestParam("applianceId", applianceId);
        httpRequest.addRequestParam("userId", requestId);
        if (isAcceptSharedFlag) {
            httpRequest.addRequestParam("status", acceptCode);
        } else {
            httpRequest.addRequestParam("status", rejectCode);
        }
        return httpRequest;
    }

    /**
     * 邀请指定用户加入设备共享请求
     *
     * @param userId      要邀请的用户id
     * @param applianceId 设备id
     * @return
     */
    public RequestContext<Void> getDevInviteReqContext(String userId, String applianceId) {
        // Takes userId then applianceId and wraps getDevInviteRequest with a Void resolver.
        HttpRequest httpRequest = getDevInviteRequest(userId, applianceId);
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * 邀请指定用户加入设备共享请求
     *
     * @param userId      要邀请的用户id
     * @param applianceId 设备id
     * @return
     */
    public HttpRequest getDevInviteRequest(String userId, String applianceId) {
        // Same parameters as getDevShareRequest, but sent to the invite endpoint.
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/user/share/invite/send");
        httpRequest.addRequestParam("applianceId", applianceId);
        httpRequest.addRequestParam("userId", userId);
        return httpRequest;
    }

    /**
     * 修改设备名称
     *
     * @param applianceId 设备id
     * @param mark        新的设备名称
     * @return
     */
    public RequestContext<Void> getModifyUserDevNameReqContext(String applianceId, String mark) {
        // Wraps getModifyUserDevNameRequest with a Void resolver.
        HttpRequest httpRequest = getModifyUserDevNameRequest(applianceId, mark);
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * 修改设备名称
     *
     * @param applianceId 设备id
     * @param mark        新的设备名称
     * @return
     */
    public HttpRequest getModifyUserDevNameRequest(String applianceId, String mark) {
        // mark is sent under the key userApplicanceMark, spelled exactly as the request expects;
        // changing the spelling changes the parameter name.
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/user/mark/modify");
        httpRequest.addRequestParam("applianceId", applianceId);
        httpRequest.addRequestParam("userApplicanceMark", mark);
        return httpRequest;
    }

    /**
     * 获取设备第三方插件版本信息 请求
     *
     * @param versionCode
     * @return
     */
    public RequestContext<ThirdPluginUpdateCheckResult> getThirdPluginUpdateCheckReqContext(String versionCode) {
        // Wraps getThirdPluginUpdateCheckRequest and resolves into ThirdPluginUpdateCheckResult.
        HttpRequest httpRequest = getThirdPluginUpdateCheckRequest(versionCode);
        JsonResolver<ThirdPluginUpdateCheckResult> resolver = new JsonResolver<>(ThirdPluginUpdateCheckResult.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * 获取设备第三方插件版本信息 请求
     *
     * @param versionCode
     */
    public HttpRequest getThirdPluginUpdateCheckRequest(String versionCode) {
        // Unlogged like getAppCheckUpdate. versionCode is sent as appMainVersion only when
        // non-empty, so an empty one leaves just appId and clientType.
        HttpRequest httpRequest = getBaseUnLoginRequest("app/widget/update/check");
        httpRequest.addRequestParam("appId", mAppID);
        httpRequest.addRequestParam("clientType", mClientType);
        if(!TextUtils.isEmpty(versionCode)){
            httpRequest.addRequestParam("appMainVersion", versionCode);
        }
        return httpRequest;
    }

    /**
     * 查询用户共享设备
     *
     * @return
     */
    public RequestContext<DeviceShareUserListResult> getDevSharedUserListReqContext(List<String> applianceIdList) {
        // Wraps getDevSharedUserListRequest and resolves into DeviceShareUserListResult.
        HttpRequest httpRequest = getDevSharedUserListRequest(applianceIdList);
        JsonResolver<DeviceShareUserListResult> resolver = new JsonResolver<>(DeviceShareUserListResult.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * 查询共享设备用户
     *
     * @return
     */
    public HttpRequest getDevSharedUserListRequest(List<String> applianceIdList) {
        // Joins the ids with commas and then drops the last character, so ["A","B"] becomes "A,B,"
        // and then "A,B". The list must hold at least one id: an empty list leaves an empty
        // string, and substring(0, -1) throws StringIndexOutOfBoundsException. A null list throws
        // NullPointerException in the loop.
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/share/user/list");
        String applianceIds = "";
        for (String applianceId : applianceIdList) {
            applianceIds += applianceId + ",";
        }
        // 去掉末尾的逗号
        applianceIds = applianceIds.substring(0, applianceIds.length() - 1);
        httpRequest.addRequestParam("applianceIds", applianceIds);
        return httpRequest;
    }

    /**
     * 透传指令的请求
     *
     * @param cmd         指令
     * @param applianceId 设备id
     * @return
     */
    public RequestContext<DeviceTransparentResult> getDevTransparentReqContext(String cmd, String applianceId) {
        // Sends through the logged-in appliance endpoint by way of getDevTransparentRequest.
        HttpRequest httpRequest = getDevTransparentRequest(cmd, applianceId);
        JsonResolver<DeviceTransparentResult> resolver = new JsonResolver<>(DeviceTransparentResult.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * Same resolver as getDevTransparentReqContext, but the request is built by
     * getDevTransparentRequest2 on the gateway path.
     */
    public RequestContext<DeviceTransparentResult> getDevTransparentReqContext2(String cmd, String applianceId) {
        HttpRequest httpRequest = getDevTransparentRequest2(cmd, applianceId);
        JsonResolver<DeviceTransparentResult> resolver = new JsonResolver<>(DeviceTransparentResult.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * The command travels as order, and funId is always the fixed string "0000".
     */
    public HttpRequest getDevTransparentRequest(String cmd, String applianceId) {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/transparent/send");
        httpRequest.addRequestParam("applianceId", applianceId);
        httpRequest.addRequestParam("funId", "0000");
        httpRequest.addRequestParam("order", cmd);
        return httpRequest;
    }

    /**
     * Starts from getBaseRequest2 instead of the logged-in base. It therefore adds src (mAppSrc)
     * and the current session id from mSDKContext itself, then the same applianceId, funId and
     * order parameters as getDevTransparentRequest.
     */
    public HttpRequest getDevTransparentRequest2(String cmd, String applianceId) {
        HttpRequest httpRequest = getBaseRequest2("b2bgateway/appliance/transparent/send");
        httpRequest.addRequestParam("src", mAppSrc);
        httpRequest.addRequestParam("sessionId", mSDKContext.getSessionID());
        httpRequest.addRequestParam("applianceId", applianceId);
        httpRequest.addRequestParam("funId", "0000");
        httpRequest.addRequestParam("order", cmd);
        return httpRequest;
    }

    /**
     * 获取某个家庭下的设备列表
     *
     * @param homegroupId
     */
    public RequestContext<FamilyDevListResult> getFamilyDevListReqContext(String homegroupId) {
        // Wraps getFamilyDevListRequest and resolves into FamilyDevListResult.
        HttpRequest httpRequest = getFamilyDevListRequest(homegroupId);
        JsonResolver<FamilyDevListResult> resolver = new JsonResolver<>(FamilyDevListResult.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * 获取某个家庭下的设备列表
     *
     * @param homegroupId
     */
    public HttpRequest getFamilyDevListRequest(String homegroupId) {
        // Unlike getAllFamilyDevRequest, this one narrows the list to one homegroupId.
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/list/get");
        httpRequest.addRequestParam("homegroupId", homegroupId);
        return httpRequest;
    }

    /**
     * 修改设备信息
     *
     * @param applianceId
     * @param applianceName
     * @param applianceDes
     * @return
     */
    public RequestContext<Void> getModifyDevInfoReqContext(String applianceId, String applianceName,
                                                           String applianceDes) {
        // Wraps getModifyDevInfoRequest with a Void resolver.
        HttpRequest httpRequest = getModifyDevInfoRequest(applianceId, applianceName, applianceDes);
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * 修改设备名称
     *
     * @param applianceId
     * @param applianceName 设备新名称
     * @param applianceDes  设备新描述
     * @return
     */
    public HttpRequest getModifyDevInfoRequest(String applianceId, String applianceName, String applianceDes) {
        // applianceName is added on every call, even if empty, while applianceDes is added only
        // when non-empty.
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/info/modify");
        httpRequest.addRequestParam("applianceId", applianceId);
        httpRequest.addRequestParam("applianceName", applianceName);
        if (!TextUtils.isEmpty(applianceDes)) {
            httpRequest.addRequestParam("applianceDes", applianceDes);
        }
        return httpRequest;
    }

    /**
     * 设备固件版本确认
     * @param applianceId 设备ID
     * @param newPackVersion 新版本
     * @param confirm true, 确认； false， 不确认
     * @return
     */
    public RequestContext<Void> getDevPackUpdateConfirmReqContext(String applianceId, String newPackVersion, boolean confirm){
        // Wraps getDevPackUpdateConfirmRequest with a Void resolver.
        HttpRequest httpRequest = getDevPackUpdateConfirmRequest(applianceId, newPackVersion, confirm);
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * 设备固件版本确认
     * @param applianceId 设备ID
     * @param newPackVersion 新版本
     * @param confirm true, 确认； false， 不确认
     * @return
     */
    public HttpRequest getDevPackUpdateConfirmRequest(String applianceId, String newPackVersion, boolean confirm){
        // The boolean is encoded as a string, true as "1" and false as "2", with the same values
        // as acceptCode and rejectCode but written inline.
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/pack/update/confirm");
        httpRequest.addRequestParam("applianceId", applianceId);
        httpRequest.addRequestParam("newPackVersion", newPackVersion);
        if(confirm) {
            httpRequest.addRequestParam("confirm", "1");
        } else {
            httpRequest.addRequestParam("confirm", "2");
        }
        return httpRequest;
    }

    /**
     * 批量获取设备共享用户数据
     *
     * @param applianceIds 设备ID数组
     * @return
     */
    public RequestContext<DeviceBatchBindInfoResult> getDevListBatchInfoReqContext(List<String> applianceIds) {
        // Wraps getDevListBindInfoRequest and resolves into DeviceBatchBindInfoResult.
        HttpRequest httpRequest = getDevListBindInfoRequest(applianceIds);
        JsonResolver<DeviceBatchBindInfoResult> resolver = new JsonResolver<>(DeviceBatchBindInfoResult.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

    /**
     * 批量获取设备共享用户数据
     *
     * @param applianceIds 设备ID数组
     * @return
     */
    public HttpRequest getDevListBindInfoRequest(List<String> applianceIds) {
        // Joins ids with "-" rather than the comma used in getDevSharedUserListRequest, so
        // ["A","B"] becomes "A-" and "B-", then "A-B" after the trailing dash is cut. An empty
        // list makes builder.substring(0, -1) throw, so at least one id is required.
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/batch/info/get");
        StringBuilder builder = new StringBuilder();
        for (String s : applianceIds) {
            builder.append(s);
            builder.append("-");
        }
        String applianceIsStr = builder.substring(0, builder.length() - 1);
        httpRequest.addRequestParam("applianceIds", applianceIsStr);
        return httpRequest;
    }

    /**
     * 检查设备是否绑定其他AP
     * @param referSn
     * @param randomCode
     * @return
     */
    public HttpRequest getApplianceSNApExists(String referSn, String randomCode){
        // Logs the given serial number and random code before the request is built.
        LogUtils.i("getApplianceSNApExists sn : " + referSn + " , randomCode : " + randomCode);
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/sn/apExists");
        httpRequest.addRequestParam("appId", mAppID);
        // A non-empty serial made only of '0' characters is sent unencrypted: "0000" becomes ""
        // after replaceAll, so it passes. Any other value, including null or empty, goes to the
        // encrypted branch, so "A1B2" is sent as its AES-encoded form.
        if(!TextUtils.isEmpty(referSn) && TextUtils.isEmpty(referSn.replaceAll("0", ""))){
            httpRequest.addRequestParam("sn", referSn);
        }else{
            httpRequest.addRequestParam("sn", SecurityUtils.encodeAES128(referSn, mSDKContext.getDataKey()));
        }
        httpRequest.addRequestParam("randomCode", randomCode);
        return httpRequest;
    }

    /**
     * Builds the request through getApplianceSNApExists, which also logs, and resolves into
     * ApplianceSNApExistsResult.
     */
    public RequestContext<ApplianceSNApExistsResult> getApplianceSNApExistsReqContext(String referSn, String randomCode){
        HttpRequest httpRequest = getApplianceSNApExists(referSn, randomCode);
        JsonResolver<ApplianceSNApExistsResult> resolver = new JsonResolver<>(ApplianceSNApExistsResult.class);
        return new RequestContext<>(httpRequest, resolver, HTTP_METHOD);
    }

}
