/*
 * Builds the HTTP requests for user account operations: login-ID lookup, password, token and
 * third-party login, logout, registration by mobile or email, password and mobile reset, profile
 * edits, session and push-token refresh, account search, avatar upload and WiFi firmware checks.
 * Most operations come as a pair of methods: one fills an HttpRequest with parameters, and the
 * other wraps that request in a RequestContext together with a JsonResolver for the expected
 * result class. Requests start from builders inherited from BaseRequest (getBaseUnLoginRequest,
 * getBaseLoginedRequest, getBaseRequest) or from an explicit host and path. They draw on inherited
 * state such as mAppID, mAppKey, mClientType and mSDKContext. Every password parameter is passed
 * through SHA-256, MD5 or AES helpers before it is added, and the login variants also mix in
 * loginId and mAppKey.
 */
package com.branoro.msmartsdk.access.cloud.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.cloud.JsonResolver;
import com.branoro.msmartsdk.access.cloud.ServerApiUrls;
import com.branoro.msmartsdk.access.cloud.response.CheckFirmwareResult;
import com.branoro.msmartsdk.access.cloud.response.ResetMobileVerifyResult;
import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.access.cloud.response.UserLoginIDResult;
import com.branoro.msmartsdk.access.cloud.response.UserLoginResult;
import com.branoro.msmartsdk.access.cloud.response.UserPicUploadResult;
import com.branoro.msmartsdk.access.common.RegularUtils;
import com.branoro.msmartsdk.access.security.SecurityUtils;
import com.branoro.msmartsdk.common.network.http.HttpRequest;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;

import java.io.File;

public class UserRequest extends BaseRequest implements ServerApiUrls.UserApiUrls {

    /**
     * Sent as pushType by both login builders and by getUpdatePushToken, so those requests all
     * carry this same fixed value.
     */
    public static final String PUSH_TYPE = "5";

    /**
     * Wraps the login-ID request with a UserLoginIDResult parser, passing the literal byte 3 as
     * the third argument where most contexts here pass BaseRequest.HTTP_METHOD;
     * getLoginRequestContext does the same.
     */
    public RequestContext<UserLoginIDResult> getLoginIdRequestContext(String phoneOrEmail) {
        HttpRequest request = getLoginIdRequest(phoneOrEmail);
        JsonResolver<UserLoginIDResult> resolver = new JsonResolver<>(UserLoginIDResult.class);
        return new RequestContext<>(request, resolver, (byte) 3);
    }

    public HttpRequest getLoginIdRequest(String phoneOrEmail) {
        // Starts from an explicit host and path instead of a base builder, so format, stamp,
        // language, the CA keystore, appId and src are each set here by hand.
        HttpRequest request = new HttpRequest("cloud-sit.example", "/v1/user/login/id/get");
        request.addRequestParam("format", "2");
        request.addRequestParam("stamp", getTimestamp());
        // The language comes from isZh(): zh_CN when it returns true, en_US otherwise.
        request.addRequestParam("language", isZh() ? "zh_CN" : "en_US");
        setKeystoreOfCA(request);
        request.addRequestParam("appId", mAppID);
        request.addRequestParam("src", mAppSrc);
        request.addRequestParam("clientType", mClientType);
        // The account is sent as given, whether it is a phone number or an email; unlike the other
        // login builders, nothing here checks which one it is.
        request.addRequestParam("loginAccount", phoneOrEmail);
        return request;
    }

