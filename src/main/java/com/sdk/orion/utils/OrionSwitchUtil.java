/*
 * Tracks which of two service endpoints (0 is default, 1 is spare) is current, and whether a
 * switch has just happened, keeping both in the "orion_switch_sp" preferences. Switching stays off
 * until setNeedSwich(true). After that, isNeedSwich(Throwable) treats the listed network and TLS
 * failures as a reason to raise the switch flag, flip the stored index and notify the listener.
 * isNeedSwich() later reports that flag and resets it, and isDefualService() reads the stored
 * index.
 */
package com.sdk.orion.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.h.n.UnKnownHostError;
import com.sdk.orion.orion.OrionClient;

import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownServiceException;

import javax.net.ssl.SSLException;

/**
 * 用来记录并统一维护 ovs 主备服务地址池的 util
 */

public class OrionSwitchUtil {

    public static final String TAG = "OrionSwitchUtil";
    public static final String SP_NAME = "orion_switch_sp";

    public static String SWITCH_SERVICE_KEY = "orion_switch_service_key";
    public static String CURRENT_SERVICE_KEY = "orion_current_service_key";

    /**
     * Gate for isNeedSwich(Throwable); it is false by default, so no error causes a switch until
     * setNeedSwich(true) is called.
     */
    public static boolean isPlatformNeedDoubleRoom;

    public static OrionSwitchListener mOrionSwitchListener;

    public static int DEFUALT_SERVICE = 0;
    public static int SPARE_SERVICE = 1;

    /**
     * 获取共享参数
     */
    public static SharedPreferences getSharedPreferences() {
        return OrionClient.getOrionContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 是否为主服务
     */
    public static boolean isDefualService() {
        // A missing key counts as the default service, and any stored value other than 0 counts as
        // spare.
        return DEFUALT_SERVICE == getSharedPreferences().getInt(CURRENT_SERVICE_KEY, DEFUALT_SERVICE);
    }

    /**
     * 是否需要切换服务
     */
    public static boolean isNeedSwich() {
        // The flag is read through SPUtil, while the reset below is written to this class's
        // preferences under the same key.
        boolean temp = SPUtil.getBoolean(SWITCH_SERVICE_KEY);

        // 如果服务 切换了以后 ，立即去掉，否则，会影响主服务
        if (temp) {
            getSharedPreferences().edit().putBoolean(SWITCH_SERVICE_KEY, false).apply();
        }

        return temp;
    }

    /**
     * 设置是否需要 切换 到其他服务
     */
    public static void setNeedSwich(boolean need) {
        isPlatformNeedDoubleRoom = need;
    }

    /**
     *
     * 设置切换服务回调
     */
    public static void setOrionSwitchListener(OrionSwitchListener listener){
        mOrionSwitchListener = listener;
    }

    /**
     * 记录是否需要切换服务
     * 需要切换，就记录到 SWITCH_SERVICE_KEY， 之前已经存在的话，就覆盖写
     */
    public static boolean isNeedSwich(Throwable e) {
        // e must be non-null, because toString() is called before any check.
        Log.d(TAG, "isPlatformNeed:" + isPlatformNeedDoubleRoom + " e:" + e.toString());
        if (!isPlatformNeedDoubleRoom) return false;

        // Only these exception types and their subclasses trigger a switch; any other error
        // returns false. On a match the stored index is flipped: a stored 0 saves 1, and anything
        // else saves 0.
        if (e instanceof SocketException
                || e instanceof InterruptedIOException
                || e instanceof ProtocolException
                || e instanceof UnknownServiceException
                || e instanceof SSLException
                || e instanceof UnKnownHostError) {

            // 保存切换标记
            getSharedPreferences().edit().putBoolean(SWITCH_SERVICE_KEY, true).apply();

            // 保存当前服务
            saveCurrentService(isDefualService() ? SPARE_SERVICE : DEFUALT_SERVICE);

            // 记录之前请求的一次错误
            GrabLogUtils.write("OrionSwitch:" + e.getMessage() + " isDefualService = " + isDefualService());

            // 回调给客户端
            if(mOrionSwitchListener != null){
                // Runs synchronously on the thread that reported the error.
                mOrionSwitchListener.onSwitch();
            }

            // apply() updates the in-memory preferences at once, so isDefualService() here already
            // sees the flipped index, e.g. false right after switching away from 0.
            Log.d(TAG, "OrionSwitch:" + e.getMessage() + " isDefualService = " + isDefualService());
            return true;
        }

        return false;
    }

    /**
     * 是否请求成功
     */
    public static boolean isSuccessFul(int code) {
        // Only 2xx counts: 200 and 299 pass, 199 and 300 fail.
        return code >= 200 && code < 300;
    }

    /**
     * 保存当前服务
     */
    public static void saveCurrentService(int index) {
        getSharedPreferences().edit().putInt(CURRENT_SERVICE_KEY, index).apply();
    }


    public interface OrionSwitchListener{
        void onSwitch();
    }


}
