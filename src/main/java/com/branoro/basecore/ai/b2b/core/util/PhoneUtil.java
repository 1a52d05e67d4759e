/*
 * Reads the running app's own package version through PackageManager in three forms, and copies
 * text to the clipboard. Each version getter looks up context.getPackageName() with flags 0. When
 * that lookup throws NameNotFoundException, it returns a default: an empty string, 0 or null
 * depending on the method.
 */
package com.branoro.basecore.ai.b2b.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.ClipboardManager;

import com.branoro.msmartsdk.common.utils.LogUtils;

public class PhoneUtil {
    
    public static final String TAG = "PhoneUtil";

    public static String getVersionName(Context context) {
        String versionName = "";
        PackageManager pkm = context.getPackageManager();
        try {
            PackageInfo info = pkm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            LogUtils.d(TAG, "versionCode =============" + versionName);
        } catch (NameNotFoundException e) {
            LogUtils.e(TAG, "getVersionName exception:" + e.getMessage());
        }
        return versionName;
    }
    
    public static String getBigVersionName(Context context) {
        String versionName = "";
        PackageManager pkm = context.getPackageManager();
        try {
            PackageInfo info = pkm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            String sttmp[]=versionName.split("\\.");
            if(sttmp.length > 3){
            	versionName = sttmp[0]+"."+sttmp[1]+"."+sttmp[2];
            }
            LogUtils.d(TAG, "versionName =============" + versionName);
        } catch (NameNotFoundException e) {
        	e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns the integer PackageInfo.versionCode, or 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        PackageManager pkm = context.getPackageManager();
        try {
            PackageInfo info = pkm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            LogUtils.d(TAG, "versionCode =============" + versionCode);
        } catch (NameNotFoundException e) {
            LogUtils.e(TAG, "getVersionName exception:" + e.getMessage());
        }
        return versionCode;
    }

    /**
     * Same lookup as getVersionName without logging, but returns null rather than an empty string
     * when the lookup fails.
     */
    public static String getSoftWareVersion(Context context) {
        String versionName = null;  
        PackageManager pm = context.getPackageManager();
       
        try {
            PackageInfo pi=pm.getPackageInfo(context.getPackageName(), 0);
            versionName  = pi.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();          
        }  
        return  versionName;  
    }
    
    /** 设置粘贴的内容 */
    public static void copy(String string, Context context) {
        // Uses the text-only ClipboardManager from android.text. string must not be null, since it
        // is trimmed of leading and trailing whitespace before copying.
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(string.trim());
    }
    
}
