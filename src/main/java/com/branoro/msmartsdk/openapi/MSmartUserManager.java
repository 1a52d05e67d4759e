/*
 * Declares the account side of the SDK: SMS codes, several ways of logging in, registration,
 * password and mobile changes, profile edits, user search, push token and session refresh.
 * Asynchronous calls report through MSmartCallback or MSmartDataCallback, whose onError carries an
 * MSmartErrorMessage. getUserID and logout take no callback.
 */
package com.branoro.msmartsdk.openapi;

import android.os.Bundle;

import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

/**
 * The account API: log-in, registration, password, profile, push token.
 */
public interface MSmartUserManager {

    /**
     * Returns the id directly rather than through a callback.
     */
    String getUserID();

    void getVerifyCodeBySMS(String mobile, String source, MSmartCallback callback);

    /**
     * Unlike loginWithAccount, this login hands back a Bundle on success.
     */
    void loginSDKWithAccount(String accountName, String loginKey, String messageKey, Bundle deviceManagerInfo, MSmartDataCallback<Bundle> callback);

    void loginWithAccount(String accountName, String password, Bundle deviceManagerInfo, MSmartCallback callback);

    void loginWithSession(String userId, String sessionId, String applianceId, MSmartCallback callback);

    /**
     * The int type selects the third-party login kind; its values are not defined here.
     */
    void loginWithThirdUser(String openId, String accessToken, int type, Bundle deviceManagerInfo, MSmartDataCallback<Bundle> callback);

    void logout();

    void modifyPassword(String oldPassword, String newPassword, MSmartCallback callback);

    void modifyUserInfo(String nickName, boolean isMale, String address, String phone, String sign, String descri, MSmartCallback callback);

    void modifyUserMobile(String oldMobile, String newMobile, String verifyCode, MSmartCallback callback);

    void registerWithEmail(String email, String password, String nickName, MSmartCallback callback);

    void registerWithMobileNum(String mobile, String password, String verifyCode, String nickName, MSmartCallback callback);

    void resetPwdByEmail(String email, MSmartCallback callback);

    void resetPwdByPhone(String mobile, String verifyCode, String newPassword, MSmartCallback callback);

    void searchUserByAccount(String account, MSmartDataCallback<Bundle> callback);

    void updatePushToken(String pushToken, MSmartCallback callback);

    void updateUserSession(MSmartCallback callback);

    void uploadUserProfilePhoto(String filePath, MSmartDataCallback<Bundle> callback);

    /**
     * Takes a device id even though it sits on the account interface, and answers with a Bundle.
     */
    void checkOTAFirmware(String deviceId, MSmartDataCallback<Bundle> callback);
}
