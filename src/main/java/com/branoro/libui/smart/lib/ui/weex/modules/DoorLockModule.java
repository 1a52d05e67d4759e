/*
 * Exposes door-lock operations to Weex JavaScript and also serves as the DoorLockModuleInterface
 * that the door-lock controller calls back into. Each JS method forwards its arguments to a lazily
 * created DoorLockModuleController and relays the controller's string result to the JS callback.
 * The module registers with DoorLockObserverManager when the activity is created and unregisters
 * on destroy, keeping mContext from the Weex instance and mHomeId from the last connect call. It
 * also pushes status updates to pages as Weex global events, downloads and unzips firmware
 * packages, and asks the server which scanned locks are already bound, disposing pending bind
 * queries on destroy.
 */
package com.branoro.libui.smart.lib.ui.weex.modules;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;
import com.branoro.basecore.ai.b2b.core.net.MSmartDownloadManager;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.basecore.ai.b2b.core.util.FileUtils;
import com.branoro.basecore.ai.b2b.core.util.ZipUtil;
import com.branoro.basecore.ai.b2b.core.util.downloadmanager.DownloadRequest;
import com.branoro.basecore.ai.b2b.core.util.downloadmanager.DownloadStatusListenerV1;
import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.msmart.comm.DoorLockObserverManager;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;
import com.branoro.doorlock.msmart.weex.DoorLockModuleController;
import com.branoro.doorlock.msmart.weex.DoorLockModuleInterface;
import com.branoro.doorlock.msmart.weex.DoorlockBindStatusLoaderCallback;
import com.branoro.doorlock.msmart.weex.DownloadAndUnZipCallback;
import com.branoro.libui.smart.lib.ui.weex.util.WeexPathManager;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门锁控制对外开放类
 */
public class DoorLockModule extends WXModule implements DoorLockModuleInterface {

    public final String TAG = "DoorLockModule";

    /**
     * Host context captured in onActivityCreate and refreshed in onActivityResume; it is null
     * before the first create and is handed to the controller through getAppContext().
     */
    public Context mContext;

    /**
     * Created on first use by getDoorLockModuleController(); every call site in this class goes
     * through that getter rather than reading this field directly.
     */
    public DoorLockModuleController doorLockModuleController;

    /**
     * Set only by connectDoorLock and read by getCurrentHouseId(); it stays null until a lock has
     * been connected through this module.
     */
    public String mHomeId;

    /**
     * Holds only the bind-status request subscriptions from loadDoorlockBindStatus; disposing it
     * in onActivityDestroy stops their callbacks once the page is gone.
     */
    public CompositeDisposable compositeDisposable=new CompositeDisposable();

    /**
     * Builds the controller on the first call, handing this module in as the interface the
     * controller reports back through.
     */
    private DoorLockModuleController getDoorLockModuleController() {
        if (doorLockModuleController == null) {
            doorLockModuleController = DoorLockModuleController.getInstance(this);
        }
        return doorLockModuleController;
    }


    @JSMethod
    public void scanDoorLockList(final JSCallback jsCallback) {
        // Each bridge method wraps the Weex JSCallback in the controller's own JSCallback type so
        // the controller does not depend on Weex; the result string is passed through unchanged.
        getDoorLockModuleController().scanDoorLockList(new DoorLockModuleController.JSCallback() {
            @Override
            public void invoke(String res) {
                jsCallback.invoke(res);
            }
        });
    }


    @JSMethod
    public void stopScanDoorLock(String deviceList) {
    }

    @JSMethod
    public void connectDoorLock(String macAddr, String typeIdStr, String houseId, final JSCallback jsCallback) {
        // Recorded before connecting so getCurrentHouseId() already returns this house while the
        // controller is working on the connection.
        mHomeId = houseId;
        getDoorLockModuleController().connectDoorLock(macAddr, typeIdStr, houseId, new DoorLockModuleController.JSCallback() {
            @Override
            public void invoke(String res) {
                jsCallback.invoke(res);
            }
        });
    }

    @JSMethod
    public void disconnectDoorLock(String macAddr, final JSCallback jsCallback) {
        getDoorLockModuleController().disconnectDoorLock(macAddr, new DoorLockModuleController.JSCallback() {
            @Override
            public void invoke(String res) {
                jsCallback.invoke(res);
            }
        });
    }

    @JSMethod
    public void getDoorLockConnectedStatus(String macAddr, final JSCallback jsCallback) {
        getDoorLockModuleController().getDoorLockConnectedStatus(macAddr, new DoorLockModuleController.JSCallback() {
            @Override
            public void invoke(String res) {
                jsCallback.invoke(res);
            }
        });
    }

