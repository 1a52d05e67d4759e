/*
 * Exposes account operations to Weex JavaScript pages. Each @JSMethod reads a JSON params string,
 * calls the AccountVM or SDKContext singletons, and answers through the JS callbacks it was given.
 * Most replies go through returnDataToWeex, which builds a JSON string with errorCode (0 on
 * success), an optional errorMsg and an optional data object. The login paths, direct and
 * automatic, store SDKContext's current user id as the last login user in AccountVM, and logout
 * clears the session fields in SDKContext. The module holds no state of its own beyond the TAG
 * constant, so all session state lives in those shared singletons.
 */
package com.branoro.libui.smart.lib.ui.weex.modules;

import android.text.TextUtils;

import com.branoro.basecore.ai.b2b.core.update.AppUpgradeManager;
import com.branoro.ezcamera.model.bean.HKCameraManager;
import com.branoro.libui.smart.lib.ui.utils.DialogUtils;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.SharedPreferencesUtils;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.branoro.msmartsdk.common.utils.IntentUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends WXModule so that mWXSDKInstance gives the hosting page's Android context, which
 * checkAppUpdate and modifyPassword use.
 */
public class UserModule extends WXModule {
    public static final String TAG = "UserModule";

    /**
     * 自动登录
     *
     * @param jsSuccessCallback
     * @param jsFailCallback
     */
    @JSMethod
    public void autoLogin(final JSCallback jsSuccessCallback, final JSCallback jsFailCallback) {
        LogUtils.i("weex method autoLogin   ");
        // Delegates to realAutoLogin, which has already stored the last login user id; this
        // success branch sets it again and then replies {"errorCode":0} with no data.
        realAutoLogin(new MSmartCallback() {
            @Override
            public void onComplete() {
                LogUtils.i("SDK autoLogin user success ");
                AccountVM.getInstance().setLastLoginUserId(SDKContext.getInstance().getUserID());
                jsSuccessCallback.invoke(returnDataToWeex(0, "", ""));
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                LogUtils.i("SDK autoLogin user fail " + errorMessage.getErrorCode() + " , " + errorMessage.getErrorMessage());
                // The SDK error code and message are passed through unchanged, and
                // returnDataToWeex drops the errorMsg key when the message is empty.
                jsFailCallback.invoke(returnDataToWeex(errorMessage.getErrorCode(), errorMessage.getErrorMessage(), ""));
            }
        });
    }

    /**
     * Shared wrapper around AccountVM.autoLogin, used by autoLogin and needAutoLogin. On success
     * it records the current SDK user id as the last login user before forwarding, so callers find
     * the id already stored. Errors are forwarded unchanged.
     */
    private void realAutoLogin(final MSmartCallback callback) {
        LogUtils.i("weex method autoLogin   ");
        AccountVM.getInstance().autoLogin(new MSmartCallback() {
            @Override
            public void onComplete() {
                LogUtils.i("SDK autoLogin user success ");
                AccountVM.getInstance().setLastLoginUserId(SDKContext.getInstance().getUserID());
                callback.onComplete();
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                LogUtils.i("SDK autoLogin user fail " + errorMessage.getErrorCode() + " , " + errorMessage.getErrorMessage());
                callback.onError(errorMessage);
            }
        });
    }

    /**
     * weex 直接调用接口
     *
     * @param params
     * @param callback
     */
    @JSMethod
    public void getUserInfo(String params, JSCallback callback, JSCallback failCallback) {
        LogUtils.i(TAG, "weex method getUserInfo");
        // Sends SDKContext's user info JSON string as it stands, without the errorCode envelope
        // used by the other methods.
        callback.invoke(SDKContext.getInstance().getUserInfoJsonStr());
        LogUtils.d("return to weex json : " + SDKContext.getInstance().getUserInfoJsonStr());
    }

