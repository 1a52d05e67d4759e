/*
 * Checks, downloads and unpacks a weex plugin before opening its main page. The launcher methods
 * pass the plugin type, a must-download flag and an optional sub path as intent extras.
 * initViewsAndEvents reads those extras and the stored plugin version, then builds a
 * MeizhiH5Update tied to updateCallback. On each onStart the activity requests storage, location
 * and phone-state permissions, and only after they are granted does checkPluginIfNeeded start the
 * check. The updater's callbacks drive a LoadingView; success stores the new version and opens the
 * plugin page, and failure offers a retry dialog.
 */
package com.branoro.msmartsdk.h5;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.branoro.basecore.ai.b2b.core.base.SmartBaseActivity;
import com.branoro.basecore.ai.b2b.core.util.EasyPermissions;
import com.branoro.basecore.ai.b2b.core.view.base.BaseActivity.PermissionCallback;
import com.branoro.libui.smart.lib.ui.dialog.CommonDialog;
import com.branoro.libui.smart.lib.ui.utils.DialogUtils;
import com.branoro.libui.smart.lib.ui.weex.util.WeexPathManager;
import com.branoro.libui.smart.lib.ui.weex.util.WeexPluginJumper;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.access.common.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class H5Activity extends SmartBaseActivity implements EasyPermissions.PermissionWithDialogCallbacks, H5RequestListener {

    /**
     * Created in initViewsAndEvents, so it is null before that; both the first check and the retry
     * go through it.
     */
    MeizhiH5Update updater;
    private String pluginType;
    private String subPath;
    LoadingView loadingView;
    /**
     * Set once a check starts and cleared in onError and onSucceed, so repeated onStart calls
     * during one check do not start another. After success, a later onStart checks again.
     */
    private boolean pluginChecked;
    private long startTime;
    private final String logTag = H5Activity.class.getSimpleName();
    private String pluginVersion;
    /**
     * Keyed by request code and filled only when permissions are missing, so onDialog can route a
     * dialog request to the callback that asked for it.
     */
    private  Map<Integer, PermissionCallback> permissionCallbacks = null;
    private Map<Integer, String[]> permissionParams = null;




    /**
     * While true, onKeyDown consumes every key, so back cannot leave the screen mid-update.
     */
    private boolean updating = false;
    private boolean mustDownload = false;


    /**
     * 开启activity
     *
     * @param context
     * @param pluginType weex plugin type
     */
    public static void start(Context context, @WeexPathManager.PluginType String pluginType, boolean mustDownload) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen; no sub path extra
        // is set, so subPath is read back as null.
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra("key_weex_plugin_type", pluginType);
        intent.putExtra("key_is_plugin_must_download", mustDownload);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);

    }

    public static void startForCommunity(Context context, @WeexPathManager.PluginType String pluginType, String subPath, boolean mustDownload) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra("key_weex_plugin_type", pluginType);
        intent.putExtra("key_is_plugin_must_download", mustDownload);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("weex_sub_path", subPath);
        context.startActivity(intent);

    }


    @Override
    public void initViewsAndEvents() {
        super.initViewsAndEvents();

        pluginType = getIntent().getStringExtra("key_weex_plugin_type");
        mustDownload = getIntent().getBooleanExtra("key_is_plugin_must_download", false);
        subPath = getIntent().getStringExtra("weex_sub_path");

        // Versions are stored per plugin type, so a type "demo" uses the key
        // "demo_plugin_version"; an empty string is the default when nothing has been saved.
        pluginVersion = (String) SharedPreferencesUtils.getParam(H5Activity.this, String.format("%s_plugin_version", pluginType), "");

        LogUtils.d("mVersion:" + pluginVersion);

        startTime = System.currentTimeMillis();
        updater = new MeizhiH5Update(pluginType, updateCallback, pluginVersion, mustDownload);

        // Set before any permission result arrives, so keys are blocked from the first frame.
        updating = true;
    }

    @Override
    public boolean isWindowTranslucent() {
        return true;
    }

    /**
     * Replaces the whole content view with a white full-screen LinearLayout holding a new
     * LoadingView. It runs only on update step 1, so loadingView stays null until then, which is
     * why the callbacks check it first.
     */
    private void addLoadingView() {
        LinearLayout rootLayout = new LinearLayout(this);
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        loadingView = new LoadingView(this);
        rootLayout.addView(loadingView, loadingParams);
        loadingView.setBackgroundColor(Color.WHITE);

        setContentView(rootLayout);
    }


    @Override
    public void onDialog(int requestCode, int dialogType, EasyPermissions.DialogCallback callback) {
        // Dialog requests for request codes this activity never stored are ignored.
        if (permissionCallbacks!=null&&permissionCallbacks.containsKey(requestCode)) {
            permissionCallbacks.get(requestCode).showDialog(dialogType, callback);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return updating || super.onKeyDown(keyCode, event);
    }

    /**
     * Retry sets updating again so keys stay blocked while reCheck runs; cancel closes the loading
     * view and finishes the activity.
     */
    private void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("对不起，下载最新资源出错");
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updating = true;
                updater.reCheck(H5Activity.this);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (loadingView != null) {
                    loadingView.finish();
                }
                finish();
            }
        });

        builder.create().show();
    }

    /**
     * 检查插件，下载并解压
     */
    MeizhiH5Update.PluginUpdateCallback updateCallback = new MeizhiH5Update.PluginUpdateCallback() {

        // All view work in these callbacks is posted with runOnUiThread, so the updater may invoke
        // them from a worker thread.
        @Override
        public void onError(String errMsg) {
            // Both flags are cleared before the dialog shows: keys work again, and a later onStart
            // may start a fresh check.
            updating = false;
            pluginChecked = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRetryDialog();
                }
            });
        }

        @Override
        public void onPercent(final int percent) {
            if (loadingView != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setPercent(percent);
                    }
                });
            }
        }

        @Override
        public void onStep(int step) {
            // Only steps 1 and 4 change the screen; step 1 creates the loading view with its first
            // text, and any other step value is ignored here.
            if (step == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addLoadingView();
                        if (loadingView != null) {
                            loadingView.setText("获取最新更新...", "请勿退出或关闭网络");
                        }
                    }
                });

            } else if (step == 4) {
                // The null check runs on the calling thread, so step 4 has no effect unless step 1
                // has already built the view.
                if (loadingView != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setText("下载完毕，解压中...", "解压不消耗网络流量");
                        }
                    });
                }
            }
        }


        @Override
        public void onSucceed(String version) {
            long currentTime = System.currentTimeMillis();
            LogUtils.d("time:" + (currentTime - startTime) + " version:" + version);

            // The version saved here is the one initViewsAndEvents passes to the updater on the
            // next launch.
            SharedPreferencesUtils.setParam(H5Activity.this, String.format("%s_plugin_version", pluginType), version);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingView != null) {
                        loadingView.finish();
                    }
                    WeexPluginJumper.gotoPluginMainPage(H5Activity.this, pluginType, subPath);
                }
            });

            // The flags are reset on the calling thread and do not wait for the posted page jump
            // to run.
            updating = false;
            pluginChecked = false;

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 900, the one onStart uses, is handled here; a single denied entry among the
        // results finishes the activity.
        if (requestCode == 900) {

            boolean denied = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    denied = true;
                }
            }

            if (denied) {
                finish();
            } else {
                checkPluginIfNeeded();
            }
        }
    }

    /**
     * The flag is set right after checkPlugin returns, so both the granted path in onStart and the
     * permission-result path share this one guard.
     */
    private void checkPluginIfNeeded() {
        if (!pluginChecked) {
            updater.checkPlugin(this);
            pluginChecked = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        //6.0以上所需要的运行时权限
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};

        // Runs on every onStart, so permissions withdrawn while the activity was stopped are asked
        // for again before any check.
        performCodeWithPermission(1, 900, permissions, new PermissionCallback() {
            private String deniedMessage;
            @Override
            public void hasPermission(List<String> allPerms) {
                LogUtils.d(logTag, "allPerms:" + allPerms.toString());
                checkPluginIfNeeded();

            }

            @Override
            public void noPermission(List<String> deniedPerms, List<String> otherDeniedPerms, Boolean shouldShowSettings) {
                LogUtils.d(logTag, "deniedPerms:" + deniedPerms.toString());

                // The settings route is taken only when shouldShowSettings is true; otherwise the
                // denial is just logged.
                if (shouldShowSettings) {
                    StringBuilder builder = new StringBuilder();
                    // Each permission group adds its own explanation string, so denying only
                    // location adds only the location text to deniedMessage.
                    if (deniedPerms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || deniedPerms.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        builder.append(getString(R.string.storage_space_data_storage_use));
                    }

                    if (deniedPerms.contains(Manifest.permission.ACCESS_COARSE_LOCATION) || deniedPerms.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        builder.append(getString(R.string.location_info_use_distribution_services));
                    }

                    if (deniedPerms.contains(Manifest.permission.READ_PHONE_STATE)) {
                        builder.append(getString(R.string.read_phone_status_use));
                    }

                    deniedMessage = builder.toString();

                    // deniedMessage must be built before this call because the type-2 dialog
                    // formats it into its message.
                    EasyPermissions.goSettingsPermissions(H5Activity.this, 2,
                            900, 900);
                }

            }

            @Override
            public void showDialog(int dialogType, final EasyPermissions.DialogCallback dialogCallback) {
                // Type 1 explains the base permissions and type 2 asks the user to open settings.
                // Neither dialog can be cancelled, and either click calls onGranted. Other types
                // show nothing.
                switch (dialogType) {
                    case 1:
                        DialogUtils.getDialogBuilder(H5Activity.this).setTitle(R.string.app_name)
                                .setMessage(R.string.dialog_base_permission)
                                .setPositiveButton(R.string.sure)
                                .setClickCallBack(new CommonDialog.DialogCallback() {
                                    @Override
                                    public void onDialogCallback(boolean clickPositive, boolean noPrompt, int positiveCount) {
                                        dialogCallback.onGranted();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                        break;
                    case 2:
                        DialogUtils.getDialogBuilder(H5Activity.this).setTitle(R.string.app_name)
                                .setMessage(getString(R.string.dialog_rationale_ask_again,deniedMessage))
                                .setPositiveButton(R.string.goto_setting)
                                .setClickCallBack(new CommonDialog.DialogCallback() {
                                    @Override
                                    public void onDialogCallback(boolean clickPositive, boolean noPrompt, int positiveCount) {
                                        dialogCallback.onGranted();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                        break;
                }
            }

          });
    }

    /**
     * @param permission  权限
     * @param requestCode 请求码
     * @param callback    回调
     */
    public void performCodeWithPermission(int times,int requestCode, @NonNull String[] permission, @NonNull PermissionCallback callback) {
        // When every permission is already held, the callback runs at once on this thread and
        // nothing is stored or requested.
        if (EasyPermissions.hasPermissions(H5Activity.this, permission)) {
            callback.hasPermission(Arrays.asList(permission));
        } else {
            if (permissionCallbacks == null) {
                permissionCallbacks = new HashMap<>();
            }
            // The callback and permission list are stored under the request code before the
            // request is made, so onDialog can find the callback during the request.
            permissionCallbacks.put(requestCode, callback);

            if (permissionParams == null) {
                permissionParams = new HashMap<>();
            }
            permissionParams.put(requestCode, permission);

            EasyPermissions.requestPermissions(this,times, requestCode, permission);
        }
    }

    @Override
    public void onRequestSuccess() {

    }

    @Override
    public void onRequestError(String error) {

    }

    @Override
    public void onStartRequest() {

    }

    /**
     * Left empty because grant and deny outcomes for code 900 are handled in
     * onRequestPermissionsResult.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