    /**
     * Builds the login request inline with the same hand-set host and common parameters as
     * getLoginIdRequest. Its login fields match getLoginRequest, which starts from
     * getBaseUnLoginRequest instead.
     */
    public RequestContext<UserLoginResult> getLoginRequestContext(String loginAccount, String pwd,
                                                                  String loginId, Bundle extraParams) {
        HttpRequest request = new HttpRequest("cloud-sit.example", "/v1/user/login");
        request.addRequestParam("format", "2");
        request.addRequestParam("stamp", getTimestamp());
        request.addRequestParam("language", isZh() ? "zh_CN" : "en_US");
        setKeystoreOfCA(request);
        request.addRequestParam("appId", mAppID);
        request.addRequestParam("src", mAppSrc);
        request.addRequestParam("clientType", mClientType);
        request.addRequestParam("loginAccount", loginAccount);
        // password is the SHA-256 variant keyed by both loginId and mAppKey, so the value sent
        // depends on loginId as well as on the password.
        request.addRequestParam("password", SecurityUtils.encodeSHA256Ex(pwd, loginId, mAppKey));
        request.addRequestParam("pushType", PUSH_TYPE);
        //无推送token时传 false
        String pushToken = "";
        // A missing key, a null bundle, or a key mapped to null or an empty string all leave
        // pushToken empty, and it then falls through to the false placeholder below.
        if(extraParams!=null&&extraParams.containsKey("pushToken")) pushToken = extraParams.getString("pushToken");
        // Example: with no bundle, or with pushToken mapped to "", the request sends
        // pushToken=false; with pushToken "abc" it sends abc.
        request.addRequestParam("pushToken", TextUtils.isEmpty(pushToken) ? "false" : pushToken);

        // iampwd is a second form of the password. MD5 is applied twice, then the result goes
        // through encodePasswordAfterSHA256 with loginId and mAppKey. Each step feeds the next, so
        // reordering them changes the value sent.
        String md5Pwd = EncodeAndDecodeUtils.getInstance().encodeMD5(pwd);
        md5Pwd = EncodeAndDecodeUtils.getInstance().encodeMD5(md5Pwd);
        md5Pwd = SecurityUtils.encodePasswordAfterSHA256(md5Pwd, loginId, mAppKey);
        request.addRequestParam("iampwd", md5Pwd);

        // Every bundle entry is copied after the fixed parameters, including pushToken itself, so
        // a key that repeats a fixed parameter reaches addRequestParam a second time. Which value
        // the request keeps depends on HttpRequest. Bundle.getString returns null for entries that
        // are not strings.
        if (extraParams != null && extraParams.size() > 0) {
            for (String key : extraParams.keySet()) {
                request.addRequestParam(key, extraParams.getString(key));
            }
        }

        // The response body is parsed into UserLoginResult.
        JsonResolver<UserLoginResult> resolver = new JsonResolver<>(UserLoginResult.class);
        return new RequestContext<>(request, resolver, (byte) 3);
    }

    /**
     * @Description: Get登录请求request
     * @Param: [loginAccount, password, loginId, extraParams]
     */
    public HttpRequest getLoginRequest(String loginAccount, String password, String loginId, Bundle extraParams) {
        // pushToken is read before the request is built, with the same rule: a missing, null or
        // empty token becomes false.
        String pushToken = "";
        if(extraParams!=null&&extraParams.containsKey("pushToken")) pushToken = extraParams.getString("pushToken");

        // Starts from getBaseUnLoginRequest with the user/login path, where getLoginRequestContext
        // sets the host and common parameters by hand.
        HttpRequest request = getBaseUnLoginRequest("user/login");
        request.addRequestParam("clientType", mClientType);
        request.addRequestParam("loginAccount", loginAccount);
        request.addRequestParam("password", SecurityUtils.encodeSHA256Ex(password, loginId, mAppKey));
        request.addRequestParam("pushType", PUSH_TYPE);
        request.addRequestParam("pushToken", TextUtils.isEmpty(pushToken) ? "false" : pushToken);
        // This is the same double-MD5 then salted SHA-256 chain as in getLoginRequestContext; keep
        // the two builders in step if either one changes.
        String md5Pwd = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        md5Pwd = EncodeAndDecodeUtils.getInstance().encodeMD5(md5Pwd);
        md5Pwd = SecurityUtils.encodePasswordAfterSHA256(md5Pwd, loginId, mAppKey);
        request.addRequestParam("iampwd", md5Pwd);
        // Extra entries are added last, so keys that repeat a fixed parameter are passed to
        // addRequestParam again.
        if (extraParams != null && extraParams.size() > 0) {
            for (String key : extraParams.keySet()) {
                request.addRequestParam(key, extraParams.getString(key));
            }
        }
        return request;
    }

    /**
     * @Description: 美居账号登录请求context
     * @Param: [loginAccount, password, loginId, extraParams]
     */
    public RequestContext<UserLoginResult> getMideaLoginRequestContext(String loginAccount, String password,
                                                                       String loginId, Bundle extraParams) {
        HttpRequest request = getMideaLoginRequest(loginAccount, password, loginId, extraParams);
        JsonResolver<UserLoginResult> resolver = new JsonResolver<>(UserLoginResult.class);
        return new RequestContext<>(request, resolver, BaseRequest.HTTP_METHOD);
    }

