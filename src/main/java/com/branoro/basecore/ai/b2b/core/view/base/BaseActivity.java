/*
 * Base activity that holds a presenter, colors the status bar and runs permission requests through
 * EasyPermissions. performCodeWithPermission calls back at once when every permission is already
 * held. Otherwise it stores the callback and permission array under the request code and asks
 * EasyPermissions, passing this activity as its callbacks. The granted, denied and dialog
 * overrides then look up the stored callback by that code. Requests in flight at the same time
 * therefore need distinct codes.
 */
package com.branoro.basecore.ai.b2b.core.view.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

import com.branoro.basecore.ai.b2b.core.util.EasyPermissions;
import com.branoro.libui.smart.lib.ui.base.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务页面基类: 持有 Presenter,可加载默认标题栏,统一处理运行时权限申请
 */
public abstract class BaseActivity<P> extends BaseAppCompatActivity implements EasyPermissions.PermissionWithDialogCallbacks {

    /**
     * Null until a subclass assigns it, for example in initInjector.
     */
    public P mPresenter;

    /**
     * Both maps are keyed by request code. A callback is removed only after a full grant, so after
     * a denial its entry stays until the same code is reused.
     */
    private final Map<Integer, PermissionCallback> mPermissionCallbacks = new HashMap<>();
    private final Map<Integer, String[]> mPermissionParams = new HashMap<>();

    /**
     * 权限申请结果回调
     */
    public interface PermissionCallback {
        /** 全部授予 */
        void hasPermission(List<String> grantedPerms);

        /** 有权限被拒绝;hasPermanentlyDenied 为 true 表示被永久拒绝(需要去设置页打开) */
        void noPermission(List<String> deniedPerms, List<String> grantedPerms, Boolean hasPermanentlyDenied);

        /** 需要弹出对话框(1 说明, 2 去设置),确认后调 callback.onGranted() */
        void showDialog(int dialogType, EasyPermissions.DialogCallback callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the presenter is set up before any of the superclass's
        // creation code runs.
        initInjector();
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarUpperAPI21 repeats this version check, so direct calls and subclass
            // calls are guarded as well.
            setStatusBarUpperAPI21();
        }
    }

    /** 创建并关联 Presenter */
    public void initInjector() {
    }

    /** 5.0 以上的状态栏样式 */
    public void setStatusBarUpperAPI21() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Subclasses change the color by overriding getStatusBarColor; white is the default.
            window.setStatusBarColor(getStatusBarColor());
        }
    }

    public int getStatusBarColor() {
        return Color.WHITE;
    }

    /** 设置默认标题栏的标题(同时作为页面标题) */
    public void setTvTitle(String title) {
        setTitle(title);
        // tvTitle is inherited and may be unset, so it is null-checked; the window title is set
        // either way.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * 已有权限时直接回调 hasPermission,否则登记回调后申请(times 大于 0 时可先弹说明框)
     */
    public void performCodeWithPermission(int times, int requestCode, @NonNull String[] permission, @NonNull PermissionCallback callback) {
        if (EasyPermissions.hasPermissions(this, permission)) {
            // When everything is already held, the callback runs synchronously and nothing is
            // stored.
            callback.hasPermission(Arrays.asList(permission));
        } else {
            // A second request with the same code replaces the earlier callback and permission
            // array.
            mPermissionCallbacks.put(requestCode, callback);
            mPermissionParams.put(requestCode, permission);
            EasyPermissions.requestPermissions(this, times, requestCode, permission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this lets EasyPermissions report the result through the overrides below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        PermissionCallback callback = mPermissionCallbacks.get(requestCode);
        String[] all = mPermissionParams.get(requestCode);
        // Counts as success only when the granted list is as long as the requested array. For
        // example, asking for 3 with 2 granted does nothing here, and the callback stays
        // registered.
        if (callback != null && all != null && perms.size() == all.length) {
            mPermissionCallbacks.remove(requestCode);
            callback.hasPermission(perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        PermissionCallback callback = mPermissionCallbacks.get(requestCode);
        String[] all = mPermissionParams.get(requestCode);
        if (callback != null) {
            // The granted list is the requested permissions minus the denied ones: requested {A,
            // B, C} with B denied gives [A, C].
            List<String> granted = new ArrayList<>();
            if (all != null) {
                for (String perm : all) {
                    if (!perms.contains(perm)) {
                        granted.add(perm);
                    }
                }
            }
            // The last argument is computed from the denied permissions only.
            callback.noPermission(perms, granted, EasyPermissions.somePermissionPermanentlyDenied(this, perms));
        }
    }

    @Override
    public void onDialog(int requestCode, int dialogType, EasyPermissions.DialogCallback callback) {
        PermissionCallback permissionCallback = mPermissionCallbacks.get(requestCode);
        if (permissionCallback != null) {
            permissionCallback.showDialog(dialogType, callback);
        } else {
            // With no registered callback, no dialog is shown and the flow continues as if the
            // user had confirmed.
            callback.onGranted();
        }
    }
}
