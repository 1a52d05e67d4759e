/*
 * Hosts a Weex page for a smart-device or plugin screen: it reads launch extras, renders a JS
 * bundle, and passes native events to the page as global events. initViewsAndEvents parses the
 * extras and renders once through loadWeexInterface. It then checks permissions, which may render
 * again and leads to a plugin version check and an app update check. EventBus events, Wi-Fi
 * changes, push messages, back presses and toolbar clicks are all sent to the same mWxSdkInstance
 * as named global events. Listeners and flags set up during init are released in onDestroy.
 */
package com.branoro.libui.smart.lib.ui.weex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.branoro.basecore.ai.b2b.core.base.BaseObserver;
import com.branoro.basecore.ai.b2b.core.base.PermissionCallback;
import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.basecore.ai.b2b.core.update.AppUpgradeManager;
import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.basecore.ai.b2b.core.util.WifiUtil;
import com.branoro.doorlock.msmart.DoorLockManager;
import com.branoro.ezcamera.model.bean.HKCameraBean;
import com.branoro.lorreno.business.Business;
import com.branoro.libui.smart.lib.ui.dialog.CommonDialog;
import com.branoro.libui.smart.lib.ui.eventbus.EventCenter;
import com.branoro.libui.smart.lib.ui.location.LocationInfoUtils;
import com.branoro.libui.smart.lib.ui.utils.DialogUtils;
import com.branoro.libui.smart.lib.ui.weex.util.WeexPathManager;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.common.network.network.WifiNetworkEventListener;
import com.branoro.msmartsdk.common.utils.IntentUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.gateway.GatewayFindService;
import com.branoro.msmartsdk.h5.H5Activity;
import com.branoro.msmartsdk.h5.MSmartH5;
import com.branoro.msmartsdk.h5.MSmartH5PushDispatcher;
import com.branoro.msmartsdk.h5.MideaWeexPluginManager;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXFileUtils;
import com.taobao.weex.utils.WXSoInstallMgrSdk;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：程序入口页面
 */
@SuppressWarnings("all")
public class WXEntryActivity extends AbstractWeexActivity implements WifiNetworkEventListener {
    public static final String TAG = WXEntryActivity.class.getSimpleName();

    public static final int LOAD_FROM_ASSETS = 1;
    public static final int LOAD_FROM_FILES = 2;
    public static final int LOAD_FROM_NETWORK = 3;
    public static final int loadWay = LOAD_FROM_FILES;

    /**
     * Loading is decided by comparing sCurrentIp with DEFAULT_IP. While they are equal, bundles
     * come from local files or assets. Once sCurrentIp holds another value, pages load from the
     * development server built by getIndexUrl.
     */
    public static final String DEFAULT_IP = "your_current_IP";
    public static String sCurrentIp = DEFAULT_IP;

    public static final int CAMERA_PERMISSION_REQUEST_CODE = 0x0001;
    public static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 0x0002;
    /**
     * Stays null when no lock is held. acquireWakeLock creates it only when null, and
     * releaseWakeLock sets it back to null, so you can acquire and release many times without
     * stacking locks.
     */
    public PowerManager.WakeLock mWakeLock;
    /**
     * Collects the subscriptions made in pushRegister so that onDestroy can dispose any pending
     * request.
     */
    public CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    public String entryPage;
    public String viewTag = "rootView";
    public ViewGroup mViewGroup;
    public TextView mTipView;
    /**
     * Copied from the "isNeedGeneratePwd" extra; it is 0 when the extra is absent.
     */
    public int isNeedGeneratePwd = 0;
    /**
     * Set from the "navigate" extra and replaced with "init" when that extra is empty.
     */
    public String navigate;
    /**
     * The raw JSON string from the "deviceInfo" extra, or "" when absent. It is parsed once in
     * initViewsAndEvents and passed to the next page by putExtra.
     */
    public String deviceInfo = null;
    /**
     * Created only when the CPU check passes. Until then it stays null.
     */
    public BroadcastReceiver mReloadReceiver;
    public String mDeviceId = null;
    public String mDeviceName = null;
    public String mDeviceType = null;
    /**
     * When false, checkMustPermission skips the permission request and goes straight to the app
     * update check. checkWeexPluginVersion also returns at once.
     */
    public boolean mNeedCheckWeexPluginVer = false;
    public String mGateWayId;

    public String mPluginType;
    public String mRelativePath;//业务模块的相对路径

    public AppUpgradeManager mAppUpgradeManager;

    /**
     * Cleared on the first onPostResume, so the stored push message is sent to the page only once
     * per activity instance.
     */
    public boolean mIsFirstTimeResume = true;
    public Map<Integer, String[]> mPermissions = null;

    /**
     * Copies this page's "from" extra and the current deviceInfo onto an outgoing intent, so the
     * next page gets the same device context. Empty values are not copied, and a null intent is
     * ignored.
     */
    @Override
    public void putExtra(Intent intent) {
        if (intent != null) {
            String mFrom = getIntent().getStringExtra("from");
            if (!TextUtils.isEmpty(mFrom)) {
                intent.putExtra("from", mFrom);
            }
            if (!TextUtils.isEmpty(deviceInfo)) {
                intent.putExtra("deviceInfo", deviceInfo);
            }
        }
    }

    /**
     * A "weex_bundle_url" extra (set by startForDebug) comes before every other source. Returning
     * true tells the caller the page is already rendering, so it must not render again.
     */
    private boolean checkAndRenderByUrl() {
        String bundleUrl = getIntent().getStringExtra("weex_bundle_url");
        if (!TextUtils.isEmpty(bundleUrl)) {
            renderPageByURL(bundleUrl);
            return true;
        }
        return false;
    }