    /**
     * @Description: 美居账号登录请求Request
     * @Param: [loginAccount, password, loginId, extraParams]
     */
    public HttpRequest getMideaLoginRequest(String loginAccount, String password, String loginId, Bundle extraParams) {
        // The loginId argument is sent under the token key, and no password parameter is added on
        // this path.
        HttpRequest request = getBaseUnLoginRequest("midea/user/login");
        request.addRequestParam("clientType", mClientType);
        request.addRequestParam("token", loginId);
        // The account goes under mobile when RegularUtils.checkMobileNumber accepts it, and under
        // email otherwise, so exactly one of the two keys is set.
        if (RegularUtils.checkMobileNumber(loginAccount)) {
            request.addRequestParam("mobile", loginAccount);
        } else {
            request.addRequestParam("email", loginAccount);
        }
        // Extra entries follow the fixed ones, so they can repeat mobile, email or token.
        if (extraParams != null && extraParams.size() > 0) {
            for (String key : extraParams.keySet()) {
                request.addRequestParam(key, extraParams.getString(key));
            }
        }
        return request;
    }

    /**
     * @Description: 美居账号token登录请求context
     * @Param: [loginAccount, loginId]
     */
    public RequestContext<UserLoginResult> getMideaTokenLoginRequestContext(String loginAccount, String loginId) {
        HttpRequest request = getMideaTokenLoginRequest(loginAccount, loginId);
        JsonResolver<UserLoginResult> resolver = new JsonResolver<>(UserLoginResult.class);
        return new RequestContext<>(request, resolver, BaseRequest.HTTP_METHOD);
    }

    /**
     * @Description: 美居账号token登录请求Request
     * @Param: [loginAccount, loginId]
     */
    public HttpRequest getMideaTokenLoginRequest(String loginAccount, String loginId) {
        // Sends the same path, token and mobile-or-email fields as the preceding builder, but
        // takes no extra bundle.
        HttpRequest request = getBaseUnLoginRequest("midea/user/login");
        request.addRequestParam("clientType", mClientType);
        request.addRequestParam("token", loginId);
        if (RegularUtils.checkMobileNumber(loginAccount)) {
            request.addRequestParam("mobile", loginAccount);
        } else {
            request.addRequestParam("email", loginAccount);
        }
        return request;
    }

    /**
     * @Description: 第三方登录请求context
     * @Param: [tAccessToken, thirdUid, src, extraParams]
     */
    public RequestContext<UserLoginResult> getThirdTokenLoginRequestContext(String tAccessToken, String thirdUid,
                                                                            int src, Bundle extraParams) {
        HttpRequest request = getThirdTokenLoginRequest(tAccessToken, thirdUid, src, extraParams);
        JsonResolver<UserLoginResult> resolver = new JsonResolver<>(UserLoginResult.class);
        return new RequestContext<>(request, resolver, BaseRequest.HTTP_METHOD);
    }

    /**
     * @Description: 第三方登录请求Request
     * @Param: [tAccessToken, thirdUid, src, extraParams]
     */
    public HttpRequest getThirdTokenLoginRequest(String tAccessToken, String thirdUid, int src, Bundle extraParams) {
        HttpRequest request = getBaseUnLoginRequest("user/third/login");
        request.addRequestParam("clientType", mClientType);
        request.addRequestParam("tAccessToken", tAccessToken);
        // The third-party UID is encrypted with eaesWithKey under mAppKey before it is sent, while
        // the access token goes as given.
        request.addRequestParam("thirdUID", EncodeAndDecodeUtils.getInstance().eaesWithKey(thirdUid, mAppKey));
        // src is sent as its decimal string; for example, 2 becomes "2".
        request.addRequestParam("src", Integer.toString(src));
        if (extraParams != null && extraParams.size() > 0) {
            for (String key : extraParams.keySet()) {
                request.addRequestParam(key, extraParams.getString(key));
            }
        }
        return request;
    }

    /**
     * @Description: 登出请求context
     * @Param: []
     */
    public RequestContext<Void> getLogoutRequestContext() {
        // The resolver targets Void, so no result object is read from the response.
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(getLogoutRequest(), resolver, BaseRequest.HTTP_METHOD);
    }

    /**
     * @Description: 登出请求request
     * @Param: []
     */
    public HttpRequest getLogoutRequest() {
        // This is a logged-in base request with no parameters of its own; everything it sends
        // comes from getBaseLoginedRequest.
        return getBaseLoginedRequest("user/logout");
    }

