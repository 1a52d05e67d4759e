/*
 * Wraps the SDK's user manager for account work: verification codes, login, logout, registration,
 * password change and reset, profile edits, user search, photo upload, push token and session
 * refresh. The constructor runs initialize, which fetches the user manager from the SDK singleton,
 * and every public operation forwards to it, so none may run before that lookup succeeds. Most
 * methods pass the caller's callback straight through. resetPwdByEmail, the one-argument
 * updatePushToken and logout report nothing back, while updateSession and the two-argument
 * updatePushToken turn SDK errors into the library's Error type. Nested event classes carry the
 * outcomes of several operations.
 */
package com.branoro.msmartsdk.b2blibs.slk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.b2blibs.common.Util;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

public class AccountSLKAdapter extends BaseSLKAdapter {

    public static final String TAG = "AccountSLKAdapter";

    /**
     * This is null until initialize runs. It is assigned from the SDK lookup through a cast, which
     * throws ClassCastException if the manager registered under that name is of another type.
     */
    public MSmartUserManager mSmartUserManager;

    /**
     * Calls initialize here so that mSmartUserManager is set before any method can use it.
     */
    public AccountSLKAdapter() {
        initialize();
    }

    /**
     * Builds the login extras: device model, OS release string and app version name. appVNum is
     * null when the package lookup fails, because getSoftWareVersion then returns null.
     */
    private Bundle createLoginExtraBundle(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneModel", Build.MODEL);
        bundle.putString("phoneSysVNum", Build.VERSION.RELEASE);
        bundle.putString("appVNum", getSoftWareVersion(context));
        return bundle;
    }