    /**
     * dialog 句柄
     */
    public CommonDialog mWeexPluginUpdateNoticeDialog = null;

    /**
     * desc:显示插件升级提示框
     */
    private void showWeexPluginUpdateNoticeDialog() {
        // Positive button opens the community H5 page for the same plugin type and relative path,
        // then closes this activity. Negative button falls back to the app update check, so
        // declining the plugin update still checks the app.
        mWeexPluginUpdateNoticeDialog = DialogUtils.getDialogBuilder(this).setTitle("升级提示")
                .setMessage("插件可升级到新版本").setPositiveButton(R.string.sure).setNegativeButton(R.string.dialog_btn_not_to_upgrade).setClickCallBack(new CommonDialog.DialogCallback() {
                    @Override
                    public void onDialogCallback(boolean b, boolean isChecked, int requestCode) {
                        if (b) {
                            H5Activity.startForCommunity(WXEntryActivity.this, mPluginType, mRelativePath, false);
                            finish();
                        } else {
                            checkAppUpdate();
                        }
                    }
                }).create();

        mWeexPluginUpdateNoticeDialog.show();
    }

    /**
     * The manager is created the first time and reused after that. checkAppUpdate(true) runs on
     * every call.
     */
    private void checkAppUpdate() {
        if (this.mAppUpgradeManager == null) {
            this.mAppUpgradeManager = new AppUpgradeManager(this);
        }
        mAppUpgradeManager.checkAppUpdate(true);
    }

    /**
     * desc:强制检查apk与插件的权限是否被允许
     */
    private void checkMustPermission() {
        // Without the plugin version flag, the page is already rendered from initViewsAndEvents,
        // so only the app update check is left to do.
        if (!mNeedCheckWeexPluginVer) {
            checkAppUpdate();
            return;
        }

        // The same five permissions are requested again in onActivityResult after the user comes
        // back from settings. Keep both lists the same.
        final String[] mustPermission = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, //存储空间
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,//地理位置
                Manifest.permission.READ_PHONE_STATE//电话状态
        };
        // On grant, the page renders again and the plugin version check starts. On denial, the
        // activity closes. When a rationale is needed, performCodeWithPermission asks again and
        // can send the user to the settings screen.
        checkPermissions(mustPermission, new PermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                loadWeexInterface();
                checkWeexPluginVersion();
            }

            @Override
            public void onPermissionsDenied(List<String> denyList) {
                WXEntryActivity.this.finish();
            }