    /**
     * @Description: 获取用户信息请求context
     * @Param: []
     */
    public RequestContext<UserInfoResult> getUserInfoRequestContext() {
        JsonResolver<UserInfoResult> resolver = new JsonResolver<>(UserInfoResult.class);
        return new RequestContext<>(getUserInfoRequest(), resolver, BaseRequest.HTTP_METHOD);
    }

    /**
     * @Description: 获取用户信息请求Request
     * @Param: []
     */
    public HttpRequest getUserInfoRequest() {
        return getBaseLoginedRequest("user/info/get");
    }

    /**
     * @Description: 修改密码请求context
     * @Param: [oldPassword, newPassword]
     */
    public RequestContext<Void> getModifyPasswordRequestContext(String oldPassword, String newPassword) {
        HttpRequest modifyPasswordRequest = getModifyPasswordRequest(oldPassword, newPassword);
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(modifyPasswordRequest, resolver, BaseRequest.HTTP_METHOD);
    }

    /**
     * @Description: 修改密码请求request
     * @Param: [oldPassword, newPassword]
     */
    public HttpRequest getModifyPasswordRequest(String oldPassword, String newPassword) {
        HttpRequest request = getBaseLoginedRequest("user/password/modify");
        // The old and new passwords are both encrypted with encodeAES128Ex under
        // mSDKContext.getDataKey(), so this request depends on that data key being set.
        request.addRequestParam("oldPassword", SecurityUtils.encodeAES128Ex(oldPassword, mSDKContext.getDataKey()));
        request.addRequestParam("newPassword", SecurityUtils.encodeAES128Ex(newPassword, mSDKContext.getDataKey()));
        // newIampwd is the double MD5 of the new password, encrypted with plain encodeAES128
        // rather than the Ex variant used for the two fields above.
        String md5NewPwd = EncodeAndDecodeUtils.getInstance().encodeMD5(newPassword);
        md5NewPwd = EncodeAndDecodeUtils.getInstance().encodeMD5(md5NewPwd);
        request.addRequestParam("newIampwd", SecurityUtils.encodeAES128(md5NewPwd, mSDKContext.getDataKey()));
        return request;
    }

    /**
     * @Description: 修改手机号请求context
     * @Param: [password, newMobile, verifyCode]
     */
    public RequestContext<Void> getModifyMobileRequestContext(String password, String newMobile, String verifyCode) {
        HttpRequest modifyMobileRequest = getModifyMobileRequest(password, newMobile, verifyCode);
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(modifyMobileRequest, resolver, BaseRequest.HTTP_METHOD);
    }

    /**
     * @Description: 修改手机号请求request
     * @Param: [password, newMobile, verifyCode]
     */
    public HttpRequest getModifyMobileRequest(String password, String newMobile, String verifyCode) {
        HttpRequest request = getBaseLoginedRequest("user/mobile/modify");
        // The current password is sent in the same two forms as in the modify-password request:
        // AES Ex of the plain text, and AES over its double MD5.
        request.addRequestParam("password", SecurityUtils.encodeAES128Ex(password, mSDKContext.getDataKey()));
        String md5Pwd = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        md5Pwd = EncodeAndDecodeUtils.getInstance().encodeMD5(md5Pwd);
        request.addRequestParam("iampwd", SecurityUtils.encodeAES128(md5Pwd, mSDKContext.getDataKey()));
        // The new number and its verification code go as plain values.
        request.addRequestParam("newMobile", newMobile);
        request.addRequestParam("verifyCode", verifyCode);
        return request;
    }

    /**
     * @Description: 校验并重置手机mobile校验请求context
     * @Param: [mobile, verifyCode]
     */
    public RequestContext<ResetMobileVerifyResult> getMobileVerifyRequestContext(String mobile, String verifyCode) {
        HttpRequest mobileVerifyRequest = getMobileVerifyRequest(mobile, verifyCode);
        JsonResolver<ResetMobileVerifyResult> resolver = new JsonResolver<>(ResetMobileVerifyResult.class);
        return new RequestContext<>(mobileVerifyRequest, resolver, BaseRequest.HTTP_METHOD);
    }

    /**
     * @Description: 校验并重置手机mobile校验请求Request
     * @Param: [mobile, verifyCode]
     */
    public HttpRequest getMobileVerifyRequest(String mobile, String verifyCode) {
        // Starts from the unauthenticated base and adds only mobile and verifyCode.
        HttpRequest request = getBaseUnLoginRequest("user/reset/mobile/verify");
        request.addRequestParam("mobile", mobile);
        request.addRequestParam("verifyCode", verifyCode);
        return request;
    }

