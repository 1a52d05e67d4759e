/*
 * Stand-in for the EZVIZ Open SDK's EZOpenSDK (com.videogo; camera cloud SDK + native player, no
 * registry serves it). Like the real SDK it is a client of the EZVIZ cloud: each call posts the
 * account's access token and its arguments to the open API at the address in the system property
 * ezviz.openapi.url (default the public cloud; tests point it at the EzvizCloudServer stand-in),
 * and a cloud error comes back as a BaseException whose code is 100000 + the cloud's code.
 */
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceUpgradeStatus;
import com.videogo.openapi.bean.EZDeviceVersion;
import com.videogo.openapi.bean.EZProbeDeviceInfo;
import com.videogo.openapi.bean.EZProbeDeviceInfoResult;
import com.videogo.openapi.bean.EZStorageStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EZOpenSDK {
    /** Raised when the cloud cannot be reached or answers nonsense. */
    public static final int ERROR_NETWORK = 99991;

    private static EZOpenSDK instance;

    private String accessToken;
    private final OkHttpClient client = new OkHttpClient();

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

    /** Posts accessToken and the name/value pairs to the open API; returns the reply's data. */
    private Object call(String operation, String... params) throws BaseException {
        FormBody.Builder form = new FormBody.Builder().add("accessToken", accessToken == null ? "" : accessToken);
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.add(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        String base = System.getProperty("ezviz.openapi.url", "https://open.ys7.com");
        Request request = new Request.Builder().url(base + "/api/lapp/" + operation).post(form.build()).build();
        JSONObject reply;
        try (Response response = client.newCall(request).execute()) {
            reply = new JSONObject(response.body().string());
        } catch (Exception e) {
            throw new BaseException("network error: " + e.getMessage(), ERROR_NETWORK);
        }
        String code = reply.optString("code");
        if (!"200".equals(code)) {
            int cloudCode;
            try {
                cloudCode = Integer.parseInt(code);
            } catch (NumberFormatException e) {
                throw new BaseException("bad reply", ERROR_NETWORK);
            }
            throw new BaseException(reply.optString("msg"), 100000 + cloudCode);
        }
        return reply.opt("data");
    }

    private static EZDeviceInfo deviceInfo(JSONObject o) {
        EZDeviceInfo info = new EZDeviceInfo();
        info.setDeviceSerial(o.optString("deviceSerial"));
        info.setDeviceName(o.optString("deviceName"));
        info.setStatus(o.optInt("status", 1));
        info.setIsEncrypt(o.optInt("isEncrypt"));
        return info;
    }

    public EZProbeDeviceInfoResult probeDeviceInfo(String deviceSerial, String deviceType) {
        try {
            JSONObject data = (JSONObject) call("device/probe", "deviceSerial", deviceSerial);
            return new EZProbeDeviceInfoResult(new EZProbeDeviceInfo(data.optInt("status")), null);
        } catch (BaseException e) {
            return new EZProbeDeviceInfoResult(null, e);
        }
    }

    public boolean addDevice(String deviceSerial, String verifyCode) throws BaseException {
        call("device/add", "deviceSerial", deviceSerial, "validateCode", verifyCode);
        return true;
    }

    public List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize) throws BaseException {
        JSONArray data = (JSONArray) call("device/list", "pageStart", String.valueOf(pageIndex), "pageSize", String.valueOf(pageSize));
        List<EZDeviceInfo> all = new ArrayList<>();
        for (int i = 0; data != null && i < data.length(); i++) {
            all.add(deviceInfo(data.optJSONObject(i)));
        }
        int from = Math.min(pageIndex * pageSize, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size())));
    }

    /** Cameras other accounts share with this one: the stand-in cloud has no sharing. */
    public List<EZDeviceInfo> getSharedDeviceList(int pageIndex, int pageSize) throws BaseException {
        // This stub always gives an empty list, whatever the page, and never contacts the cloud;
        // the real SDK asks the cloud for the cameras shared with the account.
        return Collections.emptyList();
    }

    public boolean setDeviceName(String deviceSerial, String deviceName) throws BaseException {
        call("device/name/update", "deviceSerial", deviceSerial, "deviceName", deviceName);
        return true;
    }

    public boolean setDeviceEncryptStatus(String deviceSerial, String validateCode, boolean enable) throws BaseException {
        call(enable ? "device/encrypt/on" : "device/encrypt/off", "deviceSerial", deviceSerial, "validateCode", validateCode);
        return true;
    }

    public boolean controlVideoFlip(String deviceSerial, int cameraNo, EZConstants.EZPTZDisplayCommand command) throws BaseException {
        call("device/mirror", "deviceSerial", deviceSerial, "channelNo", String.valueOf(cameraNo), "command", command.name());
        return true;
    }

    public List<EZStorageStatus> getStorageStatus(String deviceSerial) throws BaseException {
        JSONArray data = (JSONArray) call("device/storage", "deviceSerial", deviceSerial);
        List<EZStorageStatus> list = new ArrayList<>();
        for (int i = 0; data != null && i < data.length(); i++) {
            EZStorageStatus storage = new EZStorageStatus();
            storage.setStatus(data.optJSONObject(i).optInt("status"));
            storage.setFormatRate(data.optJSONObject(i).optInt("formatRate"));
            list.add(storage);
        }
        return list;
    }

    public boolean formatStorage(String deviceSerial, int partitionIndex) throws BaseException {
        call("device/format", "deviceSerial", deviceSerial, "diskIndex", String.valueOf(partitionIndex));
        return true;
    }

    public EZDeviceVersion getDeviceVersion(String deviceSerial) throws BaseException {
        JSONObject data = (JSONObject) call("device/version/info", "deviceSerial", deviceSerial);
        return new EZDeviceVersion(data.optString("currentVersion"), data.optString("latestVersion"));
    }

    public void upgradeDevice(String deviceSerial) throws BaseException {
        call("device/upgrade", "deviceSerial", deviceSerial);
    }

    public EZDeviceUpgradeStatus getDeviceUpgradeStatus(String deviceSerial) throws BaseException {
        JSONObject data = (JSONObject) call("device/upgrade/status", "deviceSerial", deviceSerial);
        return new EZDeviceUpgradeStatus(data.optInt("status"), data.optInt("progress"));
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