            @Override
            public void showRequestPermissionRationale() {
                performCodeWithPermission(mustPermission);
            }
        });
    }

    /**
     * desc:检查服务器上是否有插件的最新版本
     */
    private void checkWeexPluginVersion() {
        if (!mNeedCheckWeexPluginVer) {
            return;
        }

        // The result arrives asynchronously. Only onComplete moves on to the dialog or the app
        // update check. onError only logs, so after an error neither one runs.
        MideaWeexPluginManager.getInstance().checkAppPluginInfo(mPluginType, new MSmartDataCallback<String>() {
            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                LogUtils.d(TAG, "onError() errMsg:" + errorMessage);
            }

            @Override
            public void onComplete(String data) {
                LogUtils.d(TAG, "checkAppPluginInfo() data:" + data);
                try {
                    // Starts as true and is cleared only by the "nothing newer" test below. An
                    // empty local version therefore counts as outdated whenever the server sends a
                    // version.
                    boolean hasHighVer = true;

                    //获取本地是否已经下载过最新版本插件的版本号
                    final String key = String.format("%s_plugin_version", mPluginType);
                    // Defaults to "" when nothing is stored, so the first check for a plugin
                    // treats any server version as newer.
                    String localVer = (String) SharedPreferencesUtils.getParam(WXEntryActivity.this, key, "");
                    //获取服务器上插件的最新版本号
                    JSONObject obj = new JSONObject(data);
                    String serverVer = obj.optString("latestVer");//服务器上的最新版本的版本号
                    String latestVerUrl = obj.optString("latestVerUrl");//最新版本的下载地址
                    LogUtils.d(TAG, "localVer:" + localVer + ", serverVer:" + serverVer + ", mUrl:" + latestVerUrl);

                    //服务器上没有最新版本插件，或者已经下载过相同版本的插件了
                    if (TextUtils.isEmpty(serverVer) || (!TextUtils.isEmpty(localVer) && serverVer.compareTo(localVer) <= 0)) {
                        hasHighVer = false;
                    }

                    //检查是否有新版本可用
                    LogUtils.d(TAG, "hasHighVer = " + hasHighVer);
                    // The app update check runs here only when no newer plugin exists. Otherwise
                    // it is left to the dialog's negative button.
                    if (hasHighVer) {
                        showWeexPluginUpdateNoticeDialog();
                    } else {
                        checkAppUpdate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parsing failures are wrapped and routed to onError, which only logs them, so
                    // a bad response shows no dialog and runs no app update check.
                    MSmartErrorMessage errMessage = new MSmartErrorMessage();
                    errMessage.setErrorMessage(e.getMessage());
                    onError(errMessage);
                }
            }
        });
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_entry;
    }

    /**
     * 是否绑定了EventBus事件总线
     */
    @Override
    public boolean isBindEventBusHere() {
        return true;
    }

    @Override
    public boolean isNeedTopStatusPadding() {
        return false;
    }

    /**
     * Returning true requests a translucent window, which matches the PixelFormat.TRANSLUCENT set
     * later in initViewsAndEvents.
     */
    @Override
    public boolean isWindowTranslucent() {
        return true;
    }

    @Override
    public void initViewsAndEvents() {
        // The base setup must run first. mWxSdkInstance and the toolbar fields used below are not
        // declared here, so they are expected to come from it.
        super.initViewsAndEvents();
        mViewGroup = findViewById(R.id.index_container);
        setContainer(mViewGroup);
        // Registers this activity with WXActivityManager. Its top entry is compared with
        // getWXIndexUuid() in onEventComing, so only the topmost entry page handles push events.
        WXActivityManager.getInstance().push(this);
        initDoorLockManager();
        deviceInfo = getIntent().getStringExtra("deviceInfo");
        mNeedCheckWeexPluginVer = getIntent().getBooleanExtra("need_check_weex_plugin_ver", false);
        mPluginType = getIntent().getStringExtra("key_weex_plugin_type");
        mRelativePath = getIntent().getStringExtra("weex_sub_path");

        LogUtils.i(TAG, "mNeedCheckWeexPluginVer = " + mNeedCheckWeexPluginVer);
        LogUtils.i(TAG, "deviceInfo = " + deviceInfo);
        // An empty string makes new JSONObject("") throw a JSONException. The catch below swallows
        // it, so mDeviceId, mDeviceName and mDeviceType stay null when no device info was passed.
        if (TextUtils.isEmpty(deviceInfo)) {
            deviceInfo = "";
        }

        try {
            JSONObject jsonObject = new JSONObject(deviceInfo);
            mDeviceId = jsonObject.optString("deviceId");
            mDeviceName = jsonObject.optString("deviceName");
            mDeviceType = jsonObject.optString("deviceType");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        isNeedGeneratePwd = getIntent().getIntExtra("isNeedGeneratePwd", 0);
        entryPage = getIntent().getStringExtra("entryPage");
        navigate = getIntent().getStringExtra("navigate");
        // Read from the separate "deviceID" extra, not from the deviceId field inside deviceInfo.
        mGateWayId = getIntent().getStringExtra("deviceID");
        //未传navigate时默认为init
        if (TextUtils.isEmpty(navigate)) {
            navigate = "init";
        }
        setStatusBarTransparent();

        // The toolbar is set up with click handlers but hidden just below. Its navigation and
        // right-text clicks send "leftBtnClick" and "rightBtnClick" to the page with a fixed
        // "test" payload.
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_blue_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回点击事件,这里向设备H5传递状态
                Map<String, Object> params = new HashMap<>();
                params.put("data", "test");
                // Assumes the Weex instance already exists when the user taps. A null instance
                // here would throw.
                mWxSdkInstance.fireGlobalEventCallback("leftBtnClick", params);
            }
        });
        toolbar.setVisibility(View.GONE);
        centerTitle = toolbar.findViewById(R.id.tv_title);
        rightText = toolbar.findViewById(R.id.tv_right);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //右边标题点击事件,这里通知设备H5
                Map<String, Object> params = new HashMap<>();
                params.put("data", "test");

                mWxSdkInstance.fireGlobalEventCallback("rightBtnClick", params);
            }
        });
        // The title is set only when deviceInfo supplied a name. Otherwise the layout's default
        // text stays.
        if (!TextUtils.isEmpty(mDeviceName)) {
            centerTitle.setText(mDeviceName);
        }
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mTipView = findViewById(R.id.index_tip);

        // On an unsupported CPU, the tip is shown and init stops here. The reload receiver,
        // permission check, in-SDK flag and Wi-Fi listener are never set up in that case.
        if (!WXSoInstallMgrSdk.isCPUSupport()) {
            mTipView.setVisibility(View.VISIBLE);
            mTipView.setText(R.string.cpu_not_support_tip);
            return;
        } else {

            // The first render happens before any permission is requested. A later grant in
            // checkMustPermission renders again.
            loadWeexInterface();
        }

        // On a "js_framework_reload" broadcast, a fresh Weex instance is created and rendered. The
        // debug URL comes first, then the bundled "index.js" asset while sCurrentIp is still the
        // default, and otherwise the dev server index. This path never uses the plugin entry path
        // that loadWeexInterface uses.
        mReloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                createWeexInstance();
                if (checkAndRenderByUrl()) {
                    return;
                }
                if (TextUtils.equals(sCurrentIp, DEFAULT_IP)) {
                    renderPage(WXFileUtils.loadAsset("index.js", getApplicationContext()),
                            getIndexUrl());
                } else {
                    renderPageByURL(getIndexUrl());
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mReloadReceiver,
                new IntentFilter("js_framework_reload"));

        checkMustPermission();

        // Set here and cleared in onDestroy, so the flag is true only while this page is alive.
        MSmartH5.getInstance().setIsInSdk(true);

        // Balanced by the unregister call in onDestroy. Without it, onWifiConnected would keep
        // firing on a destroyed page.
        NetworkMonitor.getInstance().registerWifiNetworkEventListener(this);

        //将locationInfo置为空
        LocationInfoUtils.setLocationInfo("");

        //重置 token置为空
        Business.getInstance().setToken("");

    }

    /**
     * Runs at the start of initViewsAndEvents, before any extras are read or the page is rendered.
     */
    private void initDoorLockManager() {
        LogUtils.i(TAG, "call DoorLockManager init ....");
        DoorLockManager.getInstance().init(this, false);
    }

    /**
     * Returns true when the device type is unknown or the page was opened with
     * from="addsubdevice". Otherwise it returns false for types "0x20" and "20" and any type
     * containing ".doorlock". Example: "x.doorlock.9" from another source gives false.
     */
    private boolean isShowToolbar() {
        if (TextUtils.isEmpty(mDeviceType)) {
            return true;
        }

        String from = getIntent().getStringExtra("from");

        if (TextUtils.equals(from, "addsubdevice")) {
            return true;
        }

        //返回false不显示Android端toolbar
        return !TextUtils.equals("0x20", mDeviceType) && !TextUtils.equals("20", mDeviceType) && !mDeviceType.contains(".doorlock");
    }

    /**
     * The title is cleared and the current Wi-Fi is sent to the page on every resume, not only the
     * first. mWxSdkInstance must already exist, because fireWifiInfotoH5 uses it without a null
     * check.
     */
    @Override
    public void onResume() {
        super.onResume();
        toolbar.setTitle("");
        fireWifiInfotoH5();
        if (mWxSdkInstance != null) {
            mWxSdkInstance.onActivityResume();
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // The first resume delays the push message by 1000 ms through the toolbar's handler,
        // giving the page time to render before the message is sent.
        if (mIsFirstTimeResume) {
            mIsFirstTimeResume = false;
            //首次恢复时延时1秒将推送消息通知给H5
            toolbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    firePushMsgToH5();
                }
            }, 1000);
        }
    }

    /**
     * 将推送的消息通知给H5
     */
    private void firePushMsgToH5() {
        // Reads the "push_message" extra placed by startMessage. An empty or missing value is not
        // sent.
        String pushMsg = getIntent().getExtras().getString("push_message");
        if (!TextUtils.isEmpty(pushMsg)) {
            MSmartH5PushDispatcher.getInstance().dispatchMessage(pushMsg);
        }
    }

    /**
     * 当前的wifi名称通知给weex
     */
    private void fireWifiInfotoH5() {
        // Sends "receiveWifiMsg" with the current SSID. "wifiType" is added only for a 5G network,
        // so on 2.4G the key is left out rather than given a different value.
        WifiUtil wifiUtil = WifiUtil.getInstance(this);
        String ssid = wifiUtil.getCurrentSSID();
        Map<String, Object> params = new HashMap<>();
        params.put("selectedWifiName", ssid);
        if (WifiUtil.getInstance(mWxSdkInstance.getContext()).isWifi5G()) {
            params.put("wifiType", "5G");
        }
        LogUtils.i("fireWifiInfotoH5 to weex H5 : " + params.toString());
        mWxSdkInstance.fireGlobalEventCallback("receiveWifiMsg", params);
    }

    /**
     * Resolves the entry bundle through WeexPathManager for this plugin type. mRelativePath is
     * null unless the page was started with startCommunity.
     */
    private String getEntryJsPath() {
        return WeexPathManager.getInstance(mPluginType).getEntryFullPath(mRelativePath);
    }

    /**
     * Branches are tested in order and the first substring match wins. Types with no match get
     * "device/refresh.js". Example: "x.midea.light.003.002" matches the flood-light branch before
     * the later branch that lists "midea.light.003", so it gets "device/flood-light.js".
     * deviceType must not be null, because contains is called on it directly.
     */
    private String getEntryJsPath(String deviceType) {
        String jsPath = "device/refresh.js";
        if (deviceType.contains("kaadas.doorlock.001") || deviceType.contains("kaadas.doorlock.002") || deviceType.contains("hutlon.doorlock.001") || deviceType.contains("yangge.doorlock.003")
                || deviceType.contains("midea.doorlock.002") || deviceType.contains("midea.doorlock.003") || deviceType.contains("midea.doorlock.004") || deviceType.contains("midea.doorlock.005")
                || deviceType.contains("midea.doorlock.007")) {
            jsPath = "device/lock.js";
        } else if (deviceType.contains("midea.magnet.001") || deviceType.contains("midea.magnet.002") || deviceType.contains("jiayun.magnet.001") || deviceType.contains("midea.ir.001")
                || deviceType.contains("midea.ir.002") || deviceType.contains("lumi.sensor_magnet") || deviceType.contains("midea.doorlock") || deviceType.contains("jiayun.ir.001")
                || deviceType.contains("jiayun.switch.006") || deviceType.contains("midea.switch.006") || deviceType.contains("jiayun.env.001") || deviceType.contains("jiayun.env.002")
                || deviceType.contains("jiayun.env.004") || deviceType.contains("midea.env.004") || deviceType.contains("midea.env.001")
                || deviceType.contains("midea.env.002") || deviceType.contains("midea.env.003")
                || deviceType.contains("yangge.doorlock.001") || deviceType.contains("lioneer.windrain.001")) {
            jsPath = "device/refresh.js";
        } else if (deviceType.contains("midea.light.003.001") || deviceType.contains("midea.light.003.002") ||
                deviceType.contains("midea.light.003.003") || deviceType.contains("midea.light.003.004")) {//泛光灯的插件
            jsPath = "device/flood-light.js";
        } else if (deviceType.contains("jiayun.switch.001") || deviceType.contains("jiayun.switch.002") || deviceType.contains("jiayun.switch.003") ||
                deviceType.contains("jiayun.switch.004") || deviceType.contains("jiayun.light.001") || deviceType.contains("jiayun.light.002") ||
                deviceType.contains("jiayun.curtain.001") || deviceType.contains("jiayun.curtain.002") || deviceType.contains("laffey.switch.001") ||
                deviceType.contains("laffey.switch.002") || deviceType.contains("laffey.switch.003") || deviceType.contains("laffey.switch.004") ||
                deviceType.contains("midea.switch.001.001") || deviceType.contains("midea.switch.002.001") || deviceType.contains("midea.switch.003.001") ||
                deviceType.contains("midea.switch.004.001") || deviceType.contains("midea.light.001.001") || deviceType.contains("midea.light.002.001") ||
                deviceType.contains("midea.curtain.001.001") || deviceType.contains("midea.curtain.002.001") || deviceType.contains("midea.switch.001") ||
                deviceType.contains("midea.switch.002") || deviceType.contains("midea.switch.003") || deviceType.contains("midea.switch.004") ||
                deviceType.contains("midea.curtain.001") || deviceType.contains("midea.curtain.002") || deviceType.contains("midea.light.001") ||
                deviceType.contains("midea.light.002") || deviceType.contains("laffey.curtain.001") || deviceType.contains("laffey.curtain.002") ||
                deviceType.contains("honyar.curtain.001") || deviceType.contains("honyar.switch.001") || deviceType.contains("honyar.switch.002") ||
                deviceType.contains("honyar.switch.003") || deviceType.contains("midea.light.003") ||

                //多功能网关子设备
                deviceType.contains("midea.relay.001") || deviceType.contains("midea.singleline.001") || deviceType.contains("midea.singleline.002")) {

            jsPath = "device/refresh.js";

        } else if (deviceType.contains("jiayun.switch.005") || deviceType.contains("midea.switch.005")
                || deviceType.contains("laffey.switch.005")
                || deviceType.contains("honyar.switch.005")
                || deviceType.contains("midea.switch.005.001")) {
            jsPath = "device/scene.js";

        } else if (deviceType.contains("jiayun.access.001")
                || deviceType.contains("midea.access.001")) {
            return "device/door-access.js";
        } else if (deviceType.contains("midea.air.001")) {
            return "device/xin-feng-switch.js";
        } else if (deviceType.contains("midea.ir.002")) {
            return "device/hongwai.js";
        } else if (deviceType.contains("noah.air.001")) {
            return "device/windsystem.js";
        } else if (deviceType.contains("saswell.heat.001")) {
            return "device/floor-heating/floor-heating.js";
        } else if (deviceType.contains("midea.socket.001")) {
            return "device/socket/socket.js";
        }else if (deviceType.contains("jiayun.switch.007")
            || deviceType.contains("midea.switch.007.001") || deviceType.contains("midea.switch.007")
            || deviceType.contains("jiayun.switch.008")
            || deviceType.contains("midea.switch.008.001") || deviceType.contains("midea.switch.008")) {
            jsPath = "device/wegswitch/weg-switch.js";
        } else if (deviceType.contains("luftmon.alphair.001")) {
            jsPath = "device/airbox/airbox.js";
        } else if (deviceType.contains("dooya.curtain.001")) {
            jsPath = "device/curtainmotor/curtain-motor.js";
        }else if (deviceType.contains("jiayun.ir.002")) {
            jsPath = "device/infraredstudy/infrared-study.js";
        }else if (deviceType.contains("midea.cac.001")) {     //485协议空调的插件
            jsPath = "device/midea485cc/midea485cc.js";
        }else if (deviceType.contains("daikin.cac.001")) {
            jsPath = "device/daikin485cc/daikin485cc.js";
        }else if (deviceType.contains("zhonghong.cac.001")) {
            jsPath = "device/zhonghong485cc/zhonghong485cc.js";
        }

        return jsPath;
    }

    public void setEntryPage(String entryPage) {
        this.entryPage = entryPage;
    }

    public String getEntryPage() {
        return entryPage;
    }

    /**
     * Returns the int flag from the "isNeedGeneratePwd" extra, or 0 when it was not passed.
     */
    public int isNeedGeneratePwd() {
        return isNeedGeneratePwd;
    }

    public String getNavigate() {
        return navigate;
    }

    public void setNavigate(String navigate) {
        this.navigate = navigate;
    }

    /**
     * Also forwards the result to the Weex instance, so permission requests made from the page get
     * their answers.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mWxSdkInstance != null) {
            mWxSdkInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 900 is the request code used when performCodeWithPermission opens the app settings
        // screen. On return, the same five permissions are requested again whatever the result
        // code.
        if (requestCode == 900) { //从设置页返回后重新申请权限
            performCodeWithPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,//存储空间
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,//地理位置
                    Manifest.permission.READ_PHONE_STATE});
        }
        if (mWxSdkInstance != null) {
            // A scan result is handled only for requestCode 100 with resultCode 1101. The callback
            // runs once and is then cleared, so a later result cannot call it again.
            if (requestCode == 100) {
                if (resultCode == 1101) {
                    String scanData = data.getStringExtra("scanData");
                    if (mScanCallback != null) {
                        mScanCallback.onScanSuccessed(scanData);
                        mScanCallback = null;
                    }
                }
            }
        }
    }

    /**
     * Does not call super, so the back key never closes the page by itself. Instead the page gets
     * "leftBtnClick", just like the toolbar's navigation click, and decides what to do.
     */
    @Override
    public void onBackPressed() {
        Map<String, Object> params = new HashMap<>();
        params.put("data", "test");
        mWxSdkInstance.fireGlobalEventCallback("leftBtnClick", params);
    }

    /**
     * Native resources are released first: the wake lock, the plugin dialog if showing, pending
     * requests, and the Weex instance. The base teardown runs after that. Finally the reload
     * receiver is unregistered, an event with code 148 carrying the device id is posted (only when
     * one was parsed), and the SDK flag and Wi-Fi listener are cleared.
     */
    @Override
    public void onDestroy() {
        releaseWakeLock();
        if (mWeexPluginUpdateNoticeDialog != null && mWeexPluginUpdateNoticeDialog.isShowing()) {
            mWeexPluginUpdateNoticeDialog.dismiss();
            mWeexPluginUpdateNoticeDialog = null;
        }
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
        if (mWxSdkInstance != null) {
            mWxSdkInstance.onActivityDestroy();
        }
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReloadReceiver);

        LogUtils.i(TAG, " call DoorLockManager onDestroy....");
        if (!TextUtils.isEmpty(mDeviceId)) {
            EventBus.getDefault().post(new EventCenter<>(148, mDeviceId));
        }

        MSmartH5.getInstance().setIsInSdk(false);
        NetworkMonitor.getInstance().unRegisterWifiNetworkEventListener(this);
    }

    /**
     * Shows the render error code and message in the tip view. It also clears the stored
     * "sp_key_debug_url" preference.
     */
    @Override
    public void onException(WXSDKInstance wxsdkInstance, String errCode, String msg) {
        super.onException(wxsdkInstance, errCode, msg);
        mTipView.setVisibility(View.VISIBLE);
        mTipView.setText(" && error message :" + msg + " and render error: error code = " + errCode);
        SharedPreferencesUtils.setParam(this, "sp_key_debug_url", "");
    }

    /**
     * Hides the tip view, which may still show an earlier render error.
     */
    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        super.onRenderSuccess(instance, width, height);
        mTipView.setVisibility(View.GONE);
    }

    public void setStatusBarTransparent() {
    }


    /**
     * Clears the translucent-status flag and draws the layout under a transparent status bar. Dark
     * (light-status-bar) icons are requested only when isShowToolbar() is true.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarUpperAPI21() {
        // 设置状态栏透明
        Window window = getWindow();
        // 清除LayoutParams.FLAG_TRANSLUCENT_STATUS
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (isShowToolbar()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onEventComing(EventCenter eventCenter) {
        super.onEventComing(eventCenter);
        int eventCode = eventCenter.getEventCode();
        switch (eventCode) {
            // A non-cancellable notice. Only the confirm button goes on to reLogin.
            case 210: //被踢下线
                DialogUtils.getDialogBuilder(mContext)
                        .setTitle(R.string.dialog_title_tips).setMessage(getString(R.string.dialog_kict_off_tips)).setPositiveButton(R.string.confirm)
                        .setCanCancelButtonDismiss(false).setClickCallBack(new CommonDialog.DialogCallback() {
                    @Override
                    public void onDialogCallback(boolean b, boolean isChecked, int requestCode) {
                        if (b) {
                            reLogin();
                        }
                    }
                }).show();
                break;
            // Shows a toast and logs out right away, without asking the user.
            case 212: // 刷新token失效
                ToastUtil.showToast(this, getString(R.string.dialog_refresh_token_expired));
                reLogin();
                break;
            // Here confirming only closes this page. No login state is cleared.
            case 213: // token时效
                DialogUtils.getDialogBuilder(mContext)
                        .setTitle(R.string.dialog_title_tips).setMessage(getString(R.string.dialog_token_expired_in_third))
                        .setPositiveButton(R.string.confirm).setCanCancelButtonDismiss(false).setClickCallBack(new CommonDialog.DialogCallback() {
                    @Override
                    public void onDialogCallback(boolean b, boolean isChecked, int requestCode) {
                        if (b) {
                            finish();
                        }
                    }
                }).show();
                break;
            // Has no break on purpose: after starting the gateway search service, it goes on into
            // the bind-room handling below.
            case 2142://启动局域网搜索网关服务，之后继续按绑定房间处理
                Intent intent = new Intent(this, GatewayFindService.class);
                startService(intent);
            case 2136: //绑定房间
                // The event data must be an HKCameraBean. A null payload ends handling without
                // telling the page.
                HKCameraBean deviceBean = (HKCameraBean) eventCenter.getData();
                if (deviceBean == null) {
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                params.put("deviceId", deviceBean.devId);
                params.put("modelId", deviceBean.getDeviceType());
                params.put("deviceName", deviceBean.devName);
                // The page gets {"data": {deviceId, modelId, deviceName}}. The delete and rename
                // cases below send the same shape under different event names.
                data.put("data", params);
                LogUtils.i("通知H5绑定房间区域，params : " + data + " , mWxSdkInstance : " + mWxSdkInstance);
                if (mWxSdkInstance != null) {
                    mWxSdkInstance.fireGlobalEventCallback("deviceBindRoom", data);
                }
                break;
            case 2134: //删除设备
                HKCameraBean delDeviceBean = (HKCameraBean) eventCenter.getData();
                if (delDeviceBean == null) {
                    return;
                }
                Map<String, Object> delParams = new HashMap<>();
                Map<String, Object> delData = new HashMap<>();
                delParams.put("deviceId", delDeviceBean.devId);
                delParams.put("modelId", delDeviceBean.getDeviceType());
                delParams.put("deviceName", delDeviceBean.devName);
                delData.put("data", delParams);
                LogUtils.i("通知H5删除设备，params : " + delData + " , mWxSdkInstance : " + mWxSdkInstance);
                if (mWxSdkInstance != null) {
                    mWxSdkInstance.fireGlobalEventCallback("deviceDeleteNotice", delData);
                }
                break;
            case 2135: //修改设备名
                HKCameraBean modifyDeviceBean = (HKCameraBean) eventCenter.getData();
                if (modifyDeviceBean == null) {
                    return;
                }
                Map<String, Object> modifyParams = new HashMap<>();
                Map<String, Object> modifyData = new HashMap<>();
                modifyParams.put("deviceId", modifyDeviceBean.devId);
                modifyParams.put("modelId", modifyDeviceBean.getDeviceType());
                modifyParams.put("deviceName", modifyDeviceBean.devName);
                modifyData.put("data", modifyParams);
                LogUtils.i("通知H5更改设备名，params : " + modifyData + " , mWxSdkInstance : " + mWxSdkInstance);
                if (mWxSdkInstance != null) {
                    mWxSdkInstance.fireGlobalEventCallback("deviceModifyNotice", modifyData);
                }
                break;
            case 2141: //推送初始化成功
                // Only the entry page on top of WXActivityManager registers. With several entry
                // pages stacked, push registration is sent once.
                if (TextUtils.equals(getWXIndexUuid(), WXActivityManager.getInstance().getTopWXActivityUuid())) {
                    LogUtils.i(TAG, "onEventComing() push init success");
                    pushRegister();
                }
                break;
            case 2139: //蓝牙连接
                LogUtils.i("蓝牙连接上, mWxSdkInstance : " + mWxSdkInstance);
                Map<String, Object> bluetoothState1 = new HashMap<>();
                bluetoothState1.put("bluetoothState", 1);
                if (mWxSdkInstance != null) {
                    mWxSdkInstance.fireGlobalEventCallback("bluetoothStateChange", bluetoothState1);
                }
                break;
            case 2140: //蓝牙断开
                LogUtils.i("蓝牙断开, mWxSdkInstance : " + mWxSdkInstance);
                Map<String, Object> bluetoothState0 = new HashMap<>();
                bluetoothState0.put("bluetoothState", 0);
                if (mWxSdkInstance != null) {
                    mWxSdkInstance.fireGlobalEventCallback("bluetoothStateChange", bluetoothState0);
                }
                break;

            // Both codes are handled the same way. The message goes only to the top entry page,
            // and only when it is non-empty and the instance exists.
            case 2137: //推送消息
            case 2138:
                String pushMsg = (String) eventCenter.getData();

                LogUtils.i(TAG, "pushMsg : " + pushMsg);

                if (mWxSdkInstance != null && !TextUtils.isEmpty(pushMsg) && TextUtils.equals(getWXIndexUuid(), WXActivityManager.getInstance().getTopWXActivityUuid())) {
                    Map<String, Object> params2 = new HashMap<>();
                    params2.put("pushMsg", pushMsg);
                    LogUtils.i(TAG, "fireGlobalEventCallback() PushNotify : " + params2.toString());
                    mWxSdkInstance.fireGlobalEventCallback("PushNotify", params2);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Marks the SDK as logged out and clears the stored refresh token. It then starts the login
     * screen by action and closes this page.
     */
    private void reLogin() {
        SDKContext.getInstance().setLogined(false);
        SharedPreferencesUtils.setParam(this, "refreshToken", "");
        IntentUtils.startActivityIntent(this, "com.mideadc.smartlife.login");
        finish();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Disconnects are ignored. Only a connect sends anything to the page.
     */
    @Override
    public void onWifiDisconnected(WifiInfo info) {

    }

    /**
     * Sends "receiveWifiChange". WifiInfo.getSSID() may return the name wrapped in double quotes.
     * A null info sends an empty map.
     */
    @SuppressLint("WifiManagerPotentialLeak")
    @Override
    public void onWifiConnected(WifiInfo info) {
        //将wifi变化通知给weex
        HashMap<String, Object> params = new HashMap<>();

        if (info != null) {
            params.put("selectedWifiName", info.getSSID());
        }

        LogUtils.d("return to weex : " + params.toString());
        if (mWxSdkInstance != null) {
            mWxSdkInstance.fireGlobalEventCallback("receiveWifiChange", params);
        }
    }

    /**
     * Uses a partial wake lock with ON_AFTER_RELEASE and no timeout. It stays held until
     * releaseWakeLock is called, which onDestroy does.
     */
    public void acquireWakeLock() {
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) SDKContext.getInstance().getContext().getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, WXEntryActivity.class.getCanonicalName());
            LogUtils.d(TAG, "call acquireWakeLock");
            mWakeLock.acquire();
        }
    }

    /**
     * Releases only a lock that is held. It then drops the reference so acquireWakeLock can create
     * a new one.
     */
    public void releaseWakeLock() {
        if (null != mWakeLock && mWakeLock.isHeld()) {
            LogUtils.d(TAG, "call releaseWakeLock");
            mWakeLock.release();
            mWakeLock = null;
        }
    }