    /**
     * @Description: 重置密码请求context
     * @Param: [mobile, resetId, newPassword]
     */
    public RequestContext<Void> getResetMobilePwdRequestContext(String mobile, String resetId, String newPassword) {
        HttpRequest request = getResetMobilePwdRequest(mobile, resetId, newPassword);
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(request, resolver, BaseRequest.HTTP_METHOD);
    }

    /**
     * @Description: 重置密码请求Request
     * @Param: [mobile, resetId, newPassword]
     */
    public HttpRequest getResetMobilePwdRequest(String mobile, String resetId, String newPassword) {
        HttpRequest request = getBaseUnLoginRequest("user/password/mobile/reset");
        request.addRequestParam("mobile", mobile);
        request.addRequestParam("resetId", resetId);
        // Unlike login, neither hash here uses loginId or mAppKey: password is plain SHA-256 and
        // iampwd is the bare double MD5 with no further encoding.
        request.addRequestParam("password", SecurityUtils.encodeSHA256(newPassword));
        String md5NewPwd = EncodeAndDecodeUtils.getInstance().encodeMD5(newPassword);
        md5NewPwd = EncodeAndDecodeUtils.getInstance().encodeMD5(md5NewPwd);
        request.addRequestParam("iampwd", md5NewPwd);
        return request;
    }

    /**
     * @Description: 修改昵称等请求context
     * @Param: [nickName, isMan, birth, address, mobile, signature]
     */
    public RequestContext<Void> getModifyUserInfoContext(String nickName, boolean isMan, String birth,
                                                         String address, String mobile, String signature) {
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(getModifyUserInfo(nickName, isMan, birth, address, mobile, signature),
                resolver, BaseRequest.HTTP_METHOD);
    }

    /**
     * @Description: 修改昵称等请求Request
     * @Param: [nickName, isMan, birth, address, mobile, signature]
     */
    public HttpRequest getModifyUserInfo(String nickName, boolean isMan, String birth,
                                         String address, String mobile, String signature) {
        HttpRequest request = getBaseLoginedRequest("user/info/modify");
        // Each optional field is added only when TextUtils.isEmpty is false. That check covers
        // both null and "", so passing either one leaves the field out of the request.
        if (!TextUtils.isEmpty(nickName)) {
            request.addRequestParam("nickname", nickName);
        }

        // sex is always sent: 1 when isMan is true and 2 otherwise, so every call carries one of
        // the two values.
        if (isMan) {
            request.addRequestParam("sex", "1");
        } else {
            request.addRequestParam("sex", "2");
        }

        if (!TextUtils.isEmpty(birth)) {
            // The birth argument is sent under the age key.
            request.addRequestParam("age", birth);
        }

        if (!TextUtils.isEmpty(address)) {
            request.addRequestParam("address", address);
        }

        if (!TextUtils.isEmpty(mobile)) {
            // The mobile argument is sent under the phone key.
            request.addRequestParam("phone", mobile);
        }

        if (!TextUtils.isEmpty(signature)) {
            request.addRequestParam("signature", signature);
        }
        return request;
    }

    /**
     * @Description: 手机号注册请求context
     * @Param: [mobile, token, loginAcct, password]
     */
    public RequestContext<Void> getMobileRegisterRequestContext(String mobile, String token,
                                                                String loginAcct, String password) {
        HttpRequest request = getMobileRegisterRequest(mobile, token, loginAcct, password);
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(request, resolver, BaseRequest.HTTP_METHOD);
    }

    /**
     * @Description: 手机号注册请求Request
     * @Param: [mobile, token, loginAcct, password]
     */
    public HttpRequest getMobileRegisterRequest(String mobile, String token, String loginAcct, String password) {
        HttpRequest request = getBaseUnLoginRequest("user/mobile/register");
        request.addRequestParam("mobile", mobile);
        // The token argument is sent as verifyCode, and loginAcct becomes nickname only when it is
        // not empty.
        request.addRequestParam("verifyCode", token);
        if (!TextUtils.isEmpty(loginAcct)) {
            request.addRequestParam("nickname", loginAcct);
        }
        // The password is hashed in the same unsalted SHA-256 and double-MD5 forms as the mobile
        // password reset.
        request.addRequestParam("password", SecurityUtils.encodeSHA256(password));
        String md5Pwd = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        md5Pwd = EncodeAndDecodeUtils.getInstance().encodeMD5(md5Pwd);
        request.addRequestParam("iampwd", md5Pwd);
        return request;
    }

