/*
 * Keeps the app-wide login state and the stored credentials, and forwards account operations
 * (login, registration, verification codes, password and profile changes, push token, session) to
 * an AccountSLKAdapter. The single eager instance registers an SDK event listener when
 * constructed. That listener, not the login call, sets LOGGED_IN and persists the account with an
 * encoded password. It also reacts to logout and password-change events. Logout events passed to
 * onEvent reset the state, may wipe stored data, and fan out to listeners kept in SparseArrays
 * keyed by hashCode.
 */
package com.branoro.msmartsdk.b2blibs.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.SharedPreferencesUtils;
import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.slk.AccountSLKAdapter;
import com.branoro.msmartsdk.b2blibs.slk.NotifyPushTokenEvent;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.h5.AES128Coder;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;
import com.branoro.msmartsdk.openapi.event.MSmartEventListener;
import com.branoro.msmartsdk.sndecode.MD5Encoder;

import java.io.File;
import java.util.UUID;

/**
 * 账户登录管理类。
 */
public class AccountVM {

    /**
     * 30 * 60 * 1000 evaluates to 1,800,000, which is 30 minutes when read as milliseconds.
     */
    public static final int DEFAULT_UPDATE_SESSION_INTERVAL = 30 * 60 * 1000;

    public static final String TAG = "AccountVM";

    /**
     * These keys are used through SharedPreferencesUtils. The value under KEY_LOGIN_PASSWORD is
     * written only in encoded form or cleared to an empty string.
     */
    public static final String KEY_SP_NAME = "login_info";
    public static final String KEY_LOGIN_ACCOUNT = "login_account";
    public static final String KEY_LOGIN_PASSWORD = "login_password";
    public static final String KEY_APP_CARRY_ACCOUNT = "app_carry_account";

    /**
     * Created when the class loads, so the constructor's call to MSmartSDK.getInstance() runs at
     * that moment too.
     */
    public static AccountVM sInstance = new AccountVM();

    public AccountSLKAdapter mAccountSLKAdapter;

    public Context mApplicationContext;

    public long mLastUpdateSessionTime;

    /**
     * Marked volatile so that a state written from the SDK event callback is visible to reads on
     * other threads.
     */
    public volatile LoginStatus mLoginStatus = LoginStatus.LOGGED_OUT;

    public volatile boolean isUpdatingLoginAccount;

    public volatile OnGetVerifyCodeCallBack mOnGetVerifyCodeCallBack;

    /**
     * Listeners are keyed by their hashCode. A second listener with an equal hash is never stored,
     * and removing either one removes whichever is stored.
     */
    public volatile SparseArray<OnLoginListener> mOnLoginListenerArray = new SparseArray<>();

    public volatile SparseArray<OnLogoutListener> mOnLogOutListenerArray = new SparseArray<>();

    public AccountVM() {
        // Each AccountVM constructed registers its own listener, and this class has no step that
        // unregisters it.
        MSmartSDK.getInstance().registerSDKEvent(new MSmartEventListener() {
            @Override
            public void onSDKEventNotify(MSmartEvent event) {
                // For code 4097, the account and encoded password from the event extras are saved
                // first, and only then is the state set to LOGGED_IN. Without extras nothing
                // changes, so isLogin stays false.
                if (event.getEventCode() == 4097) {
                    // 登录成功，保存登录账号信息
                    LogUtils.i("onSDKEventNotify() login success ");
                    Bundle bundle = event.getExtraData();
                    if (bundle != null) {
                        String account = bundle.getString("account");
                        String password = bundle.getString("password");
                        AccountVM.this.saveLoginInfo(account, password);
                        AccountVM.this.setLoginStatus(LoginStatus.LOGGED_IN);
                    }
                }
                else if (event.getEventCode() == 4098) {
                    // Sets LOGGED_OUT without touching stored credentials or calling logout
                    // listeners. That work is done in onEvent(NotifyLogoutEvent) and in logout().
                    AccountVM.this.setLoginStatus(LoginStatus.LOGGED_OUT);
                }
                else if (event.getEventCode() == 4107) {
                    // 密码已修改，更新本地保存的登录密码
                    Bundle bundle = event.getExtraData();
                    if (bundle != null) {
                        String newPassword = bundle.getString("newPassword");
                        AccountVM.this.updateLoginPassword(newPassword);
                    }
                }
            }
        });

    }

