/*
 * Handles runtime permissions for an Activity or support Fragment host; any other host never
 * requests and always counts as showing no rationale. requestPermissions may route through the
 * host's onDialog before asking the system. onRequestPermissionsResult splits the system's answer
 * into granted and denied lists for each receiver. goSettingsPermissions opens the app's system
 * settings page after an optional host dialog.
 */
package com.branoro.basecore.ai.b2b.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限工具: 检查、申请(必要时先经宿主弹出说明框)、分发申请结果、引导到系统设置页
 */
public class EasyPermissions {

    /** 对话框类型: 申请前的权限说明 */
    public static final int DIALOG_TYPE_RATIONALE = 1;
    /** 对话框类型: 权限被永久拒绝,引导去设置 */
    public static final int DIALOG_TYPE_SETTINGS = 2;

    /** 对话框按钮的回调,确认后继续申请或去设置 */
    public interface DialogCallback {
        void onGranted();
    }

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /** 宿主负责按类型弹出对话框 */
    public interface PermissionWithDialogCallbacks extends PermissionCallbacks {
        void onDialog(int requestCode, int dialogType, DialogCallback callback);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            // Stops at the first missing permission; with no permissions given, it returns true.
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请权限。times 大于 0 且系统建议说明时,先请宿主弹说明框(类型1),确认后再申请
     */
    public static void requestPermissions(final Object host, int times, final int requestCode, final String... perms) {
        boolean shouldShowRationale = false;
        for (String perm : perms) {
            // The dialog is shown if any one permission wants a rationale.
            shouldShowRationale = shouldShowRationale || shouldShowRequestPermissionRationale(host, perm);
        }
        // A times value of 0 skips the dialog even when a rationale is due, and hosts without
        // dialog callbacks always request directly.
        if (times > 0 && shouldShowRationale && host instanceof PermissionWithDialogCallbacks) {
            ((PermissionWithDialogCallbacks) host).onDialog(requestCode, DIALOG_TYPE_RATIONALE, new DialogCallback() {
                @Override
                public void onGranted() {
                    // The request happens only if the host calls onGranted; a dismissed dialog
                    // requests nothing.
                    executePermissionsRequest(host, perms, requestCode);
                }
            });
        } else {
            executePermissionsRequest(host, perms, requestCode);
        }
    }

    /**
     * 分发申请结果: 回调授予/拒绝的权限;全部授予时调用标注了 @AfterPermissionGranted(requestCode) 的方法
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults must be at least as long as permissions. For example, [CAMERA, STORAGE]
        // with [GRANTED, DENIED] gives granted [CAMERA] and denied [STORAGE], so both callbacks
        // fire and no annotated method runs.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object object : receivers) {
            if (!granted.isEmpty() && object instanceof PermissionCallbacks) {
                ((PermissionCallbacks) object).onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty() && object instanceof PermissionCallbacks) {
                ((PermissionCallbacks) object).onPermissionsDenied(requestCode, denied);
            }
            // Annotated methods run only when every permission was granted, and they run for any
            // receiver, not just PermissionCallbacks; an empty result list triggers nothing.
            if (!granted.isEmpty() && denied.isEmpty()) {
                runAnnotatedMethods(object, requestCode);
            }
        }
    }

    /**
     * 被拒绝且系统不再弹出申请框的权限视为永久拒绝
     */
    public static boolean somePermissionPermanentlyDenied(Object host, List<String> deniedPerms) {
        for (String perm : deniedPerms) {
            // A false rationale counts as permanent, so a host that is neither an Activity nor a
            // Fragment reports true for any non-empty list; an empty list gives false.
            if (!shouldShowRequestPermissionRationale(host, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 请宿主弹出去设置的对话框,确认后打开本应用的系统设置页,结果以 settingsRequestCode 返回
     */
    public static void goSettingsPermissions(final Activity activity, int dialogType, int requestCode, final int settingsRequestCode) {
        DialogCallback goSettings = new DialogCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI points the settings screen at this app's own details page.
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, settingsRequestCode);
            }
        };
        if (activity instanceof PermissionWithDialogCallbacks) {
            ((PermissionWithDialogCallbacks) activity).onDialog(requestCode, dialogType, goSettings);
        } else {
            // Without dialog callbacks, the settings page opens at once.
            goSettings.onGranted();
        }
    }

    private static boolean shouldShowRequestPermissionRationale(Object host, String perm) {
        if (host instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) host, perm);
        } else if (host instanceof Fragment) {
            return ((Fragment) host).shouldShowRequestPermissionRationale(perm);
        }
        return false;
    }

    private static void executePermissionsRequest(Object host, String[] perms, int requestCode) {
        // Hosts of any other type are ignored, so no system request is made.
        if (host instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) host, perms, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(perms, requestCode);
        }
    }

    private static void runAnnotatedMethods(Object object, int requestCode) {
        Class<?> clazz = object.getClass();
        while (clazz != null) {
            // getDeclaredMethods includes private methods, and the loop walks up every superclass,
            // so annotated methods declared in parents are found too.
            for (Method method : clazz.getDeclaredMethods()) {
                AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
                if (ann != null && ann.value() == requestCode && method.getParameterTypes().length == 0) {
                    try {
                        // setAccessible allows private methods to be invoked.
                        method.setAccessible(true);
                        method.invoke(object);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        // Failures in an invoked method are printed and swallowed, so the
                        // remaining methods still run.
                        e.printStackTrace();
                    }
                }
            }
            clazz = clazz.getSuperclass();
        }
    }
}