    /**
     * String overload of returnDataToWeex. A non-empty string is parsed into a JSONObject. If
     * parsing fails or the string is empty, the reply has no data key. Every caller of this
     * overload passes an empty string.
     */
    private String returnDataToWeex(int errorCode, String errorMsg, String data) {
        JSONObject dataJson = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                dataJson = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnDataToWeex(errorCode, errorMsg, dataJson);
    }

    @JSMethod
    public void login(String params, final JSCallback jsSuccessCallback, final JSCallback jsFailCallback) {
        LogUtils.i("weex method login");
        // With empty params the method returns before either callback is invoked, so the page
        // receives no reply.
        if (TextUtils.isEmpty(params)) {
            return;
        }

        String mobile = null;
        String password = null;
        // Malformed JSON is only logged, which leaves mobile and password null. optString returns
        // an empty string for absent keys. The empty check below catches both cases.
        try {
            JSONObject jsonObject = new JSONObject(params);
            mobile = jsonObject.optString("mobile");
            password = jsonObject.optString("password");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Missing credentials are reported as a JSONObject with code 1000 rather than a string,
        // e.g. {"errorCode":1000,"errorMsg":"Account or Password is empty!"}.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
            JSONObject errorData = new JSONObject();
            try {
                errorData.put("errorCode", 1000);
                errorData.put("errorMsg", "Account or Password is empty!");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsFailCallback.invoke(errorData);
            return;
        }

        // mobile is reassigned above and so is not effectively final; this final copy lets the
        // anonymous callback capture the account.
        final String loginAccout = mobile;
        AccountVM.getInstance().login(mobile, password, new MSmartCallback() {
            @Override
            public void onComplete() {
                LogUtils.i("SDK login user success ");
                // On success the mobile number is recorded as the remembered account before the
                // last login user id is set.
                AccountVM.getInstance().recordAccount(loginAccout);
                AccountVM.getInstance().setLastLoginUserId(SDKContext.getInstance().getUserID());
                jsSuccessCallback.invoke(returnDataToWeex(0, "", ""));
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                // On failure the remembered account is cleared by recording an empty string.
                AccountVM.getInstance().recordAccount("");
                LogUtils.i("SDK login user fail " + errorMessage.getErrorCode() + " , " + errorMessage.getErrorMessage());
                jsFailCallback.invoke(returnDataToWeex(errorMessage.getErrorCode(), errorMessage.getErrorMessage(), ""));
            }
        });

    }


    @JSMethod
    public void checkAppUpdate(String params, JSCallback callback) {
        // Runs the update check with the page's context and a false flag. The JS callback is not
        // invoked.
        new AppUpgradeManager(mWXSDKInstance.getContext()).checkAppUpdate(false);
    }

    @JSMethod
    public void logout(String params, JSCallback callback, JSCallback failCallback) {
        LogUtils.i("weex method logout");
        // Marks the SDK as logged out, then clears user id, nickname and auth token so that later
        // reads of SDKContext find no session.
        SDKContext.getInstance().setLogined(false);
        //清楚userID，并且退出SDK授权登录，下次需要重新授权
        SDKContext.getInstance().setUserID(null);
        SDKContext.getInstance().setNickName(null);
        SDKContext.getInstance().setAuthToken(null);
        //退出登录需要清楚refreshToken
        SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), "refreshToken", "");
        HKCameraManager.getInstance().setEZAccessToken(null);
        callback.invoke(returnDataToWeex(0, "", ""));
    }

    /**
     * 重置密码 原生界面
     *
     * @param params
     * @param callback
     * @param failCallback
     */
    @JSMethod
    public void modifyPassword(String params, JSCallback callback, JSCallback failCallback) {
        LogUtils.i("weex method modifyPassword params : " + params);
        // Opens a native screen through an intent action string. params is only logged and neither
        // callback is invoked.
        IntentUtils.startActivityIntent(mWXSDKInstance.getContext(), "com.mideadc.smartlife.reset.password");
    }

    /**
     * 自动登录，并把登录状态返回给 weex
     */
    public void needAutoLogin(final String appCarryAccount, final JSCallback jsSuccessCallback, final JSCallback failCallback) {
        // needAutoLogin has no @JSMethod annotation, so Weex does not expose it to pages. It shows
        // a loading dialog that each outcome dismisses before it replies.
        DialogUtils.showLoadingDialog(SDKContext.getInstance().getContext(), "加载中...");
        realAutoLogin(new MSmartCallback() {
            @Override
            public void onComplete() {
                DialogUtils.dismissLoadingDialog(SDKContext.getInstance().getContext());
                LogUtils.i(TAG, "loginStatus() SDK autoLogin user success ");
                // Both outcomes reply through jsSuccessCallback with errorCode 0, and the result
                // is carried in data.loginStatus: 1 here and 0 on error, e.g.
                // {"errorCode":0,"data":{"userMobile":appCarryAccount,"loginStatus":1,"userId":...}}.
                JSONObject loginJson = new JSONObject();
                try {
                    loginJson.put("userMobile", appCarryAccount);
                    loginJson.put("loginStatus", 1);
                    loginJson.put("userId", AccountVM.getInstance().getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Set after the JSON is built. realAutoLogin has already stored the same id.
                AccountVM.getInstance().setLastLoginUserId(SDKContext.getInstance().getUserID());
                LogUtils.i(TAG, "loginStatus() loginJson : " + loginJson.toString());
                jsSuccessCallback.invoke(returnDataToWeex(0, "", loginJson));
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                DialogUtils.dismissLoadingDialog(SDKContext.getInstance().getContext());
                LogUtils.i(TAG, "SDK autoLogin user fail " + errorMessage.getErrorCode() + " , " + errorMessage.getErrorMessage());
                JSONObject loginJson = new JSONObject();
                try {
                    loginJson.put("userMobile", appCarryAccount);
                    // The failure path leaves the last login user id untouched and still reports
                    // errorCode 0. The caller tells the two outcomes apart only by loginStatus.
                    loginJson.put("loginStatus", 0);
                    loginJson.put("userId", AccountVM.getInstance().getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtils.i(TAG, "loginStatus() loginJson : " + loginJson.toString());
                jsSuccessCallback.invoke(returnDataToWeex(0, "", loginJson));
            }
        });
    }

    @JSMethod
    public void resetPassword(String params, final JSCallback jsSuccessCallback, final JSCallback jsFailCallback) {
        LogUtils.i("weex method resetPassword");
        // Empty params return without any callback, as in login.
        if (TextUtils.isEmpty(params)) {
            return;
        }

        String username = null;
        String verificationCode = null;
        String newPassword = null;
        try {
            JSONObject jsonObject = new JSONObject(params);
            username = jsonObject.optString("username");
            verificationCode = jsonObject.optString("verificationCode");
            newPassword = jsonObject.optString("newPassword");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The three fields are passed without checks. Absent keys arrive as empty strings, and a
        // parse failure leaves them null.
        AccountVM.getInstance().resetPwdByPhone(username, verificationCode, newPassword, new MSmartCallback() {
            @Override
            public void onComplete() {
                LogUtils.i("SDK resetPassword success ");
                jsSuccessCallback.invoke(returnDataToWeex(0, "", ""));
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                LogUtils.i("SDK resetPassword fail " + errorMessage.getErrorCode() + " , " + errorMessage.getErrorMessage());
                jsFailCallback.invoke(returnDataToWeex(errorMessage.getErrorCode(), errorMessage.getErrorMessage(), ""));
            }
        });

    }

    @JSMethod
    public void verificationCode(String params, final JSCallback jsSuccessCallback, final JSCallback jsFailCallback) {
        LogUtils.i("weex method verificationCode params : " + params);
        if (TextUtils.isEmpty(params)) {
            return;
        }

        String username = null;
        // -1 stays only if parsing fails, and optInt returns 0 for a missing key. codeType 1
        // requests a registration code and 2 a password-change code. Any other value sends no
        // request and invokes no callback.
        int codeType = -1;
        try {
            JSONObject jsonObject = new JSONObject(params);
            username = jsonObject.optString("username");
            codeType = jsonObject.optInt("codeType");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (1 == codeType) {
            AccountVM.getInstance().getRegisterVerifyCode(username, new MSmartCallback() {
                @Override
                public void onComplete() {
                    LogUtils.i("SDK getRegisterVerifyCode success ");
                    jsSuccessCallback.invoke(returnDataToWeex(0, "", ""));
                }

                @Override
                public void onError(MSmartErrorMessage errorMessage) {
                    LogUtils.i("SDK getRegisterVerifyCode fail " + errorMessage.getErrorCode() + " , " + errorMessage.getErrorMessage());
                    jsFailCallback.invoke(returnDataToWeex(errorMessage.getErrorCode(), errorMessage.getErrorMessage(), ""));
                }
            });
        } else if (2 == codeType) {
            AccountVM.getInstance().getModifyPasswordVerifyCode(username, new MSmartCallback() {
                @Override
                public void onComplete() {
                    LogUtils.i("SDK getModifyPasswordVerifyCode success ");
                    jsSuccessCallback.invoke(returnDataToWeex(0, "", ""));
                }

                @Override
                public void onError(MSmartErrorMessage errorMessage) {
                    LogUtils.i("SDK getModifyPasswordVerifyCode fail " + errorMessage.getErrorCode() + " , " + errorMessage.getErrorMessage());
                    jsFailCallback.invoke(returnDataToWeex(errorMessage.getErrorCode(), errorMessage.getErrorMessage(), ""));
                }
            });
        }

    }


    @JSMethod
    public void registerUser(String params, final JSCallback jsSuccessCallback, final JSCallback jsFailCallback) {
        LogUtils.i("weex method registerUser");
        if (TextUtils.isEmpty(params)) {
            return;
        }

        String username = null;
        String password = null;
        String verificationCode = null;
        try {
            JSONObject jsonObject = new JSONObject(params);
            username = jsonObject.optString("username");
            password = jsonObject.optString("password");
            verificationCode = jsonObject.optString("verificationCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The fourth argument is null. Unlike login, success records no account and no user id; it
        // only replies errorCode 0.
        AccountVM.getInstance().registerWithMobileNumber(username, password, verificationCode, null, new MSmartCallback() {
            @Override
            public void onComplete() {
                LogUtils.i("SDK registerWithMobileNumber success ");
                jsSuccessCallback.invoke(returnDataToWeex(0, "", ""));
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                LogUtils.i("SDK registerWithMobileNumber fail " + errorMessage.getErrorCode() + " , " + errorMessage.getErrorMessage());
                jsFailCallback.invoke(returnDataToWeex(errorMessage.getErrorCode(), errorMessage.getErrorMessage(), ""));
            }
        });

    }

    /**
     * 给weex返回数据
     *
     * @param errorCode
     * @param errorMsg
     * @param data
     * @return
     */
    private String returnDataToWeex(int errorCode, String errorMsg, JSONObject data) {
        // Builds the shared reply envelope. errorCode is always present, errorMsg only when it is
        // non-empty, and data only when it is non-null. For example, (-1, "timeout", null) gives
        // {"errorCode":-1,"errorMsg":"timeout"}.
        JSONObject returnJson = new JSONObject();
        try {
            returnJson.put("errorCode", errorCode);
            if (!TextUtils.isEmpty(errorMsg)) {
                returnJson.put("errorMsg", errorMsg);
            }
            if (data != null) {
                returnJson.put("data", data);
            }
        } catch (JSONException e) {
            // A JSON error is only logged, so a partly filled object may still be returned.
            e.printStackTrace();
        }
        LogUtils.i("returnDataToWeex : " + returnJson.toString());
        // The envelope is logged and then returned as a string, which the callers pass to
        // JSCallback.invoke.
        return returnJson.toString();
    }

}
