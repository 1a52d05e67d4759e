/*
 * Stand-in for the EZVIZ Open SDK's EZOpenSDK (com.videogo; camera cloud SDK + native player, no
 * registry serves it). The real SDK talks to the EZVIZ cloud; this stand-in keeps the account's
 * cameras in memory so the project's add, rename, settings and playback code can run: a camera
 * exists once addDevice has added it, every call needs an access token, and the cloud's error
 * codes are raised for the cases the callers handle.
 */
package com.videogo.openapi;

import android.text.TextUtils;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceUpgradeStatus;
import com.videogo.openapi.bean.EZDeviceVersion;
import com.videogo.openapi.bean.EZProbeDeviceInfo;
import com.videogo.openapi.bean.EZProbeDeviceInfoResult;
import com.videogo.openapi.bean.EZStorageStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EZOpenSDK {
    /** Cloud error codes. */
    public static final int ERROR_TOKEN_INVALID = 110002;
    public static final int ERROR_DEVICE_NOT_EXIST = 120002;
    public static final int ERROR_VERIFY_CODE = 120010;
    public static final int ERROR_ADDED_BY_YOURSELF = 120020;

    private static final String FIRMWARE_VERSION = "V5.2.4 build 190301";

    private static EZOpenSDK instance;

    private String accessToken;
    private final Map<String, Camera> cameras = new LinkedHashMap<>();

    private static class Camera {
        final EZDeviceInfo info = new EZDeviceInfo();
        final String verifyCode;
        final EZStorageStatus storage = new EZStorageStatus();
        String version = FIRMWARE_VERSION;
        int upgradeStatus = -1;

        Camera(String serial, String verifyCode) {
            info.setDeviceSerial(serial);
            info.setDeviceName(serial);
            this.verifyCode = verifyCode;
        }
    }

    public static synchronized EZOpenSDK getInstance() {
        if (instance == null) {
            instance = new EZOpenSDK();
        }
        return instance;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public EZAccessToken getEZAccessToken() {
        return new EZAccessToken(accessToken);
    }

    private void checkToken() throws BaseException {
        if (TextUtils.isEmpty(accessToken)) {
            throw new BaseException("accessToken is invalid", ERROR_TOKEN_INVALID);
        }
    }

    private synchronized Camera camera(String deviceSerial) throws BaseException {
        checkToken();
        Camera camera = cameras.get(deviceSerial);
        if (camera == null) {
            throw new BaseException("device does not exist", ERROR_DEVICE_NOT_EXIST);
        }
        return camera;
    }

    public synchronized EZProbeDeviceInfoResult probeDeviceInfo(String deviceSerial, String deviceType) {
        try {
            checkToken();
        } catch (BaseException e) {
            return new EZProbeDeviceInfoResult(null, e);
        }
        if (cameras.containsKey(deviceSerial)) {
            return new EZProbeDeviceInfoResult(null,
                    new BaseException("device is added by yourself", ERROR_ADDED_BY_YOURSELF));
        }
        return new EZProbeDeviceInfoResult(new EZProbeDeviceInfo(1), null);
    }

    public synchronized boolean addDevice(String deviceSerial, String verifyCode) throws BaseException {
        checkToken();
        if (cameras.containsKey(deviceSerial)) {
            throw new BaseException("device is added by yourself", ERROR_ADDED_BY_YOURSELF);
        }
        cameras.put(deviceSerial, new Camera(deviceSerial, verifyCode));
        return true;
    }

    public synchronized List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize) throws BaseException {
        checkToken();
        List<EZDeviceInfo> all = new ArrayList<>();
        for (Camera camera : cameras.values()) {
            all.add(camera.info);
        }
        int from = Math.min(pageIndex * pageSize, all.size());
        int to = Math.min(from + pageSize, all.size());
        return new ArrayList<>(all.subList(from, to));
    }

    /** Cameras other accounts share with this one: none are shared with the stand-in account. */
    public List<EZDeviceInfo> getSharedDeviceList(int pageIndex, int pageSize) throws BaseException {
        checkToken();
        return Collections.emptyList();
    }

    public boolean setDeviceName(String deviceSerial, String deviceName) throws BaseException {
        camera(deviceSerial).info.setDeviceName(deviceName);
        return true;
    }

    public boolean setDeviceEncryptStatus(String deviceSerial, String validateCode, boolean enable) throws BaseException {
        Camera camera = camera(deviceSerial);
        if (camera.verifyCode != null && !camera.verifyCode.equals(validateCode)) {
            throw new BaseException("verify code is wrong", ERROR_VERIFY_CODE);
        }
        camera.info.setIsEncrypt(enable ? 1 : 0);
        return true;
    }

    public boolean controlVideoFlip(String deviceSerial, int cameraNo, EZConstants.EZPTZDisplayCommand command) throws BaseException {
        camera(deviceSerial);
        return true;
    }

    public List<EZStorageStatus> getStorageStatus(String deviceSerial) throws BaseException {
        List<EZStorageStatus> list = new ArrayList<>();
        list.add(camera(deviceSerial).storage);
        return list;
    }

    /** The stand-in camera formats its card at once. */
    public boolean formatStorage(String deviceSerial, int partitionIndex) throws BaseException {
        EZStorageStatus storage = camera(deviceSerial).storage;
        storage.setStatus(0);
        storage.setFormatRate(100);
        return true;
    }

    public EZDeviceVersion getDeviceVersion(String deviceSerial) throws BaseException {
        Camera camera = camera(deviceSerial);
        return new EZDeviceVersion(camera.version, FIRMWARE_VERSION);
    }

    /** The stand-in camera is on the newest firmware, so an upgrade completes at once. */
    public void upgradeDevice(String deviceSerial) throws BaseException {
        Camera camera = camera(deviceSerial);
        camera.version = FIRMWARE_VERSION;
        camera.upgradeStatus = 2;
    }

    public EZDeviceUpgradeStatus getDeviceUpgradeStatus(String deviceSerial) throws BaseException {
        Camera camera = camera(deviceSerial);
        return new EZDeviceUpgradeStatus(camera.upgradeStatus, camera.upgradeStatus == 2 ? 100 : 0);
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(deviceSerial, cameraNo);
    }

    public boolean releasePlayer(EZPlayer player) {
        if (player == null) {
            return false;
        }
        player.stopPlayback();
        return true;
    }
}