    /**
     * Empties the password and the last user id but keeps KEY_LOGIN_ACCOUNT, so getLoginAccout
     * still returns the previous account afterwards.
     */
    private void cleanLoginInfo() {
        LogUtils.d(TAG, "clean login info");
        SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), KEY_LOGIN_PASSWORD, "");
        SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), "last_login_user_id", "");
    }

    public static AccountVM getInstance() {
        return sInstance;
    }

    private String getSavedAccount() {
        return (String) SharedPreferencesUtils.getParam(SDKContext.getInstance().getContext(), KEY_LOGIN_ACCOUNT, "");
    }

    private String getSavedPassword() {
        String str = (String) SharedPreferencesUtils.getParam(SDKContext.getInstance().getContext(), KEY_LOGIN_PASSWORD, "");
        // The key is the app key's MD5 in lowercase, cut to its first 16 characters. saveLoginInfo
        // and updateLoginPassword build it the same way, and all three must stay identical or
        // stored passwords stop decoding.
        return AES128Coder.decode(str, MD5Encoder.encode32(SDKContext.getInstance().getAppKey()).toLowerCase().substring(0, 16));
    }

    private String getUUID() {
        // The UUID is kept in its own "uuid" preferences file, apart from the login keys, so
        // cleanLoginInfo does not reset it. It needs mApplicationContext, so initialize must have
        // run first.
        SharedPreferences sp = mApplicationContext.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", "");
        LogUtils.d("getUUID :" + uuid);
        //判断是否已存在，如果存在要用之前的uuid
        if (TextUtils.isEmpty(uuid)) {
            // Generated once and persisted with apply, so each later login reuses the same
            // identifier.
            uuid = UUID.randomUUID().toString();//不存在则生成一个新的UUID码并保存
            LogUtils.d("getUUID randomUUID:" + uuid);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("uuid", uuid);
            editor.apply();
        }
        return uuid;
    }

    private void notifyLogging() {
        // Each notify method walks its SparseArray by index with valueAt and calls every
        // registered listener in ascending hashCode order.
        int size = mOnLoginListenerArray.size();
        for (int i = 0; i < size; i++) {
            mOnLoginListenerArray.valueAt(i).onLogging();
        }
    }

    private void notifyLoginFailed(Error error) {
        int size = mOnLoginListenerArray.size();
        for (int i = 0; i < size; i++) {
            mOnLoginListenerArray.valueAt(i).onError(error);
        }
    }

    private void notifyLoginSuccess() {
        int size = mOnLoginListenerArray.size();
        for (int i = 0; i < size; i++) {
            mOnLoginListenerArray.valueAt(i).onLogin();
        }
    }

    private void notifyLogout(boolean kickedOut) {
        int size = mOnLogOutListenerArray.size();
        for (int i = 0; i < size; i++) {
            mOnLogOutListenerArray.valueAt(i).onLogout(kickedOut);
        }
    }

    private void saveLoginInfo(String account, String password) {
        SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), KEY_LOGIN_ACCOUNT, account);
        String encodePwd = AES128Coder.encode(password, MD5Encoder.encode32(SDKContext.getInstance().getAppKey()).toLowerCase().substring(0, 16));
        SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), KEY_LOGIN_PASSWORD, encodePwd);
    }

    private void setLoginStatus(LoginStatus loginStatus) {
        mLoginStatus = loginStatus;
    }

    private void updateLoginPassword(String password) {
        String encodePwd = AES128Coder.encode(password, MD5Encoder.encode32(SDKContext.getInstance().getAppKey()).toLowerCase().substring(0, 16));
        SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), KEY_LOGIN_PASSWORD, encodePwd);
    }

    /**
     * 添加登录监听器
     *
     * @param onLoginListener 待添加的登录监听器
     */
    public void addOnLoginListener(OnLoginListener onLoginListener) {
        LogUtils.d(TAG, String.format("add listener: %s", onLoginListener));
        // Null listeners are ignored. Adding the same instance twice does nothing, because its
        // hashCode slot is already filled.
        if (onLoginListener != null && mOnLoginListenerArray.get(onLoginListener.hashCode()) == null) {
            mOnLoginListenerArray.put(onLoginListener.hashCode(), onLoginListener);
        }
    }

    /**
     * 添加登出监听器
     *
     * @param onLogoutListener 待添加的登出监听器
     */
    public void addOnLogoutListener(OnLogoutListener onLogoutListener) {
        LogUtils.d(TAG, String.format("add listener: %s", onLogoutListener));
        if (onLogoutListener != null && mOnLogOutListenerArray.get(onLogoutListener.hashCode()) == null) {
            mOnLogOutListenerArray.put(onLogoutListener.hashCode(), onLogoutListener);
        }
    }

    /**
     * 自动登录
     */
    public void autoLogin(final MSmartCallback listener) {
        // Both credentials come from preferences. The call goes through login(account, password,
        // listener), so an already LOGGED_IN state simply completes. The else branch reports code
        // -1, so listener must be non-null.
        final String account = getSavedAccount();
        final String password = getSavedPassword();
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            login(account, password, listener);
        } else {
            listener.onError(new MSmartErrorMessage(-1, "自动登录失败，请先输入用户名密码登录", null));
        }
    }

    /**
     * 获取APP携带的账号信息
     */
    public String getAppCarryAccount() {
        return (String)SharedPreferencesUtils.getParam(SDKContext.getInstance().getContext(),
                KEY_APP_CARRY_ACCOUNT, "");
    }

    /**
     * 获取最后登录的用户id
     *
     * @return 用户id
     */
    public String getLastLoginUserId(){
        return (String) SharedPreferencesUtils.getParam(SDKContext.getInstance().getContext(), "last_login_user_id", "");
    }


    /**
     * 获取登录账号 手机号或邮箱
     */
    public String getLoginAccout() {
        return getSavedAccount();
    }

    /**
     * 获取修改密码的验证码
     *
     * @param mobileNumber 手机号
     * @param listener     通知回调
     */
    public void getModifyPasswordVerifyCode(String mobileNumber, final MSmartCallback listener) {
        mAccountSLKAdapter.getModifyPasswordVerifyCode(mobileNumber, listener);
    }

    /**
     * 获取注册验证码
     *
     * @param mobileNumber 手机号
     * @param callback     结果回调
     */
    public void getRegisterVerifyCode(String mobileNumber, final MSmartCallback callback) {
        LogUtils.d(TAG, String.format("start get verifyCode for register number = %s | callback = %s", mobileNumber, callback));
        mAccountSLKAdapter.getRegisterVerifyCode(mobileNumber, callback);
    }

    /**
     * 获取当前登录的userId，未登录时返回最后登录的用户id
     */
    public String getUserId() {
        // Before login completes, or after logout, this falls back to the stored last user id,
        // which is "" if none was ever saved.
        return AccountVM.getInstance().isLogin() ? SDKContext.getInstance().getUserID() : getLastLoginUserId();
    }

    /**
     * 初始化账户适配器并保存应用上下文
     * 注意了，这里的调用并不是SDK初始化
     *
     */
    public void initialize(Context applicationContext) {
        // Each call replaces any earlier adapter. Every forwarding method below, and getUUID,
        // depends on these two fields being set.
        mAccountSLKAdapter = new AccountSLKAdapter();

        mApplicationContext = applicationContext;

    }

    /**
     * 正在登录
     */
    public boolean isLogging() {
        return mLoginStatus == LoginStatus.LOGGING;
    }

    /**
     * 已登录
     *
     * @return true: 是 false: 否
     */
    public boolean isLogin() {
        return mLoginStatus == LoginStatus.LOGGED_IN;
    }

    /**
     * 未登录
     */
    public boolean isLogout() {
        return mLoginStatus == LoginStatus.LOGGED_OUT;
    }

    /**
     * 登录。若已登录，则直接回调完成
     *
     * @param account  账号
     * @param password 密码
     * @param listener 结果回调
     */
    public void login(String account, String password, MSmartCallback listener) {
        // Only LOGGED_IN short-circuits, giving the listener onComplete without sending any
        // request. LOGGED_OUT and LOGGING both start a new adapter login using the stored UUID.
        if (mLoginStatus == LoginStatus.LOGGED_IN) {
            LogUtils.e(TAG, "still logging,could not call login()");
            listener.onComplete();
        } else {
            mAccountSLKAdapter.loginWithAccount(account, password, getUUID(), mApplicationContext, listener);
            LogUtils.d(TAG,String.format("start login account = %s" ,account));
        }
    }

    /**
     * 登出
     */
    public void logout() {
        // The state is cleared before the adapter call, so isLogin is already false while the
        // adapter logs out. The stored password and last user id are wiped afterwards.
        mLoginStatus = LoginStatus.LOGGED_OUT;
        mAccountSLKAdapter.logout(false);
        cleanLoginInfo();
    }

    /**
     * 不清除用户信息且登出
     */
    public void logoutDoNotClearUserInfo() {
        // Leaves mLoginStatus and all stored credentials unchanged here. The state changes later
        // only through the SDK event handler or onEvent.
        mAccountSLKAdapter.logout(false);
    }

    /**
     * 修改密码
     *
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @param callback    结果回调
     */
    public void modifyPassword(String oldPassword, String newPassword, MSmartCallback callback) {
        LogUtils.d(TAG, String.format("modify password : callback = %s", callback));
        mAccountSLKAdapter.modifyPassword(oldPassword, newPassword, callback);
    }

    /**
     * 修改用户信息
     *
     * @param nickName      昵称
     * @param gender        性别
     * @param mobileNumber  手机号
     * @param autographInfo 签名
     * @param callback      结果回调
     */
    public void modifyUserInfo(String nickName, boolean gender, String mobileNumber, String autographInfo, MSmartCallback callback) {
        mAccountSLKAdapter.modifyUserInfo(nickName, gender, mobileNumber, autographInfo, callback);
    }

    /**
     * 修改用户头像
     *
     * @param photoPath 头像路径
     * @param callback  结果回调
     */
    public void modifyUserProfilePhoto(String photoPath, MSmartDataCallback<Bundle> callback) {
        LogUtils.d(TAG, String.format("modify user profile : picPath = %s", photoPath));
        // File.length returns 0 for a path that does not exist. The value is only logged, and the
        // adapter still receives the path.
        LogUtils.d("modifyUserProfilePhoto" + new File(photoPath).length());
        mAccountSLKAdapter.uploadUserProfilePhoto(photoPath, callback);
    }

    /**
     * 收到推送token，已登录时更新到服务端
     */
    public void onEvent(NotifyPushTokenEvent notifyPushTokenEvent) {
        LogUtils.d(TAG, String.format("get push token : %s", notifyPushTokenEvent.getToken()));
        // A token that arrives while not LOGGED_IN is only logged and not kept, so nothing is sent
        // for it after a later login.
        if (isLogin()) {
            mAccountSLKAdapter.updatePushToken(notifyPushTokenEvent.getToken());
        } else {
            LogUtils.w(TAG, "not logged in,no need to update push token!");
        }
    }

    /**
     * 记录登录账号
     * @param account 账号
     */
    public void recordAccount(String account) {
        SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), KEY_LOGIN_ACCOUNT, account);
    }


    /**
     * 记录APP携带的账号
     * @param account 账号
     */
    public void recordAppCarryAccount(String account) {
        SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(),
                KEY_APP_CARRY_ACCOUNT, account);
    }

    /**
     * 使用邮箱注册账号
     *
     * @param email       邮箱
     * @param password    密码
     * @param nickName    昵称
     * @param accountCallBack 结果回调
     */
    public void registerWithEmail(String email, String password, String nickName, final MSmartCallback accountCallBack) {
        LogUtils.d(TAG, String.format("start register with email = %s | nickname = %s | callback = %s", email, nickName, accountCallBack));
        mAccountSLKAdapter.registerWithEmail(email, password, nickName, accountCallBack);
    }

    /**
     * 使用手机注册账号
     *
     * @param mobileNumber 手机号
     * @param password     密码
     * @param verifyCode   验证码
     * @param nickName     昵称
     * @param accountCallBack  结果回调
     */
    public void registerWithMobileNumber(String mobileNumber, String password, String verifyCode, String nickName, final MSmartCallback accountCallBack) {
        LogUtils.d(TAG, String.format("start register with mobile = %s | verifyCode = %s | nickname = %s | callback = %s", mobileNumber, verifyCode, nickName, accountCallBack));
        mAccountSLKAdapter.registerWithMobileNumber(mobileNumber, password, verifyCode, nickName, accountCallBack);
    }

    /**
     * 移除登录监听器
     *
     * @param onLoginListener 待移除的登录监听器
     */
    public void removeOnLoginListener(OnLoginListener onLoginListener) {
        LogUtils.i(TAG, String.format("remove listener: %s", onLoginListener));
        if (onLoginListener != null && mOnLoginListenerArray.get(onLoginListener.hashCode()) != null) {
            mOnLoginListenerArray.remove(onLoginListener.hashCode());
        }
    }

    /**
     * 移除登出监听器
     *
     * @param onLogoutListener 待移除的登出监听器
     */
    public void removeOnLogoutListener(OnLogoutListener onLogoutListener) {
        LogUtils.i(TAG, String.format("remove listener: %s", onLogoutListener));
        if (onLogoutListener != null && mOnLogOutListenerArray.get(onLogoutListener.hashCode()) != null) {
            mOnLogOutListenerArray.remove(onLogoutListener.hashCode());
        }
    }

    /**
     * 手机号重置密码
     *
     * @param mobileNumber 手机号
     * @param newPassword  新密码
     * @param verifyCode   验证码
     * @param callback     结果回调
     */
    public void resetPwdByPhone(String mobileNumber, String verifyCode, String newPassword, MSmartCallback callback) {
        mAccountSLKAdapter.resetPwdByPhone(mobileNumber, verifyCode, newPassword, callback);
    }

    /**
     * 通过账号查询用户信息
     *
     * @param account  账号
     * @param callback 结果回调
     */
    public void searchUserByAccount(String account, MSmartDataCallback<Bundle> callback) {
        LogUtils.d(TAG, String.format("start search user info account = %s", account));
        mAccountSLKAdapter.searchUserByAccount(account, callback);
    }

    /**
     * 保存最后登录的用户id
     *
     * @param userId 用户id
     */
    public void setLastLoginUserId(String userId){
        // Null or empty ids are ignored, so an empty value never overwrites the last saved id
        // here. Only cleanLoginInfo empties it.
        if (!TextUtils.isEmpty(userId)){
            SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), "last_login_user_id", userId);
        }
    }

    /**
     * 更新推送token
     *
     * @param token    token
     * @param callback 结果回调
     */
    public void updatePushToken(String token, OnAccountCallBack callback) {
        mAccountSLKAdapter.updatePushToken(token, callback);
    }

    /**
     * 更新会话
     */
    public void updateSession(OnAccountCallBack callback) {
        mAccountSLKAdapter.updateSession(callback);
    }

    public void onEvent(AccountSLKAdapter.NotifyLogoutEvent notifyLogoutEvent) {
        LogUtils.d(TAG, String.format("get notify logout event : %s", notifyLogoutEvent.toString()));
        // Any logout event sets LOGGED_OUT. The stored password and last user id are wiped only
        // when kicked out, and listeners then receive that same flag.
        setLoginStatus(LoginStatus.LOGGED_OUT);
        if (notifyLogoutEvent.isKickedOut()) {
            cleanLoginInfo();
        }
        notifyLogout(notifyLogoutEvent.isKickedOut());
    }

    /**
     * 登录。若已登录，则不做处理
     *
     * @param account      账号
     * @param password     密码
     * @param applicationKey uuid
     * @param listener     结果回调
     */
    public void login(String account, String password, String applicationKey, MSmartCallback listener) {
        // Unlike the three-argument login, an already LOGGED_IN state returns without calling the
        // listener at all. The caller-supplied applicationKey is used in place of the stored UUID.
        if (mLoginStatus == LoginStatus.LOGGED_IN) {
            LogUtils.e(TAG, "still logging,could not call login()");
        } else {
            mAccountSLKAdapter.loginWithAccount(account, password, applicationKey, mApplicationContext, listener);
            LogUtils.d(TAG,String.format("start login account = %s" ,account));
        }
    }

    public enum LoginStatus {
        LOGGED_OUT, LOGGING, LOGGED_IN
    }

    /**
     * These callbacks are driven by the notify methods: onLogging by notifyLogging, onLogin by
     * notifyLoginSuccess, and onError by notifyLoginFailed.
     */
    public interface OnLoginListener {

        void onError(Error error);

        void onLogging();

        void onLogin();
    }

    public interface OnGetVerifyCodeCallBack {
        void onComplete();

        void onError(Error error);
    }

    /**
     * kickedOut is the flag from NotifyLogoutEvent. When it is true, the stored password and last
     * user id have already been cleared before this call.
     */
    public interface OnLogoutListener {
        void onLogout(boolean kickedOut);
    }

    public interface OnAccountCallBack {

        void onComplete();

        void onError(Error error);

    }

}