/* ************************************* 在H5设备中用到一些api方法****************************************************** */

    public String getViewTag() {
        return viewTag;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public static String getIndexUrl() {
        return "http://" + sCurrentIp + ":12580/examples/build/index.js";
    }

    /**
     * Same as startMessage with no push message, so no "push_message" extra is added.
     */
    public static void startNormal(Context context, @WeexPathManager.PluginType String pluginType, boolean needCheckWeexPluginVer) {
        startMessage(context, pluginType, needCheckWeexPluginVer, null);
    }

    /**
     * The intent is limited to the SDK context's own package. A non-empty pushMsg is sent to the
     * page after the first resume.
     */
    public static void startMessage(Context context, @WeexPathManager.PluginType String pluginType, boolean needCheckWeexPluginVer, String pushMsg) {
        Intent intent = new Intent(context, WXEntryActivity.class);
        intent.setPackage(SDKContext.getInstance().getContext().getPackageName());
        intent.putExtra("key_weex_plugin_type", pluginType);
        intent.putExtra("need_check_weex_plugin_ver", needCheckWeexPluginVer);
        if (!TextUtils.isEmpty(pushMsg)) {
            intent.putExtra("push_message", pushMsg);
        }
        context.startActivity(intent);
    }

    /**
     * Same as the four-argument overload with the plugin version check turned off.
     */
    public static void startMessage(Context context, @WeexPathManager.PluginType String pluginType, String pushMsg) {
        Intent intent = new Intent(context, WXEntryActivity.class);
        intent.setPackage(SDKContext.getInstance().getContext().getPackageName());
        intent.putExtra("key_weex_plugin_type", pluginType);
        intent.putExtra("need_check_weex_plugin_ver", false);
        if (!TextUtils.isEmpty(pushMsg)) {
            intent.putExtra("push_message", pushMsg);
        }
        context.startActivity(intent);
    }

    //小区用的抽取的方法
    public static void startCommunity(Context context, @WeexPathManager.PluginType String pluginType, boolean needCheckWeexPluginVer, String weexSubPath) {
        // Adds "weex_sub_path", which becomes mRelativePath and chooses the entry bundle inside
        // the plugin through getEntryJsPath.
        Intent intent = new Intent(context, WXEntryActivity.class);
        intent.setPackage(SDKContext.getInstance().getContext().getPackageName());
        intent.putExtra("key_weex_plugin_type", pluginType);
        intent.putExtra("need_check_weex_plugin_ver", needCheckWeexPluginVer);
        intent.putExtra("weex_sub_path", weexSubPath);
        context.startActivity(intent);
    }

    //调试用：直接加载指定地址的weex页面
    public static void startForDebug(Context context, String bundleUrl) {
        // Sets only the bundle URL. checkAndRenderByUrl then takes priority on every render path
        // and skips the plugin entry path.
        Intent intent = new Intent(context, WXEntryActivity.class);
        intent.setPackage(SDKContext.getInstance().getContext().getPackageName());
        intent.putExtra("weex_bundle_url", bundleUrl);
        context.startActivity(intent);
    }

    /**
     * Called from initViewsAndEvents and again after permissions are granted. Each call renders
     * the page again into the same instance.
     */
    private void loadWeexInterface() {
        //在debug模式下已按指定地址加载
        if (checkAndRenderByUrl())
            return;

        if (TextUtils.equals(sCurrentIp, DEFAULT_IP)) { //from local files

            String jsPath = getEntryJsPath();
            LogUtils.i(TAG, "从本地文件加载 jsPath : " + jsPath);
            // The bundle URL is set to the file path before rendering, so the instance is tied to
            // the entry file that was loaded.
            mWxSdkInstance.setBundleUrl(jsPath);
            renderPage(WXFileUtils.loadFileOrAsset(jsPath, this), jsPath);
        } else {
            renderPageByURL(getIndexUrl());
        }
    }

    /**
     * 向后台注册推送信息
     */
    private void pushRegister() {
        // The body holds the provider name, the OS and the SDK's push device id. If building the
        // JSON fails, the error is printed and the request is sent with whatever fields were
        // added.
        JSONObject jsonObject = new JSONObject();
        try {
            String pushDeviceId = SDKContext.getInstance().getPushDeviceId();
            jsonObject.put("providerNo", "AliyunPush");
            jsonObject.put("appDeviceOs", "Android");
            jsonObject.put("appDeviceId", pushDeviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request runs on the IO scheduler and its result comes back on the main thread. The
        // disposable goes into mCompositeDisposable, so onDestroy cancels it. Errors are only
        // logged.
        RetrofitManager.getInstance().getApiService().post("/sl/app/push/register/user", jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<MSHomeResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(TAG, "pushRegister() onError error : " + e.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(MSHomeResponse response) {
                        LogUtils.d(TAG, "pushRegister() success");
                    }
                });
    }

    /**
     * Sends "PushNotify" with the "push_message" extra. Unlike the EventBus path, it does not
     * check whether this page is on top.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //将推送消息通知给H5
        String pushMsg = getIntent().getExtras().getString("push_message");
        LogUtils.i(TAG, "onNewIntent() pushMsg : " + pushMsg);
        if (mWxSdkInstance != null && !TextUtils.isEmpty(pushMsg)) {
            Map<String, Object> params2 = new HashMap<>();
            params2.put("pushMsg", pushMsg);
            LogUtils.i(TAG, "onNewIntent() PushNotify : " + params2.toString());
            mWxSdkInstance.fireGlobalEventCallback("PushNotify", params2);
        }
    }

    /**
     * Requests the permissions through the base class. A grant renders the page and checks the
     * plugin version, the same as checkMustPermission. A denial explains each group that was
     * refused and offers to open the settings screen.
     */
    public void performCodeWithPermission(String[] permissionArr) {
        requestPermissions(permissionArr, new PermissionCallback() {

            @Override
            public void onPermissionsGranted() {
                //权限通过
                loadWeexInterface();
                checkWeexPluginVersion();
            }

            @Override
            public void onPermissionsDenied(List<String> denyPermissionList) {
                //权限拒绝
                if (denyPermissionList != null && denyPermissionList.size() > 0) {
                    //权限被拒绝
                    StringBuilder permissionText = new StringBuilder();
                    // One text is added per denied group. For example, if only READ_PHONE_STATE is
                    // denied, the message contains just the phone-status text.
                    if (denyPermissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || denyPermissionList.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        permissionText.append(getString(R.string.storage_space_data_storage_use));
                    }
                    if (denyPermissionList.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                            || denyPermissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        permissionText.append(getString(R.string.location_info_use_distribution_services));
                    }
                    if (denyPermissionList.contains(Manifest.permission.READ_PHONE_STATE)) {
                        permissionText.append(getString(R.string.read_phone_status_use));
                    }

                    // The dialog cannot be cancelled and has only a "go to settings" button. The
                    // only way forward is to leave for the settings screen.
                    DialogUtils.getDialogBuilder(WXEntryActivity.this).setTitle(R.string.app_name)
                            .setMessage(getString(R.string.dialog_rationale_ask_again, permissionText.toString()))
                            .setPositiveButton(R.string.goto_setting).setClickCallBack(new CommonDialog.DialogCallback() {
                        @Override
                        public void onDialogCallback(boolean confirm, boolean isChecked, int requestCode) {
                            // Opens this app's details screen with request code 900. Coming back
                            // lands in onActivityResult, which requests the permissions again.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 900);
                        }
                    }).setCancelable(false).show();
                }
            }

            @Override
            public void showRequestPermissionRationale() {
            }
        });
    }

}
