/*
 * Host services a door-lock module relies on: the current house id, firing global events, the app
 * Context, bind-status loading, and download-and-unzip with callback results.
 */
package com.branoro.doorlock.msmart.weex;

import android.content.Context;

import com.branoro.doorlock.msmart.comm.DoorLockObserver;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;

import java.util.List;
import java.util.Map;

public interface DoorLockModuleInterface extends DoorLockObserver {

    String getCurrentHouseId();

    void fireGlobalEventCallback(String key, Map<String, Object> params);

    Context getAppContext();

    void loadDoorlockBindStatus(List<DoorLockDevice> deviceList, DoorlockBindStatusLoaderCallback callback);

    void downloadAndUnZipFile(String filePath, DownloadAndUnZipCallback callback);


}