    /**
     * @Description: 联合美居账号注册context
     * @Param: [mobileOrEmail, pwd, nickName, token]
     */
    public RequestContext<Void> getUserMobileRegisterMideaRequestContext(String mobileOrEmail, String pwd,
                                                                         String nickName, String token) {
        HttpRequest request = getUserMobileRegisterMideaRequest(mobileOrEmail, pwd, nickName, token);
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(request, resolver, BaseRequest.HTTP_METHOD);
    }

    /**
     * @Description: 联合美居账号注册Request
     * @Param: [mobileOrEmail, pwd, nickName, token]
     */
    public HttpRequest getUserMobileRegisterMideaRequest(String mobileOrEmail, String pwd, String nickName,
                                                         String token) {
        HttpRequest request = getBaseUnLoginRequest("midea/user/register");
        // The password and iampwd here use the same unsalted forms as the mobile registration.
        request.addRequestParam("password", SecurityUtils.encodeSHA256(pwd));
        String md5Pwd = EncodeAndDecodeUtils.getInstance().encodeMD5(pwd);
        md5Pwd = EncodeAndDecodeUtils.getInstance().encodeMD5(md5Pwd);
        request.addRequestParam("iampwd", md5Pwd);
        // nickname is added without the emptiness check that the mobile and email registrations
        // apply.
        request.addRequestParam("nickname", nickName);
        request.addRequestParam("token", token);
        // The same mobile-or-email split as the token login: one of the two keys is set, depending
        // on RegularUtils.checkMobileNumber.
        if (RegularUtils.checkMobileNumber(mobileOrEmail)) {
            request.addRequestParam("mobile", mobileOrEmail);
        } else {
            request.addRequestParam("email", mobileOrEmail);
        }
        return request;
    }

    /**
     * @Description: 用户邮箱注册context
     * @Param: [email, nickName, pwd]
     */
    public RequestContext<Void> getUserEmailRegisterRequestContext(String email, String nickName, String pwd) {
        HttpRequest request = getUserEmailRegisterRequest(email, nickName, pwd);
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(request, resolver, BaseRequest.HTTP_METHOD);
    }

    /**
     * @Description: 用户邮箱注册Request
     * @Param: [email, nickName, pwd]
     */
    public HttpRequest getUserEmailRegisterRequest(String email, String nickName, String pwd) {
        HttpRequest request = getBaseUnLoginRequest("user/email/register");
        request.addRequestParam("email", email);
        // nickname is optional here and is left out when it is null or empty.
        if (!TextUtils.isEmpty(nickName)) {
            request.addRequestParam("nickname", nickName);
        }

        // The password is hashed in the same unsalted forms as the other registrations.
        request.addRequestParam("password", SecurityUtils.encodeSHA256(pwd));
        String md5Pwd = EncodeAndDecodeUtils.getInstance().encodeMD5(pwd);
        md5Pwd = EncodeAndDecodeUtils.getInstance().encodeMD5(md5Pwd);
        request.addRequestParam("iampwd", md5Pwd);
        return request;
    }

    /**
     * @Description: 重置密码邮件请求context
     * @Param: [email]
     */
    public RequestContext<Void> getResetEmailPwdRequestContext(String email) {
        HttpRequest request = getResetEmailPwdRequest(email);
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(request, resolver, BaseRequest.HTTP_METHOD);
    }

    /**
     * @Description: 重置密码邮件请求Request
     * @Param: [email]
     */
    public HttpRequest getResetEmailPwdRequest(String email) {
        HttpRequest request = getBaseUnLoginRequest("user/password/email/reset");
        // The email address is sent under loginAccount, not under email.
        request.addRequestParam("loginAccount", email);
        return request;
    }

    /**
     * @Description: 密码手机验证码请求context
     * @Param: [mobile, type]
     */
    public RequestContext<Void> getVerifyCodeRequestContext(String mobile, String type) {
        HttpRequest request = getVerifyCodeRequest(mobile, type);
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(request, resolver, BaseRequest.HTTP_METHOD);
    }

