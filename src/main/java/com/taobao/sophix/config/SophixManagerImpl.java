/*
 * Coordinates hot-patch setup and loading for an Android app: setters collect the application,
 * version, secrets, listener and options, then initialize() validates them, checks for app or
 * system updates and loads any stored patch through PatchManager. Patch queries by server, QR code
 * or local file run on TaskExecutor and report progress as numeric codes through callbacks, and
 * they refuse to run until initialize() has completed. State that must survive restarts (app
 * version, patch version, patch type, crash count, hot-fix flag) lives in SharedPrefs.
 * prepareCrashHandler, startPatchLoading, clearCrashFlag and killProcessSafely share a
 * launch-crash counter that forces a patch clean after three failed launches.
 */
package com.taobao.sophix.config;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.alibaba.sdk.android.utils.AMSDevReporter;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.aidl.AidlListenerWrapper;
import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.request.RequestParams;
import com.taobao.sophix.core.dex.patch.DexPatchHelper;
import com.taobao.sophix.utils.DeviceSupport;
import com.taobao.sophix.utils.SharedPrefs;
import com.taobao.sophix.utils.SophixLogger;
import com.taobao.sophix.utils.TaskExecutor;
import com.taobao.sophix.listener.PatchLoadStatusListener;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SophixManagerImpl {
    private static final String SP_APP_BUILD = "happ_version";
    private static final String SP_CRASH_NUM = "happ_crash_num";
    private static final String SP_SYSTEM_FINGERPRINT = "sophix_system_fingerprint";
    private static final String INVALID_SYSTEM = "INVALID_SYSTEM_FINGERPRINT";
    private static final String SP_IS_HOT_FIX = "happ_ishotfix";
    private static final String TAG = "SophixManager";
    private static final String SP_PATCH_VERSION = "hpatch_version";
    /**
     * Besides the log level, gates loadLocalPatch, which refuses any local file while this is
     * false.
     */
    public boolean debuggable = false;
    public Application application;
    public AidlListenerWrapper listenerStub;
    /**
     * Set only as the last step of a successful initialize(), and read from TaskExecutor threads,
     * hence volatile.
     */
    public volatile boolean initialized;
    public String appVersion;
    /**
     * Loaded from preferences in checkAppUpdate; -1 marks a patch loaded from a local file.
     */
    public int patchVersion = 0;
    public String idSecret;
    public SecretStore secrets = new SecretStore();
    public PatchManager patchManager = new PatchManager();
    public String sessionId;
    public boolean mainProcess = true;
    public String utdid;
    /**
     * Time of the last accepted server query; starts at 0, so the first query always passes the
     * 3-second limit.
     */
    public long lastRequestTime;
    /**
     * Stays null until setLoadOptions is first called.
     */
    public LoadOptions loadOptions;
    public PatchType patchType = PatchType.PATCH_NORMAL;

    public enum PatchType {
        PATCH_NORMAL, PATCH_SCAN, PATCH_LOCAL;

        /**
         * Codes 0 and 1 map to normal and scan; 2 and every other value, negative ones included,
         * fall to local. These codes equal the ordinals that setPatchType persists, so a stored
         * type reads back unchanged.
         */
        public static PatchType fromCode(int code) {
            switch (code) {
                case 0: {
                    return PATCH_NORMAL;
                }
                case 1: {
                    return PATCH_SCAN;
                }
                case 2:
                default: {
                    return PATCH_LOCAL;
                }
            }
        }
    }

    public void initLogger() {
        SophixLogger.setLogEnabled(true);
        SophixLogger.setLogLevel(SophixLogger.LogLevel.V);
    }

    public void setApplication(Application app) {
        this.application = app;
    }

    public void setListener(PatchLoadStatusListener listener) {
        listenerStub = new AidlListenerWrapper(listener);
    }

    public void excludeFromDexPatch(Class<?> clazz) {
        DexPatchHelper.addClass(clazz);
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void putSecretOption(String key, int retry) {
        secrets.putOption(key, retry);
    }

    /**
     * Delegates directly with no initialization check; callers in this class check it before
     * calling.
     */
    public void loadPatch(final String patchPath, final int tinkerSdkVersion, final PatchCallback callback, final boolean sync) {
        patchManager.loadPatch(patchPath, tinkerSdkVersion, callback, sync);
    }

    /**
     * The initialization check runs on the executor thread, so a failure reaches the callback
     * (code 2) asynchronously. On success, code 0 is sent and the patch type is persisted as scan
     * before the query is handed to the secret store.
     */
    public void queryPatchByQR(final String qrCodeData, final PatchCallback callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    SophixLogger.e(TAG, "queryPatchByQR",
                            "didn't initialize hotfix sdk or initialize fail.");
                    ProcessUtils.notifyCallback(callback, 2, "didn't initialize hotfix sdk or initialize fail.");
                    return;
                }
                setPatchType(PatchType.PATCH_SCAN);
                ProcessUtils.notifyCallback(callback, 0, "ready to start.");
                secrets.queryPatchByQR(qrCodeData, callback);
            }
        });
    }

    /**
     * Values set here win over manifest meta-data, because checkMetaData fills only secrets that
     * are still null.
     */
    public void setSecrets(String idSecret, String appSecret, String RSASecret) {
        this.idSecret = idSecret;
        secrets.setRsaSecret(RSASecret);
        secrets.setAppSecret(appSecret);
    }

    /**
     * Only logs when called after initialize() and still applies the new flag and log level.
     */
    public void setDebuggable(boolean debuggable) {
        if (initialized) {
            SophixLogger.e(TAG, "can not set debuggable state again...");
        }
        this.debuggable = debuggable;
        if (debuggable) {
            SophixLogger.setLogLevel(SophixLogger.LogLevel.D);
        } else {
            SophixLogger.setLogLevel(SophixLogger.LogLevel.I);
        }
    }

    /**
     * Only the first call takes effect; later calls leave the existing options untouched.
     */
    public void setLoadOptions(boolean runWhileUnSecurity, boolean
            runWhileFingerPrintChanged, boolean destoryWhileBooting, boolean cleanUp) {
        if (loadOptions == null) {
            loadOptions = new LoadOptions();
            loadOptions.runWhileFingerPrintChanged = runWhileFingerPrintChanged;
            loadOptions.destoryWhileBooting = destoryWhileBooting;
            loadOptions.cleanUp = cleanUp;
            loadOptions.runWhileUnSecurity = runWhileUnSecurity;
        }
    }

    /**
     * Synchronized and returns at once after a success. Each failure path returns before
     * initialized is set, so a later call can try again.
     */
    public synchronized void initialize() {
        if (initialized) {
            return;
        }

        SophixLogger.i(TAG, "Sophix 3.0.8 starting....");
        mainProcess = ProcessUtils.isMainProcess(application);

        // Runs after the main-process check, so mainProcess is assigned even when the arguments
        // are rejected.
        if (application == null || TextUtils.isEmpty(appVersion)) {
            SophixLogger.e(TAG, "initialize", "error, illegal arguments", "app", application,
                    "appVersion", appVersion);
            return;
        }
        if (!DeviceSupport.isSupported()) {
            SophixLogger.e(TAG, "initialize", "current device does't support hotfix.");
            ProcessUtils.notifyCallback(listenerStub, 4, "current device does't support hotfix.");
            return;
        }
        try {
            patchManager.initPatchDir();
        } catch (Exception e) {
            SophixLogger.d(TAG, "initialize make patch file dir failed ", e);
            return;
        }

        long begin = System.currentTimeMillis();
        // A missing secret makes checkMetaData throw, and this catch turns it into a silent failed
        // initialization.
        try {
            checkMetaData();
        } catch (Throwable e) {
            SophixLogger.d(TAG, "initialize error", e);
            return;
        }
        SophixLogger.d(TAG, "initialize", "appVersion", appVersion, "PatchVersion", "2.0", "android sdk",
                Build.VERSION.SDK_INT);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            SophixLogger.w(TAG, "SophixManagerImpl initialize not in main thread but recommend to best call in main thread");
        }
        Config.setDebug(false);
        Config.setLogEnabled(false);
        sessionId = ProcessUtils.buildDeviceInfo();
        // The app-update check must run first: it may clean patches and reset preferences before
        // the patch version and type are read and the stored patch is loaded.
        checkAppUpdate();
        checkSystemOTA();
        patchType = PatchType.fromCode(SharedPrefs.getInt(application, "hpatch_type", PatchType.PATCH_NORMAL.ordinal()));
        startPatchLoading();
        initialized = true;
        SophixLogger.d(TAG, "initialize", "time consumed(ms)", System.currentTimeMillis() - begin);
    }

    public void setPatchVersion(int patchVersion) {
        this.patchVersion = patchVersion;
    }

    public void setPatchDir(String dirPath) {
        patchManager.setPatchDir(dirPath);
    }

    public void setPatchProperty(String key, int value) {
        DeviceSupport.setProperty(key, value);
    }

    /**
     * The debuggable check runs on the calling thread, so code 21 is reported synchronously. An
     * empty path later returns without any callback.
     */
    public void loadLocalPatch(final String filePath, final PatchCallback callback) {
        if (!debuggable) {
            ProcessUtils.notifyCallback(callback, 21, "debuggable is false! forbid loading local patch for secure reason!");
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                if (!initialized) {
                    ProcessUtils.notifyCallback(callback, 2, "didn't initialize hotfix sdk or initialize fail.");
                    return;
                }
                setPatchType(PatchType.PATCH_LOCAL);
                ProcessUtils.notifyCallback(callback, 0, "ready to start.");
                // Passes -1 as the SDK version and loads asynchronously; the patch version is then
                // persisted as -1 to mark the patch as local.
                loadPatch(filePath, -1, callback, false);
                patchVersion = -1;
                SharedPrefs.putInt(application, "hpatch_version", patchVersion);
            }
        });
    }

    /**
     * Checks run in order: initialized (code 2), a utdid that can be resolved (also code 2), main
     * process (code 3), then rate limit (code 19). Only a request that passes them all reports
     * code 0 and queries the server.
     */
    public void queryAndLoadNewPatch() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    SophixLogger.e(TAG, "queryAndLoadNewPatch",
                            "didn't initialize hotfix sdk or initialize fail.");
                    ProcessUtils.notifyCallback(listenerStub, 2, "didn't initialize hotfix sdk or initialize fail.");
                    return;
                }
                if ((utdid == null && !ensureUtdid())) {
                    SophixLogger.e(TAG, "queryAndLoadNewPatch",
                            "you should include utdid in build.gradle!");
                    ProcessUtils.notifyCallback(listenerStub, 2, "didn't initialize hotfix sdk or initialize fail.");
                    return;
                }
                if (!mainProcess) {
                    SophixLogger.d(TAG, "queryAndLoadNewPatch",
                            "only allow query in main process.");
                    ProcessUtils.notifyCallback(listenerStub, 3, "only allow query in main process.");
                    return;
                }
                // Example: an accepted call at t=10000 ms and another at t=12000 ms gives 2000 <
                // 3000, so the second is rejected. Rejected calls leave lastRequestTime unchanged,
                // so the window always counts from the last accepted call.
                if (System.currentTimeMillis() - lastRequestTime < 3000) {
                    ProcessUtils.notifyCallback(listenerStub, 19, "two consecutive request should not short then 3s.");
                    return;
                }
                lastRequestTime = System.currentTimeMillis();
                setPatchType(PatchType.PATCH_NORMAL);
                ProcessUtils.notifyCallback(listenerStub, 0, "ready to start.");
                secrets.queryPatch(listenerStub);
            }
        });
    }

    /**
     * The two clean methods differ only in the flag passed to PatchManager.clean. Both reset
     * preferences, which also drops the crash counter.
     */
    public void cleanPatches() {
        SophixLogger.w(TAG, "cleanPatches");
        patchManager.clean(true);
        resetSharedPreferences();
    }

    public void cleanPatchesBeforeUpdate() {
        SophixLogger.d(TAG, "cleanPatchesBeforeUpdate");
        patchManager.clean(false);
        resetSharedPreferences();
    }

    public void reportActive() {
        Map<String, Object> extInfo = new HashMap<String, Object>();
        extInfo.put(AMSDevReporter.AMSSdkExtInfoKeyEnum.AMS_EXTINFO_KEY_VERSION.toString(), "3.0.8");
        AMSDevReporter.asyncReport(application, AMSDevReporter.AMSSdkTypeEnum.AMS_HOTFIX, extInfo);
        SophixLogger.v(TAG, "device is active.");
    }

    /**
     * When the stored version differs, including the first run where the default sentinel is
     * returned, patches are cleaned. That reset writes the current appVersion, so the next launch
     * with the same version skips the clean.
     */
    private void checkAppUpdate() {
        String oldAppVersion = SharedPrefs.getString(application, SP_APP_BUILD, "NO_FOUND_SOPHIX_APP_VERSION");
        if (!oldAppVersion.equals(appVersion)) {
            SophixLogger.d(TAG, "app is updated. clean old patch.");
            cleanPatches();
        }
        patchVersion = SharedPrefs.getInt(application, SP_PATCH_VERSION, 0);
    }

    /**
     * Clears odex files only when a fingerprint was stored earlier and differs from the current
     * build; a missing entry never triggers a clear.
     */
    private void checkSystemOTA() {
        String oldFingerprint = SharedPrefs.getString(application, SP_SYSTEM_FINGERPRINT, INVALID_SYSTEM);
        if (!oldFingerprint.equals(INVALID_SYSTEM)
                && !oldFingerprint.equals(Build.FINGERPRINT)) {
            SophixLogger.i(TAG, "checkSystemOTAHappened", "OTA happened, clear odex files...");
            patchManager.clearOdexFiles();
        }
    }

    /**
     * Builds a bit mask of secrets still missing: 4 for id, 2 for app, 1 for RSA. Example: id and
     * RSA missing gives 4 + 1 = 5, and the exception message ends in 5.
     */
    private void checkMetaData() throws PackageManager.NameNotFoundException {
        if (application != null) {
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            String idSecret = appInfo.metaData.getString("com.taobao.android.hotfix.IDSECRET");
            String appSecret = appInfo.metaData.getString("com.taobao.android.hotfix.APPSECRET");
            String RSASecret = appInfo.metaData.getString("com.taobao.android.hotfix.RSASECRET");
            int value = 0;
            if (this.idSecret == null) {
                this.idSecret = idSecret;
            } else {
                SophixLogger.v(TAG, "idSecret is already set. skip...");
            }
            if (secrets.getAppSecret() == null) {
                secrets.setAppSecret(appSecret);
            } else {
                SophixLogger.v(TAG, "appSecret is already set. skip...");
            }
            if (secrets.getRsaSecret() == null) {
                secrets.setRsaSecret(RSASecret);
            } else {
                SophixLogger.v(TAG, "rsaSecret is already set. skip...");
            }
            value += this.idSecret == null ? 4 : 0;
            value += secrets.getAppSecret() == null ? 2 : 0;
            value += secrets.getRsaSecret() == null ? 1 : 0;
            if (value != 0) {
                throw new RuntimeException("Meta of manifest has empty value! " + value);
            }
        }
    }

    /**
     * The hot-fix flag is read before the clear and written back, along with the current patch and
     * app versions. Everything else is dropped, the crash counter included.
     */
    private void resetSharedPreferences() {
        if (application == null) {
            SophixLogger.w(TAG, "resetSharePreferences", "fail!");
            return;
        }
        boolean hasUnofficialRelease = SharedPrefs.getBoolean(application, SP_IS_HOT_FIX, false);
        SharedPrefs.clear(application);
        SharedPrefs.putInt(application, SP_PATCH_VERSION, patchVersion);
        SharedPrefs.putString(application, SP_APP_BUILD, appVersion);
        SharedPrefs.putBoolean(application, SP_IS_HOT_FIX, hasUnofficialRelease);
    }

    /**
     * Resets the crash counter only when the crash handler is installed and has not recorded a
     * crash in this process.
     */
    private void clearCrashFlag() {
        if (CrashHandler.isHandlerInstalled() && !CrashHandler.isCrashed()) {
            SharedPrefs.remove(application, SP_CRASH_NUM);
            SophixLogger.d(TAG, "loadLocalPatch", "clear crash flag");
        }
    }

    /**
     * Resolves the utdid by reflection so the class is needed only at run time. It calls the
     * static getUtdid with a null receiver and URL-encodes the result as UTF-8. Any throwable,
     * such as a missing class, yields false and leaves utdid null.
     */
    private boolean ensureUtdid() {
        try {
            SophixManager.getInstance();
            Class<?> claxx = application.getClassLoader().loadClass("com.ta.utdid2.device.UTDevice");
            Method method = claxx.getDeclaredMethod("getUtdid", Context.class);
            //noinspection ConstantConditions
            String rawUtdid = (String) method.invoke(null, application.getApplicationContext());
            utdid = URLEncoder.encode(rawUtdid, "UTF-8");
            return true;
        } catch (Throwable e) {
            SophixLogger.v(TAG, "fail to init utdid", e);
            return false;
        }
    }

    /**
     * Example: prepareCrashHandler raises the counter at each main-process launch; three launches
     * that each die within three seconds leave it at 3, so the fourth launch cleans patches before
     * loading.
     */
    private void startPatchLoading() {
        int failTime = SharedPrefs.getInt(application, SP_CRASH_NUM, 0);
        if (failTime >= 3) {
            SophixLogger.w(TAG, "initialize",
                    "judge continuous launch crash more than three times, just force clean patch");
            cleanPatches();
        }
        // Loads from the patch path after any clean above, so after three crashes no stale patch
        // is loaded.
        patchManager.loadExistingPatch(patchManager.getPatchPath(), true, patchVersion, listenerStub);

        // A launch that survives a few seconds is not counted as a crash.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000 * 3);
                } catch (InterruptedException e) {
                    SophixLogger.w(TAG, "loadLocalPatch", "InterruptedException in sleep");
                }
                // Only the main process counts launches in prepareCrashHandler, so only it clears
                // the counter.
                if (mainProcess) {
                    clearCrashFlag();
                }
            }
        });
    }

    /**
     * Writing 3 meets the threshold in startPatchLoading, so the next start cleans patches.
     * killProcessSafely leaves the value in place because it is not below 3.
     */
    public void setCleanPatchFlag() {
        SophixLogger.i(TAG, "set flags for clean patch next starting");
        SharedPrefs.putInt(application, SP_CRASH_NUM, 3);
    }

    /**
     * Persists the ordinal so initialize() can restore the type through fromCode on the next
     * launch.
     */
    private void setPatchType(PatchType patchType) {
        this.patchType = patchType;
        SharedPrefs.putInt(application, "hpatch_type", patchType.ordinal());
    }

    /**
     * Returns null when no utdid can be resolved, so callers must handle a missing result.
     */
    public RequestParams buildRequestParams(int requestType) {
        if (utdid == null && !ensureUtdid()) {
            SophixLogger.e(TAG, "getReqParams", "you didn't include utdid in build.gradle!");
            return null;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.idSecret = idSecret;
        requestParams.utdid = utdid;
        requestParams.sessionId = sessionId;
        requestParams.appVersion = appVersion;
        requestParams.requestType = requestType;
        return requestParams;
    }

    public PatchManager getPatchManager() {
        return patchManager;
    }

    public int getPatchVersion() {
        return patchVersion;
    }

    public boolean isMainProcess() {
        return mainProcess;
    }

    public PatchType getPatchType() {
        return patchType;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    /**
     * Skipped entirely when the hot-fix flag is set. Otherwise, this class, the classes already
     * registered with DexPatchHelper, and the listener's class are added to the exclusion set.
     */
    public void prepareDexPatch() {
        boolean hasUnOfficialRelease = SharedPrefs.getBoolean(application, SP_IS_HOT_FIX, false);
        if (hasUnOfficialRelease) {
            SophixLogger.d(TAG, "skip clear at hot...");
            return;
        }
        excludeFromDexPatch(SophixManagerImpl.class);
        Class<?>[] ders = DexPatchHelper.getClasses();
        for (Class<?> dC : ders) {
            excludeFromDexPatch(dC);
        }
        PatchLoadStatusListener listener = listenerStub.listener;
        if (listener != null) {
            excludeFromDexPatch(listener.getClass());
        }
    }

    /**
     * Counts this launch before the crash handler is installed. The count is cleared later only if
     * the process survives the delay in startPatchLoading or exits through killProcessSafely.
     */
    public void prepareCrashHandler() {
        if (!mainProcess) {
            SophixLogger.v(TAG, "prepareCrashHandler", "skip");
            return;
        }
        int crashNum = SharedPrefs.getInt(application, SP_CRASH_NUM, 0) + 1;
        SharedPrefs.putInt(application, SP_CRASH_NUM, crashNum);
        CrashHandler.install();
    }

    /**
     * A deliberate kill below the threshold clears the counter so it is not taken as a crash. At 3
     * or more, set by setCleanPatchFlag or by real crashes, the counter is kept so the next start
     * cleans patches.
     */
    public void killProcessSafely() {
        SophixLogger.i(TAG, "killProcessSafely");
        int failTime = SharedPrefs.getInt(application, SP_CRASH_NUM, 0);
        if (failTime < 3) {
            clearCrashFlag();
        }
        int pid = Process.myPid();
        Process.killProcess(pid);
    }

    public LoadOptions getLoadOptions() {
        return loadOptions;
    }
}