    @JSMethod
    public void getDoorLockSystemInfo(String macAddr, final JSCallback jsCallback) {
        getDoorLockModuleController().getDoorLockSystemInfo(macAddr, new DoorLockModuleController.JSCallback() {
            @Override
            public void invoke(String res) {
                jsCallback.invoke(res);
            }
        });
    }

    @JSMethod
    public void getDoorLockModelId(String macAddr, final JSCallback jsCallback) {
        getDoorLockModuleController().getDoorLockModelId(macAddr, new DoorLockModuleController.JSCallback() {
            @Override
            public void invoke(String res) {
                jsCallback.invoke(res);
            }
        });
    }


    @JSMethod
    public void addDoorLockPassword(String macAddr, String passwordType, String password, final JSCallback jsCallback) {
        getDoorLockModuleController().addDoorLockPassword(macAddr, passwordType, password, new DoorLockModuleController
                .JSCallback() {
            @Override
            public void invoke(String res) {
                // This relay alone tolerates a null JS callback; the other relays invoke theirs
                // directly.
                if (jsCallback != null) {
                    jsCallback.invoke(res);
                }
            }
        });
    }

    @JSMethod
    public void deleteDoorLockPassword(String macAddr, String passwordId, String passwordType, final JSCallback jsCallback) {
        getDoorLockModuleController().deleteDoorLockPassword(macAddr, passwordId, passwordType, new DoorLockModuleController
                .JSCallback() {
            @Override
            public void invoke(String res) {
                jsCallback.invoke(res);
            }
        });
    }

    @JSMethod
    public void getDoorLockPasswordList(String macAddr, final JSCallback jsCallback) {
        getDoorLockModuleController().getDoorLockPasswordList(macAddr, new DoorLockModuleController
                .JSCallback() {
            @Override
            public void invoke(String res) {
                jsCallback.invoke(res);
            }
        });
    }

    @JSMethod
    public void configVolumeSetting(String macAddr, String volume, final JSCallback jsCallback) {
        getDoorLockModuleController().configVolumeSetting(macAddr, volume, new DoorLockModuleController
                .JSCallback() {
            @Override
            public void invoke(String res) {
                jsCallback.invoke(res);
            }
        });
    }

    @JSMethod
    public void setElectronLock(String macAddr, String enableStatus, final JSCallback jsCallback) {
        // Only the exact string "1" enables the lock; "0", "true", an empty string or null all
        // pass false.
        getDoorLockModuleController().setElectronLock(macAddr, "1".equals(enableStatus), new DoorLockModuleController
                .JSCallback() {
            @Override
            public void invoke(String res) {
                jsCallback.invoke(res);
            }
        });
    }

    @JSMethod
    public void queryElectronLockInfo(String macAddr, final JSCallback jsCallback) {
        getDoorLockModuleController().queryElectronLockInfo(macAddr, new DoorLockModuleController
                .JSCallback() {
            @Override
            public void invoke(String res) {
                jsCallback.invoke(res);
            }
        });
    }

    @JSMethod
    public void firmwareUpgrade(String macAddr, String fileUrl, final JSCallback jsCallback) {
        getDoorLockModuleController().firmwareUpgrade(macAddr, fileUrl, new DoorLockModuleController
                .JSCallback() {
            @Override
            public void invoke(String res) {
                jsCallback.invoke(res);
            }
        });
    }

    @JSMethod
    public void getFirmwareVersion(String macAddr, final JSCallback jsCallback) {
        getDoorLockModuleController().getFirmwareVersion(macAddr, new DoorLockModuleController
                .JSCallback() {
            @Override
            public void invoke(String res) {
                jsCallback.invoke(res);
            }
        });
    }

    @JSMethod
    public void checkIsOpenBlue(final JSCallback jsCallback) {
        getDoorLockModuleController().checkIsOpenBlue(new DoorLockModuleController.JSCallback() {
            @Override
            public void invoke(String res) {
                jsCallback.invoke(res);
            }
        });
    }

    @JSMethod
    public void nativeBluetoothPage() {
        getDoorLockModuleController().nativeBluetoothPage();
    }