    /**
     * @Description: 密码手机验证码请求Request
     * @Param: [mobile, type]
     */
    public HttpRequest getVerifyCodeRequest(String mobile, String type) {
        // Built from getBaseRequest rather than the logged-in or unauthenticated builders, so
        // appId is added here explicitly; type is forwarded unchanged.
        HttpRequest request = getBaseRequest("user/mobile/verify/get");
        request.addRequestParam("appId", mAppID);
        request.addRequestParam("mobile", mobile);
        request.addRequestParam("type", type);
        return request;
    }

    /**
     * @Description: 更新用户session
     * @Param: []
     */
    public RequestContext<Void> getUpdateSessionContext() {
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(getUpdateSession(), resolver, BaseRequest.HTTP_METHOD);
    }

    /**
     * @Description: 检查WiFi固件更新
     * @Param: [curVersion]
     */
    public RequestContext<CheckFirmwareResult> getCheckFirmwareContext(String curVersion) {
        // The firmware check builds its request through the private buildCheckFirmwareRequest and
        // parses the reply into CheckFirmwareResult.
        HttpRequest httpRequest = buildCheckFirmwareRequest(curVersion);
        JsonResolver<CheckFirmwareResult> jsonResolver =
                new JsonResolver<>(CheckFirmwareResult.class);
        return new RequestContext<>(httpRequest, jsonResolver, BaseRequest.HTTP_METHOD);
    }

    /**
     * @Description: 更新用户session
     * @Param: []
     */
    public HttpRequest getUpdateSession() {
        // This is a logged-in base request with no added parameters.
        return getBaseLoginedRequest("user/session/update");
    }

    /**
     * @Description: 更新用户PushToken信息
     * @Param: [pushToken]
     */
    public RequestContext<Void> getUpdatePushTokenContext(String pushToken) {
        JsonResolver<Void> resolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(getUpdatePushToken(pushToken), resolver, BaseRequest.HTTP_METHOD);
    }

    /**
     * @Description: 更新用户PushToken信息
     * @Param: [pushToken]
     */
    public HttpRequest getUpdatePushToken(String pushToken) {
        HttpRequest request = getBaseLoginedRequest("user/push/token/update");
        // Unlike the login builders, an empty token is not replaced with false here; it is sent as
        // given, together with the fixed PUSH_TYPE.
        request.addRequestParam("pushToken", pushToken);
        request.addRequestParam("pushType", PUSH_TYPE);
        return request;
    }

    /**
     * @Description: 账号检测
     * @Param: [account]
     */
    public RequestContext<UserInfoResult> getSearchUserAccountRequestContext(String account) {
        HttpRequest httpRequest = getSearchUserAccountRequest(account);
        JsonResolver<UserInfoResult> resolver = new JsonResolver<>(UserInfoResult.class);
        return new RequestContext<>(httpRequest, resolver, BaseRequest.HTTP_METHOD);
    }

    /**
     * @Description: 账号检测
     * @Param: [account]
     */
    public HttpRequest getSearchUserAccountRequest(String account) {
        // The searched account goes under loginAccount on the logged-in base, and the context
        // method parses the reply into UserInfoResult.
        HttpRequest request = getBaseLoginedRequest("user/account/search");
        request.addRequestParam("loginAccount", account);
        return request;
    }

    /**
     * @Description: 上传用户头像信息
     * @Param: [path]
     */
    public RequestContext<UserPicUploadResult> getUploadUserAvatarContext(String path) {
        JsonResolver<UserPicUploadResult> resolver = new JsonResolver<>(UserPicUploadResult.class);
        return new RequestContext<>(getUploadUserAvatar(path), resolver, BaseRequest.HTTP_METHOD);
    }

    /**
     * @Description: 上传用户头像信息
     * @Param: [path]
     */
    public HttpRequest getUploadUserAvatar(String path) {
        HttpRequest request = getBaseLoginedRequest("user/profile/pic/upload");
        // The path is wrapped in a File under the pic key; this method does not check that the
        // file exists or can be read.
        request.addRequestFileParam("pic", new File(path));
        return request;
    }

    /**
     * Sends the current WiFi firmware version as wifiVersion on the logged-in base. The method is
     * private and is called only from getCheckFirmwareContext.
     */
    private HttpRequest buildCheckFirmwareRequest(String curVersion) {
        HttpRequest request = getBaseLoginedRequest("appliance/wifi/update/check");
        request.addRequestParam("wifiVersion", curVersion);
        return request;
    }

}