    /**
     * Looks up this app's own package info and returns its versionName. On NameNotFoundException
     * it logs the error and returns null instead of throwing.
     */
    private String getSoftWareVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String softWareVersion = null;
        try {
            softWareVersion = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e.toString());
        }
        return softWareVersion;
    }

    /**
     * 获取绑定账号验证码
     * @param phone 手机号码
     * @param callback 回调
     */
    public void getBindAccountVerifyCode(String phone, MSmartCallback callback) {
        // Makes the same SMS request as registration and password change, differing only by the
        // type string "3".
        mSmartUserManager.getVerifyCodeBySMS(phone, "3", callback);
    }

    /**
     * 获取修改密码验证码
     * @param phone 手机号码
     * @param callback 回调
     */
    public void getModifyPasswordVerifyCode(String phone, MSmartCallback callback) {
        // Uses type "2" and is otherwise identical to the other verification-code requests.
        mSmartUserManager.getVerifyCodeBySMS(phone, "2", callback);
    }

    /**
     * 获取注册验证码
     * @param phone 手机号码
     * @param callback 回调
     */
    public void getRegisterVerifyCode(String phone, MSmartCallback callback) {
        // Uses type "1" for registration codes.
        mSmartUserManager.getVerifyCodeBySMS(phone, "1", callback);
    }

    @Override
    public void initialize() {
        // Runs the base setup first, then fetches the manager registered as "user_manager" from
        // the SDK singleton.
        super.initialize();
        mSmartUserManager = (MSmartUserManager) MSmartSDK.getInstance().getSDKManager("user_manager");
    }

    /**
     * 使用帐号登录
     * @param account 帐号
     * @param password 密码
     * @param pushToken 推送token
     * @param context 上下文
     * @param callback 登录结果回调
     */
    public void loginWithAccount(String account, String password, String pushToken, Context context,
                                 MSmartCallback callback) {
        Bundle bundle = createLoginExtraBundle(context);
        // TextUtils.isEmpty is true for both null and "", so the pushToken key is added only for a
        // non-empty token and is otherwise absent from the bundle.
        if (!TextUtils.isEmpty(pushToken)) {
            bundle.putString("pushToken", pushToken);
        }
        mSmartUserManager.loginWithAccount(account, password, bundle, callback);
    }

    /**
     * 登出
     * @param isKickedOut 是否被踢下线
     */
    public void logout(boolean isKickedOut) {
        // isKickedOut only reaches this log line, and the SDK logout call is the same whether or
        // not the user was kicked out.
        LogUtils.d(TAG, String.format("logout: isKickedOut = %s", isKickedOut));
        mSmartUserManager.logout();
    }

    /**
     * 修改密码
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @param callback 结果回调
     */
    public void modifyPassword(String oldPassword, String newPassword, MSmartCallback callback) {
        mSmartUserManager.modifyPassword(oldPassword, newPassword, callback);
    }

    /**
     * 修改用户资料
     * @param nickname 昵称
     * @param male 性别
     * @param birthday 出生日期
     * @param location 位置
     * @param callback 回调结果
     */
    public void modifyUserInfo(String nickname, boolean male, String birthday, String location,
                               MSmartCallback callback) {
        // The two arguments after location are always passed as null, so callers cannot set them
        // through this method.
        mSmartUserManager.modifyUserInfo(nickname, male, birthday, location, null, null, callback);
    }

    @Override
    public void onSDKEventNotify(MSmartEvent msmartEvent) {
        // Only event code 24608 is acted on, and every other event falls through with no effect.
        // On a match the event text is logged and logout runs with isKickedOut true.
        if (msmartEvent.getEventCode() == 24608) {
            // 用户重复登录推送 ，踢出账号
            LogUtils.i(TAG, String.format("收到用户重复登录推送. event = %s", Util.convertMSmartEventToString(msmartEvent)));
            logout(true);
        }
    }

    /**
     * 使用邮箱注册
     * @param email 邮箱
     * @param password 密码
     * @param verifyCode 验证码
     * @param callback 回调结果
     */
    public void registerWithEmail(String email, String password, String verifyCode, MSmartCallback callback) {
        mSmartUserManager.registerWithEmail(email, password, verifyCode, callback);
    }

    /**
     * 使用手机号码注册
     * @param phone 手机号码
     * @param password 密码
     * @param verifyCode 验证码
     * @param countryCode 国家码
     * @param callback 回调结果
     */
    public void registerWithMobileNumber(String phone, String password, String verifyCode,
                                         String countryCode, MSmartCallback callback) {
        mSmartUserManager.registerWithMobileNum(phone, password, verifyCode, countryCode, callback);
    }

    /**
     * 通过邮箱重置密码
     * @param email 邮箱地址
     */
    public void resetPwdByEmail(String email) {
        // The outcome is only logged, so the caller gets no callback and cannot tell success from
        // failure.
        mSmartUserManager.resetPwdByEmail(email, new MSmartCallback() {
            @Override
            public void onComplete() {
                LogUtils.i(TAG, "reset password success");
            }

            @Override
            public void onError(MSmartErrorMessage msmartErrorMessage) {

                LogUtils.e(TAG, String.format("reset password failed! error = %s", msmartErrorMessage.toString()));
            }
        });
    }

    /**
     * 通过手机号码重置密码
     * @param phone 手机号码
     * @param phoneCode 验证码
     * @param password 密码
     * @param callback 结果回调
     */

    public void resetPwdByPhone(String phone, String phoneCode, String password, MSmartCallback callback) {
        mSmartUserManager.resetPwdByPhone(phone, phoneCode, password, callback);
    }

    /**
     * 通过帐号搜索用户
     * @param account 帐号
     * @param callback 结果回调
     */
    public void searchUserByAccount(String account, MSmartDataCallback<Bundle> callback) {
        mSmartUserManager.searchUserByAccount(account, callback);
    }

    /**
     * 更新推送token
     * @param pushToken 推送token
     */
    public void updatePushToken(String pushToken) {
        // Success and failure go to the log only. Use the two-argument overload to learn the
        // result.
        mSmartUserManager.updatePushToken(pushToken, new MSmartCallback() {
            @Override
            public void onComplete() {
                LogUtils.i(TAG, " update push token success ");
            }

            @Override
            public void onError(MSmartErrorMessage msmartErrorMessage) {
                LogUtils.e(TAG, String.format("update push token failed! error = %s", msmartErrorMessage.toString()));
            }
        });
    }

    /**
     * 更新session
     *
     * @param callBack 结果回调
     */
    public void updateSession(final AccountVM.OnAccountCallBack callBack) {
        // callBack must be non-null, since both branches call it without a check. On success it is
        // told before the log line; on error, the SDK's code, sub-code and message become a
        // library Error.
        mSmartUserManager.updateUserSession(new MSmartCallback() {
            @Override
            public void onComplete() {
                callBack.onComplete();
                LogUtils.i(TAG, "update session success!");
            }

            @Override
            public void onError(MSmartErrorMessage error) {
                callBack.onError(new com.branoro.msmartsdk.b2blibs.common.Error(error.getErrorCode(), error.getSubErrorCode(), error.getErrorMessage()));
                LogUtils.e(TAG, "update session failed! error = " + error.toString());
            }
        });
    }

    /**
     * 上传用户头像到服务器
     * @param picPath 用户图片地址
     * @param callback 结果回调
     */
    public void uploadUserProfilePhoto(String picPath, MSmartDataCallback<Bundle> callback) {
        mSmartUserManager.uploadUserProfilePhoto(picPath, callback);
    }

    /**
     * Makes the same SDK call as the one-argument form, but logs first and then tells callBack. An
     * SDK error is converted into a library Error with its code, sub-code and message. callBack
     * must be non-null.
     */
    public void updatePushToken(String pushToken, final AccountVM.OnAccountCallBack callBack) {
        mSmartUserManager.updatePushToken(pushToken, new MSmartCallback() {
            @Override
            public void onComplete() {
                LogUtils.i(TAG, " update push token success ");
                callBack.onComplete();
            }

            @Override
            public void onError(MSmartErrorMessage msmartErrorMessage) {
                LogUtils.e(TAG, String.format("update push token failed! error = %s", msmartErrorMessage.toString()));
                callBack.onError(new com.branoro.msmartsdk.b2blibs.common.Error(msmartErrorMessage.getErrorCode(), msmartErrorMessage.getSubErrorCode(), msmartErrorMessage.getErrorMessage()));
            }
        });
    }

    /**
     * 修改用户资料回调
     */
    public static class ModifyUserInfoEvent extends BaseAsyncCallBackEvent {

        /**
         * Failure form: isSuccess is false and eventCode is 0.
         */
        public ModifyUserInfoEvent(int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }

        public ModifyUserInfoEvent() {
            super(0L);
        }
    }

    /**
     * Result of a profile photo change. picUrl is set only by the Bundle constructor and stays
     * null in the error form.
     */
    public static class ModifyUserProfileEvent extends BaseAsyncCallBackEvent {

        public String picUrl;

        public ModifyUserProfileEvent(int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }

        public String getPicUrl() {
            return picUrl;
        }

        /**
         * Success form. picUrl comes from the bundle's "profilePicUrl" key and is null when that
         * key is absent; the bundle itself must be non-null.
         */
        public ModifyUserProfileEvent(Bundle bundle) {
            super(0L);
            this.picUrl = bundle.getString("profilePicUrl");
        }

        @Override
        public String toString() {
            return "ModifyUserPicEvent{" +
                    " picUrl='" + picUrl + '\'' +
                    " |  this=" + super.toString() +
                    '}';
        }
    }

    /**
     * 登出事件回调
     */
    public static class NotifyLogoutEvent {

        /**
         * Unlike the other events here, this class does not extend BaseAsyncCallBackEvent, so it
         * carries only the kicked-out flag.
         */
        public boolean isKickedOut;

        public NotifyLogoutEvent(boolean isKickedOut) {
            this.isKickedOut = isKickedOut;
        }

        public boolean isKickedOut() {
            return isKickedOut;
        }

        @Override
        public String toString() {
            return "NotifyLogoutEvent{" +
                    " isKickedOut=" + isKickedOut +
                    " |  this=" + super.toString() +
                    '}';
        }
    }

    /**
     * 修改用户密码回调
     */
    public static class ModifyPasswordEvent extends BaseAsyncCallBackEvent {

        /**
         * Set only by the success constructor; the error form leaves it null.
         */
        public String newPassword;

        public ModifyPasswordEvent(int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }

        public String getNewPassword() {
            return newPassword;
        }

        public ModifyPasswordEvent(String newPassword) {
            super(0L);
            this.newPassword = newPassword;
        }

        @Override
        public String toString() {
            return "ModifyPasswordEvent{" +
                    " newPassword='" + newPassword + '\'' +
                    " |  this=" + super.toString() +
                    '}';
        }
    }

    /**
     * 重置密码回调
     */
    public static class ResetPasswordEvent extends BaseAsyncCallBackEvent {

        /**
         * Error form; the no-argument constructor below marks success. Both use eventCode 0.
         */
        public ResetPasswordEvent(int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }

        public ResetPasswordEvent() {
            super(0L);
        }
    }
}