    @JSMethod
    public void hapticFeedback() {
        getDoorLockModuleController().hapticFeedback();
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        // Registration below must be paired with deleteObserver in onActivityDestroy so lock
        // events stop reaching a destroyed page.
        BleLog.d(TAG, "onActivityCreate");
        mContext = mWXSDKInstance.getContext();
        DoorLockObserverManager.getInstance().addObserver(this);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        BleLog.d(TAG, "onActivityDestroy");
        DoorLockObserverManager.getInstance().deleteObserver(this);
        // Disposing cancels any bind-status query still in flight, so its callback does not reach
        // a destroyed page.
        if(compositeDisposable!=null){
            compositeDisposable.dispose();
        }

    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        BleLog.d(TAG, "onActivityResume");
        // Refreshed on resume so getAppContext() follows the instance's current context.
        mContext = mWXSDKInstance.getContext();
    }

    @Override
    public String getCurrentHouseId() {
        return mHomeId;
    }

    @Override
    public Context getAppContext() {
        return mContext;
    }

    @Override
    public void onDoorLockDisConnected(DoorLockDevice doorLockDevice) {
        BleLog.w(TAG, "onDoorLockDisConnected 门锁断开连接.... doorLockDevice : " + doorLockDevice);
        getDoorLockModuleController().onDoorLockDisConnected(doorLockDevice);
    }

