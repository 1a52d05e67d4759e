/*
 * Keeps the keys, defaults and status codes for an app-lock feature, and reads or writes them
 * through SharedPreferencesUtils on the SDK's global context. The chosen mode string, both
 * remaining-verification counters and a notice flag are stored under the KEY_ constants. Reads
 * fall back to SECURITY_NONE, MAX_VERIFY_NUMBER or false when nothing is stored. The fingerprint
 * checks ask the platform FingerprintManager and report false before Android M or on any
 * exception. encodePatternCode hashes a pattern and then encodes it with a per-install random key
 * that getSecurityKey creates on first use.
 */
package com.branoro.basecore.ai.b2b.core.util;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;

import java.util.UUID;

public class SecurityModeUtils {

    /**
     * 关闭进行中
     */
    public static final int VERIFY_START = 1;
    /**
     * 开启/关闭 成功
     */
    public static final int VERIFY_SUCCESS = 2;
    /**
     * 广播成功
     */
    public static final int VERIFY_SUCCESSED = 10101;
    /**
     * 关闭失败
     */
    public static final int VERIFY_FAILED = 3;
    /**
     * 关闭次数过多，需重新登录
     */
    public static final int VERIFY_MUL_FAILED = 4;

    public static final String KEY_SECURITY_MODE = "KEY_SECURITY_MODE";

    public static final String SECURITY_NONE = "SECURITY_NONE";
    public static final String SECURITY_GESTURE_CIPHER = "SECURITY_GESTURE_CIPHER";
    public static final String SECURITY_FINGERPRINT = "SECURITY_FINGERPRINT";
    public static final String SECURITY_FACEID = "SECURITY_FACEID";

    //最大验证失败次数
    public static final int MAX_VERIFY_NUMBER = 5;
    //需要验证的最小挂起时间
    public static final int NEED_VERIFY_MIN_TIME = 5 *
            60 * 1000;

    //最后切换到后台的时间
    public static final String KEY_LAST_SWITCH_TIME
            = "KEY_LAST_SWITCH_TIME";
    //安全验证剩余次数
    public static final String KEY_NUM_REMAIN_VERIFY
            = "KEY_NUM_REMAIN_VERIFY";

    //是否显示登陆安全性提示
    public static final String KEY_SHOW_SECURITY_NOTICE = "KEY_SECURITY_NOTICE";

    //登陆验证密码次数
    public static final String KEY_NUM_PSW_VERIFY
            = "KEY_NUM_PSW_VERIFY";

    public static final int DELAY_TIME = 500;

    public static final String KEY_VERIFY_FROM_WELCOME
            = "KEY_VERIFY_FROM_WELCOME";

    public static final String KEY_SECURITY_KEY = "KEY_SECURITY_KEY";

    /**
     * Returns the saved mode, or SECURITY_NONE if none was ever saved; the cast assumes the stored
     * value is a String.
     */
    public static String getCurrentSecurityMode() {
        return (String) SharedPreferencesUtils.getParam(SDKContext.getInstance().getContext(), KEY_SECURITY_MODE,
                SECURITY_NONE);
    }

    public static boolean isHardwareSupportFinger(Context context) {
        // FingerprintManager only exists from API 23 (M), so older devices report no hardware
        // without touching the service.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager fingerprintManager;
        try {
            fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            return fingerprintManager.isHardwareDetected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same API guard and exception fallback as isHardwareSupportFinger, and is true only
     * when at least one fingerprint is enrolled.
     */
    public static boolean hasFingerEnrolled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager fingerprintManager;
        try {
            fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            return fingerprintManager.hasEnrolledFingerprints();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Takes the MD5 digest of the pattern and passes it to eaesWithKey with the stored key, so the
     * same pattern gives the same result only while that key is unchanged.
     */
    public static String encodePatternCode(Context context, String oldCode) {
        String encodeMD5 = EncodeAndDecodeUtils.getInstance().encodeMD5(oldCode);
        String keyCode = getSecurityKey(context);
        return EncodeAndDecodeUtils.getInstance().eaesWithKey(encodeMD5, keyCode);
    }

    public static String getSecurityKey(Context context) {
        // A null context returns null, although the key itself is read through the SDK's context
        // and not this one.
        if (context == null) {
            return null;
        }
        String keyCode = (String) SharedPreferencesUtils.getParam(SDKContext.getInstance().getContext(), KEY_SECURITY_KEY, "");
        // On the first call nothing is stored, so a random UUID is generated and saved, and every
        // later call returns that same key.
        if (TextUtils.isEmpty(keyCode)) {
            keyCode = UUID.randomUUID().toString();
            SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), KEY_SECURITY_KEY, keyCode);
        }
        return keyCode;
    }

    /**
     * 获取是否需要在登陆界面显示安全提示
     */
    public static boolean getIsShowSecurityNotice() {
        return (boolean) SharedPreferencesUtils.getParam(SDKContext.getInstance().getContext(),
                KEY_SHOW_SECURITY_NOTICE, false);
    }

    /**
     * 获取密码验证剩余次数
     */
    public static int getPswVerifyNum() {
        // Falls back to MAX_VERIFY_NUMBER (5) when the counter was never written.
        return (int) SharedPreferencesUtils.getParam(
                SDKContext.getInstance().getContext(), KEY_NUM_PSW_VERIFY,
                MAX_VERIFY_NUMBER);
    }

    /**
     * 重置验证次数
     */
    public static void resetVerifyNum() {
        // Sets both the remaining-verification counter and the password counter back to 5.
        SharedPreferencesUtils.setParam(
                SDKContext.getInstance().getContext(), KEY_NUM_REMAIN_VERIFY,
                MAX_VERIFY_NUMBER);

        SharedPreferencesUtils.setParam(
                SDKContext.getInstance().getContext(), KEY_NUM_PSW_VERIFY,
                MAX_VERIFY_NUMBER);
    }

    /**
     * 获取剩余验证次数
     */
    public static int getRemainVerifyNum() {
        // Falls back to 5 when the counter has never been written or reset.
        return (int) SharedPreferencesUtils.getParam(
                SDKContext.getInstance().getContext(), KEY_NUM_REMAIN_VERIFY,
                MAX_VERIFY_NUMBER);
    }

}
