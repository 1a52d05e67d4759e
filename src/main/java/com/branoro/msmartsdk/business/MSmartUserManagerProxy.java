/*
 * Guards the user-account API before handing each call to a MSmartUserManagerImpl delegate. It
 * rejects bad arguments by throwing IllegalArgumentException. For account operations that need a
 * session, it first asks SDKContext whether a user is logged in. It then runs the delegate call on
 * the Android main thread. A caller already on the main thread reaches the delegate synchronously;
 * any other caller has the call posted to a main-Looper Handler, so it runs later and the proxy
 * method returns at once. That Handler is the only shared state, used both for forwarding calls
 * and for reporting the not-logged-in error.
 */
package com.branoro.msmartsdk.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.RegularUtils;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.business.impl.MSmartUserManagerImpl;
import com.branoro.msmartsdk.openapi.MSmartUserManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.io.File;

public class MSmartUserManagerProxy implements MSmartUserManager {
    /**
     * Bound to the main Looper when the proxy is built, so every posted Runnable runs on the UI
     * thread no matter which thread created the proxy or made the call.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each proxy creates its own implementation instance. getUserID is the only method that
     * reaches it with no argument check and no thread switch.
     */
    public final MSmartUserManager delegate = new MSmartUserManagerImpl();

    /**
     * Returns the login flag read from SDKContext and, when it is false, reports error 5889 to the
     * callback. Callers must return on false, because the error has already been delivered. A null
     * callback simply gets no report; checkOTAFirmware is the one caller that does not reject a
     * null callback beforehand.
     */
    private boolean checkLoggedIn(final MSmartErrorCallback callback) {
        boolean isLoggedIn = SDKContext.getInstance().isLogined();

        if (!isLoggedIn) {
            if (callback != null) {
                // In both branches onError runs on the main thread. In the posted branch it runs
                // after this method has already returned false, so the caller's return happens
                // before the error arrives.
                if (Utils.isMainThread()) {
                    callback.onError(new MSmartErrorMessage(5889, "User not login, please login first!", null));
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new MSmartErrorMessage(5889, "User not login, please login first!", null));
                        }
                    });
                }
            }
        }

        return isLoggedIn;
    }

    @Override
    public void loginSDKWithAccount(final String accountName, final String loginKey, final String messageKey, final Bundle deviceManagerInfo, final MSmartDataCallback<Bundle> callback) {
        // accountName, messageKey and callback are required, while loginKey and deviceManagerInfo
        // may be empty or null. A failed check throws at once on the caller's thread instead of
        // going through the callback.
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(messageKey) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // When the call is posted, the delegate runs after this method returns, and any exception
        // it throws surfaces on the main thread rather than in the caller.
        if (Utils.isMainThread()) {
            delegate.loginSDKWithAccount(accountName, loginKey, messageKey, deviceManagerInfo, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.loginSDKWithAccount(accountName, loginKey, messageKey, deviceManagerInfo, callback);
                }
            });
        }
    }
    
    @Override
    public void loginWithThirdUser(final String openId, final String accessToken, final int type, final Bundle deviceManagerInfo, final MSmartDataCallback<Bundle> callback) {
        // type and deviceManagerInfo are passed through unchecked; only openId, accessToken and
        // callback are validated.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (Utils.isMainThread()) {
            delegate.loginWithThirdUser(openId, accessToken, type, deviceManagerInfo, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.loginWithThirdUser(openId, accessToken, type, deviceManagerInfo, callback);
                }
            });
        }
    }

    @Override
    public void getVerifyCodeBySMS(final String mobile, final String source, final MSmartCallback callback) {
        // The mobile number must pass RegularUtils.checkMobileNumber rather than a plain emptiness
        // test, and the exception text carries the rejected mobile and source values.
        if (!RegularUtils.checkMobileNumber(mobile) || TextUtils.isEmpty(source) || callback == null) {
            throw new IllegalArgumentException("Illegal params:" + mobile + " type:" + source);
        }

        if (Utils.isMainThread()) {
            delegate.getVerifyCodeBySMS(mobile, source, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.getVerifyCodeBySMS(mobile, source, callback);
                }
            });
        }
    }

    /**
     * Read straight from the delegate on the calling thread, with no login check.
     */
    @Override
    public String getUserID() {
        return delegate.getUserID();
    }

    @Override
    public void loginWithAccount(final String accountName, final String password, final Bundle deviceManagerInfo, final MSmartCallback callback) {
        // deviceManagerInfo is optional. This is a login path, so no session check precedes
        // forwarding.
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(password) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (Utils.isMainThread()) {
            delegate.loginWithAccount(accountName, password, deviceManagerInfo, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.loginWithAccount(accountName, password, deviceManagerInfo, callback);
                }
            });
        }
    }

    @Override
    public void loginWithSession(final String userId, final String sessionId, final String applianceId, final MSmartCallback callback) {
        // All three identifiers must be non-empty. Like the other login methods, it skips
        // checkLoggedIn because it establishes the session rather than using one.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(applianceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (Utils.isMainThread()) {
            delegate.loginWithSession(userId, sessionId, applianceId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.loginWithSession(userId, sessionId, applianceId, callback);
                }
            });
        }
    }

    /**
     * Takes no callback, so the caller hears of no outcome. Off the main thread the logout only
     * happens after this method has returned.
     */
    @Override
    public void logout() {
        if (Utils.isMainThread()) {
            delegate.logout();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.logout();
                }
            });
        }
    }

    @Override
    public void modifyPassword(final String oldPassword, final String newPassword, final MSmartCallback callback) {
        // Arguments are validated before the session check, so bad input throws even when no user
        // is logged in.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // A false result means error 5889 has already been reported, so the method only needs to
        // stop.
        if (!checkLoggedIn(callback)) {
            return;
        }

        if (Utils.isMainThread()) {
            delegate.modifyPassword(oldPassword, newPassword, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.modifyPassword(oldPassword, newPassword, callback);
                }
            });
        }
    }

    @Override
    public void modifyUserInfo(final String nickName, final boolean isMale, final String address,
                               final String phone, final String sign, final String descri, final MSmartCallback callback) {
        // Only the callback is required. Every profile field may be null or empty and is forwarded
        // unchanged.
        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (Utils.isMainThread()) {
            delegate.modifyUserInfo(nickName, isMale, address, phone, sign, descri, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.modifyUserInfo(nickName, isMale, address, phone, sign, descri, callback);
                }
            });
        }
    }

    @Override
    public void modifyUserMobile(final String oldMobile, final String newMobile, final String verifyCode, final MSmartCallback callback) {
        // All three values are checked only for emptiness; the mobile format is not validated
        // here.
        if (TextUtils.isEmpty(oldMobile) || TextUtils.isEmpty(newMobile) || TextUtils.isEmpty(verifyCode) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (Utils.isMainThread()) {
            delegate.modifyUserMobile(oldMobile, newMobile, verifyCode, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.modifyUserMobile(oldMobile, newMobile, verifyCode, callback);
                }
            });
        }
    }

    @Override
    public void registerWithEmail(final String email, final String password, final String nickName, final MSmartCallback callback) {
        // nickName is optional. Registration needs no existing session, so there is no login
        // check.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (Utils.isMainThread()) {
            delegate.registerWithEmail(email, password, nickName, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.registerWithEmail(email, password, nickName, callback);
                }
            });
        }
    }

    @Override
    public void registerWithMobileNum(final String mobile, final String password, final String verifyCode, final String nickName, final MSmartCallback callback) {
        // nickName is optional. Unlike getVerifyCodeBySMS, the mobile is only tested for
        // emptiness.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password) || TextUtils.isEmpty(verifyCode) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (Utils.isMainThread()) {
            delegate.registerWithMobileNum(mobile, password, verifyCode, nickName, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.registerWithMobileNum(mobile, password, verifyCode, nickName, callback);
                }
            });
        }
    }

    @Override
    public void resetPwdByEmail(final String email, final MSmartCallback callback) {
        // Password reset runs without a session, so only the email and callback are checked.
        if (TextUtils.isEmpty(email) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (Utils.isMainThread()) {
            delegate.resetPwdByEmail(email, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.resetPwdByEmail(email, callback);
                }
            });
        }
    }

    @Override
    public void resetPwdByPhone(final String mobile, final String verifyCode, final String newPassword, final MSmartCallback callback) {
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(verifyCode) || TextUtils.isEmpty(newPassword) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (Utils.isMainThread()) {
            delegate.resetPwdByPhone(mobile, verifyCode, newPassword, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.resetPwdByPhone(mobile, verifyCode, newPassword, callback);
                }
            });
        }
    }

    @Override
    public void searchUserByAccount(final String account, final MSmartDataCallback<Bundle> callback) {
        // Searching requires a logged-in user; the account string is passed on as given.
        if (TextUtils.isEmpty(account) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (Utils.isMainThread()) {
            delegate.searchUserByAccount(account, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.searchUserByAccount(account, callback);
                }
            });
        }
    }

    @Override
    public void updatePushToken(final String pushToken, final MSmartCallback callback) {
        if (TextUtils.isEmpty(pushToken) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (Utils.isMainThread()) {
            delegate.updatePushToken(pushToken, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.updatePushToken(pushToken, callback);
                }
            });
        }
    }

    @Override
    public void updateUserSession(final MSmartCallback callback) {
        // The callback is the only argument, so the single precondition here is the session check.
        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (Utils.isMainThread()) {
            delegate.updateUserSession(callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.updateUserSession(callback);
                }
            });
        }
    }

    @Override
    public void uploadUserProfilePhoto(final String filePath, final MSmartDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(filePath) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        // Login is checked before the file, so a logged-out caller gets error 5889 through the
        // callback even when the path is missing. The file checks that follow run on the caller's
        // thread before any posting.
        File file = new File(filePath);

        // A missing file throws rather than calling back.
        if (!file.exists()) {
            throw new IllegalArgumentException("File not exists!");
        }

        long length = file.length();
        // The limit is 200 * 1024 = 204800 bytes. A file of exactly 204800 bytes passes, while one
        // of 204801 bytes throws.
        if (length > 200 * 1024) {
            throw new IllegalArgumentException("Image size exceeds the maximum!");
        }

        if (Utils.isMainThread()) {
            delegate.uploadUserProfilePhoto(filePath, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.uploadUserProfilePhoto(filePath, callback);
                }
            });
        }
    }

    @Override
    public void checkOTAFirmware(final String deviceId, final MSmartDataCallback<Bundle> callback) {
        // Only deviceId is validated before the login check.
        if (TextUtils.isEmpty(deviceId)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (Utils.isMainThread()) {
            delegate.checkOTAFirmware(deviceId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.checkOTAFirmware(deviceId, callback);
                }
            });
        }
    }
}