    @Override
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        // Broadcasts to every Weex instance the render manager holds, not only this module's own,
        // so any open page can react.
        List<WXSDKInstance> allInstances = WXSDKManager.getInstance().getWXRenderManager().getAllInstances();
        if (allInstances != null && !allInstances.isEmpty()) {
            BleLog.i(TAG, "send global event to weex ,size ->" + allInstances.size());
            for (WXSDKInstance mWXSDKInstance : allInstances) {
                mWXSDKInstance.fireGlobalEventCallback(eventName, params);
            }
        } else {
            BleLog.e(TAG, "WXSDKManager.getInstance().getWXRenderManager().getAllInstances() return NULL......");
        }
    }


    /**
     * Fires only on this module's own instance; the payload is {"params": {"type", "status",
     * "progress"}}, with errorMsg carried under the key "progress".
     */
    public void reportAddPasswordState(String opType, String status, String errorMsg) {
        Map<String, Object> globalParam = new HashMap<>();
        Map<String, Object> param = new HashMap<>();
        param.put("type", opType);
        param.put("status", status);
        param.put("progress", errorMsg);
        globalParam.put("params", param);
        BleLog.d(TAG, "reportAddPasswordState 返回给H5 params : " + globalParam);

        mWXSDKInstance.fireGlobalEventCallback("reportAddPasswordState", globalParam);
    }

    public void reportDeletePasswordState(String opType, String status) {
        BleLog.d(TAG, "reportDeletePasswordState");
        Map<String, Object> globalParam = new HashMap<>();
        mWXSDKInstance.fireGlobalEventCallback("reportDeletePasswordState", globalParam);
    }

    /**
     * Unlike the password reports, this goes to every Weex instance, with the lock state JSON
     * string placed under the key "status".
     */
    public void reportDoorLockState(String lockStateJson) {
        Map<String, Object> globalParam = new HashMap<>();
        globalParam.put("status", lockStateJson);
        BleLog.d(TAG, "reportDoorLockState 返回给H5 params : " + globalParam);
        List<WXSDKInstance> allInstances = WXSDKManager.getInstance().getWXRenderManager().getAllInstances();
        BleLog.i(TAG, "send global event to weex ,size ->" + allInstances.size());
        for (WXSDKInstance mWXSDKInstance : allInstances) {
            mWXSDKInstance.fireGlobalEventCallback("reportDoorLockState", globalParam);
        }
    }


    @Override
    public void downloadAndUnZipFile(String fileUrl, final DownloadAndUnZipCallback callback) {
        // An empty URL returns at once without calling back, so the caller gets neither success
        // nor error.
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }
        File fileDir = new File(WeexPathManager.getInstance("SmartHome").getPluginFullDir() + "BleOtaDownload");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // Each URL gets its own subfolder named by its hash code, which may be negative, such as
        // "-1234567"; the same URL always maps to the same folder.
        final File downFileDir = new File(fileDir, String.valueOf(fileUrl.hashCode()));
        if (!downFileDir.exists()) {
            downFileDir.mkdirs();
        }

        String fileName = null;
        // Takes the text after the last slash as the file name: ".../ota/fw.zip" gives "fw.zip",
        // while a URL ending in "/" or whose last slash is at index 0 leaves it null.
        int indexOf = fileUrl.lastIndexOf("/");
        if (indexOf > 0 && indexOf < fileUrl.length() - 1) {
            fileName = fileUrl.substring(indexOf + 1);
        }
        if (TextUtils.isEmpty(fileName)) {
            // Fallback name built from the current time in milliseconds, giving a name of the form
            // "ota_<millis>.zip".
            fileName = "ota_" + String.valueOf(System.currentTimeMillis() + ".zip");
        }
        // 删除已存在的文件
        FileUtils.deleteDirectory(downFileDir, true);

        final File file = new File(downFileDir, fileName);
        LogUtils.d(TAG, "开始下载 url : " + fileUrl + " , save to : " + file.getAbsolutePath());
        // The listener reports back to the caller; success is sent only after unzipping into the
        // same folder has finished.
        MSmartDownloadManager.getInstance().startDownload(fileUrl, file.getAbsolutePath(), new DownloadStatusListenerV1() {
            @Override
            public void onDownloadComplete(DownloadRequest downloadRequest) {
                LogUtils.d("onDownloadSuccess " + file + " , and begin unZip file ");
                try {
                    // Extracts beside the downloaded zip, so the path handed to onSuccess is the
                    // folder holding both the archive and its contents.
                    ZipUtil.unZipFile(file.getAbsolutePath(), downFileDir.getAbsolutePath(), null);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage());
                    return;
                }
                LogUtils.d("unZipFile Success " + downFileDir.getAbsolutePath());
                callback.onSuccess(downFileDir.getAbsolutePath());
            }

            @Override
            public void onDownloadFailed(DownloadRequest downloadRequest, int i, String s) {
                LogUtils.i(TAG, "onDownloadFailed : " + i + " , " + s);
                // Only the message reaches the callback; the numeric code i is just logged.
                callback.onError(s);
            }

            @Override
            public void onProgress(DownloadRequest downloadRequest, long l, long l1, int i) {
                LogUtils.i(TAG, "onProgress : " + i);
                callback.onDownloadProgress(i * 100);
            }
        });
    }

    /**
     * Sends the status of both firmware parts to this module's own instance as {"params":
     * {mcuStatus, mcuProgress, bleStatus, bleProgress}}, with each value passed as given.
     */
    public void firmwareUpgradeStatus(String mcuState, String mcuProgress, String bleState, String bleProgress) {
        Map<String, Object> globalParam = new HashMap<>();
        Map<String, Object> param = new HashMap<>();
        param.put("mcuStatus", mcuState);  // mcu升级状态
        param.put("mcuProgress", mcuProgress);  // mcu升级进度
        param.put("bleStatus", bleState);   // ble升级状态
        param.put("bleProgress", bleProgress);  // ble升级进度
        globalParam.put("params", param);
        BleLog.d(TAG, "firmwareUpgradeStatus ,返回给H5 params : " + globalParam);
        mWXSDKInstance.fireGlobalEventCallback("firmwareUpgradeStatus", globalParam);
    }


    @Override
    public void loadDoorlockBindStatus(List<DoorLockDevice> list, final DoorlockBindStatusLoaderCallback callback) {
        // A null or empty list is reported as an error without sending any request.
        if (list != null && !list.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (int index = 0; index < list.size(); index++) {
                DoorLockDevice device = list.get(index);
                try {
                    JSONObject json = new JSONObject();
                    json.put("mac", device.getMac());
                    // Using put(index, ...) keeps each entry at the same position as its device,
                    // so two devices give [{"mac":A},{"mac":B}].
                    jsonArray.put(index, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            BleLog.d(TAG, "请求后台接口查询门锁蓝牙绑定状态 : " + jsonArray.toString());

            // 请求后台 判断门锁蓝牙是否已绑定
            JSONObject json = new JSONObject();
            try {
                // The request body is {"bluetoothmacs": [...]}, posted to the fixed bind-status
                // path.
                json.put("bluetoothmacs", jsonArray);
                RetrofitManager
                        .getInstance()
                        .getApiService()
                        .post("/subdevice/lock/bluetooth/bindstatus", json)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<MSHomeResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Added so that onActivityDestroy can dispose this request.
                                compositeDisposable.add(d);

                            }

                            @Override
                            public void onNext(MSHomeResponse response) {

                                if (callback != null) {
                                    // The raw response data goes to the callback, which decides
                                    // which MACs count as bound.
                                    callback.onSuccess(response.getData());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The failure reason is only logged; the callback's onError takes
                                // no arguments.
                                BleLog.d(TAG, "查询门锁蓝牙绑定状态失败 : " + e.getMessage());
                                if (callback != null) {
                                    callback.onError();
                                }
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError();
            }
        } else {
            if (callback != null) {
                callback.onError();
            }
        }
    }
}
