/*
 * Polls the cloud server every POLL_INTERVAL_MS while Wi-Fi stays connected, looking a device up
 * by random code (plus an SN outside gateway mode), and reports the first accepted SN once through
 * the callback. run() sets running, schedules MSG_TIMEOUT on the main-looper handler from
 * RunnableTask, then loops on the calling thread. Success, failure and cancel() all end the loop
 * by clearing running. notifyComplete and notifyFailed share that flag, so whichever runs first
 * wins and later calls do nothing. foundSNs holds SNs already accepted, and the timeout reports
 * failure only while it is empty.
 */
package com.branoro.msmartsdk.business.internal.config.task;

import android.os.Message;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.ModelServerManager;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.response.ApplianceSNApExistsResult;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.h5.Utility;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.videogo.util.LogUtil;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FindWanDeviceTask extends RunnableTask {

    public final static String TAG = FindWanDeviceTask.class.getSimpleName();

    /**
     * Pause between polls; with a timeout of 10000 ms this allows about five polls before
     * MSG_TIMEOUT fires, plus whatever time each request itself takes.
     */
    public static final int POLL_INTERVAL_MS = 2000;
    public static final int ERROR_CODE_TIMEOUT = -1;

    /**
     * Decides which SNs returned by the server count as a match; the constructor guarantees it is
     * never null.
     */
    public final DeviceFilter filter;
    public int timeout;
    public String randomCode;
    public DeviceRequest deviceRequest;
    /**
     * SNs already accepted, checked before reporting so a device returned again on a later poll is
     * not reported twice; the copy-on-write list tolerates reads and writes from different threads
     * without extra locking.
     */
    public volatile List<String> foundSNs;
    public String sn;
    public boolean isGateWay = false; //是否为网关 AP 配网

    public void setIsGateWay(boolean isGateWay) {
        this.isGateWay = isGateWay;
    }

    public interface DeviceFilter {
        boolean accept(String sn);
    }

    /**
     * Rejects a null random code or filter and a timeout of zero or less; a null or empty sn is
     * replaced by a fixed default string so the SN lookup always sends a value.
     */
    public FindWanDeviceTask(final DeviceFilter filter, String sn, String randomCode, int timeout, boolean isGateWay) {
        if (randomCode == null || timeout <= 0 || filter == null) {
            throw new InvalidParameterException("invalid random code or timeout or deviceFilter");
        }

        this.filter = filter;
        this.randomCode = randomCode;
        this.timeout = timeout;
        deviceRequest = new DeviceRequest();
        foundSNs = new CopyOnWriteArrayList();
        this.isGateWay = isGateWay;
        if (TextUtils.isEmpty(sn)) {
            this.sn = "00000000000000000000000000000000";
        } else {
            this.sn = sn;
        }
    }


    /**
     * Each notify method reads this once into a local, so a concurrent setCallback cannot change
     * it between the null check and the call.
     */
    public volatile MSmartDataCallback<Device> callback;
    /**
     * True from the start of run() until the first notification or cancel(); it is both the loop
     * condition and the once-only guard for the notify methods.
     */
    public volatile boolean running;

    /**
     * Only clears running: the loop exits at its next check, after the current request and sleep,
     * and the still-queued timeout then reports nothing.
     */
    @Override
    public boolean cancel() {
        running = false;
        return true;
    }

    /**
     * Runs on the main thread through the handler built in RunnableTask.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case RunnableTask.MSG_TIMEOUT:
                // If an SN was already accepted no error is sent; otherwise notifyFailed reports
                // the timeout, but only if running is still true.
                if (foundSNs.size() == 0) {
                    MSmartErrorMessage error = new MSmartErrorMessage();
                    error.setErrorCode(4879);
                    error.setErrorMessage("Find wan device timeout!");
                    notifyFailed(error);
                }
                return true;

            default:
                return super.handleMessage(message);
        }
    }

    /**
     * Clears running before delivering, so later polls or the timeout cannot deliver a second
     * result; with a null callback nothing is delivered and running stays set.
     */
    public void notifyComplete(final Device device) {
        final MSmartDataCallback<Device> dataCallback = callback;
        if (running && dataCallback != null) {
            running = false;
            // 主线程回调
            if (isMainThread()) {
                dataCallback.onComplete(device);

            } else {
                // Reached from the polling thread, so the result is posted to the main looper to
                // keep callbacks on the main thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dataCallback.onComplete(device);
                    }
                });
            }
        }
    }

    /**
     * Same guard and main-thread delivery as notifyComplete, so a failure after success, or a
     * second failure, is ignored.
     */
    public void notifyFailed(final MSmartErrorMessage error) {
        final MSmartDataCallback<Device> dataCallback = callback;
        if (running && dataCallback != null) {
            running = false;
            // 主线程回调
            if (isMainThread()) {
                dataCallback.onError(error);

            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dataCallback.onError(error);
                    }
                });
            }
        }
    }

    /**
     * Blocks the calling thread until running is cleared or Wi-Fi disconnects; if Wi-Fi is already
     * down the loop never runs and only the timeout can end the task.
     */
    @Override
    public void run() {
        running = true;
        // Scheduled before the first request so the timeout, in milliseconds, covers the whole
        // search.
        mMainHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeout);

        LogUtils.i(TAG, "通过随机数和sn开始查询服务器 start find wan device by randomCode = " + randomCode + " mSN:" + sn + " , mIsGateWay : " + isGateWay);
        while (running && NetworkMonitor.getInstance().getWifiMonitor().isWifiConnected()) {
            if (isGateWay) {
                LogUtils.i(TAG, "网关AP配网，通过随机数到服务器寻找设备 ");
                // If building the body fails the exception is only printed and the request is
                // still sent with whatever fields were added.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msgId", Utility.getMsgId(SDKContext.getInstance().getUserID()));
                    jsonObject.put("randomCode", randomCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Results arrive only through this callback; a server error is only logged and the
                // next pass polls again.
                ModelServerManager.getInstanse().postHttpData(SDKContext.getInstance().getHost(), SDKContext.getInstance().getPort(), "v2/b2bgateway", "sl/home/device/get/gateway/code/by/randcode", null, jsonObject.toString(), new MSmartDataCallback<String>() {

                    @Override
                    public void onComplete(final String result) {
                        LogUtil.d(TAG, "find wan device result = " + result);
                        try {
                            JSONObject resultObject = new JSONObject(result);
                            int errorCode = resultObject.optInt("errorCode");
                            // A non-zero errorCode, a missing data field or an empty sn is
                            // skipped; a missing errorCode reads as 0 through optInt.
                            if (errorCode == 0) {
                                String devicesArray = resultObject.optString("data");
                                if (!TextUtils.isEmpty(devicesArray)) {
                                    Device mDevice = new Device();
                                    JSONObject deviceObject = new JSONObject(devicesArray);
                                    String syncData = deviceObject.optString("syncData");
                                    String modelNumStr = deviceObject.optString("modelNum");
                                    String devCodeStr = deviceObject.optString("devCode");
                                    String devNameStr = deviceObject.optString("devName");
                                    String snStr = deviceObject.optString("sn");
                                    String verificationCode = deviceObject.optString("verificationCode");
                                    LogUtils.d("devCode:" + devCodeStr + ", sn:" + snStr + ", verificationCode = " + verificationCode);
                                    mDevice.setDeviceID(devCodeStr);
                                    mDevice.setDeviceSN(snStr);
                                    mDevice.setDeviceModelNum(modelNumStr);
                                    mDevice.setDeviceName(devNameStr);
                                    mDevice.setVerificationCode(verificationCode);
                                    if (!TextUtils.isEmpty(snStr)) {
                                        // The SN is recorded before notifying, so later polls
                                        // returning the same SN are skipped even if no callback
                                        // was set.
                                        if (filter.accept(snStr) && !foundSNs.contains(snStr)) {
                                            LogUtils.i(TAG, "通过随机数和sn查询服务器 request success!  sn = " + snStr);
                                            foundSNs.add(snStr);
                                            notifyComplete(mDevice);
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Malformed JSON anywhere in the response ends up here and is only
                            // logged; polling continues.
                            LogUtils.e(TAG, "解析返回数据失败");
                        }
                    }

                    @Override
                    public void onError(MSmartErrorMessage errorMessage) {
                        LogUtils.e(TAG, "通过随机数和sn查询服务器失败 request sn by randomcode failed! errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                    }
                });
            } else {
                LogUtils.i(TAG, "wifi家电AP配网，通过随机数到服务器寻找设备 ");
                HttpSession<ApplianceSNApExistsResult> session =
                        deviceRequest.getApplianceSNApExistsReqContext(sn, randomCode).submitRequest(null);

                if (session.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "request success! ");
                    ApplianceSNApExistsResult result = session.getResponse().getResult();
                    List<String> snLists = result.getList();
                    if (snLists != null && !snLists.isEmpty()) {
                        // Every new accepted SN is recorded, but only the first reaches the
                        // callback because notifyComplete clears running; with a list [A, B] both
                        // accepted, only A is reported.
                        for (String sn : snLists) {
                            if (filter.accept(sn) && !foundSNs.contains(sn)) {
                                LogUtils.i(TAG, "通过随机数和sn查询服务器 request success!  sn = " + sn);
                                foundSNs.add(sn);
                                Device device = new Device();
                                device.setDeviceSN(sn);
                                notifyComplete(device);
                            }
                        }
                    }

                } else {
                    // Built only for logging; a failed request does not end the task, which keeps
                    // polling until success, cancel, disconnect or timeout.
                    MSmartErrorMessage error = new MSmartErrorMessage(
                            session.getResponse().getCode(),
                            session.getResponse().getResultCode(),
                            session.getResponse().getMessage(),
                            null);
                    LogUtils.e(TAG, "通过随机数和sn查询服务器失败 request sn by randomcode failed! errorCode =" + error.getErrorCode() + "message = " + error.getErrorMessage());
                }
            }
            // An interrupt is logged and otherwise ignored; the loop goes on while running and
            // Wi-Fi allow.
            try {
                Thread.sleep(POLL_INTERVAL_MS);

            } catch (InterruptedException e) {
                LogUtils.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Must be set before a result is found; see notifyComplete for what happens while it is null.
     */
    public void setCallback(MSmartDataCallback<Device> callback) {
        this.callback = callback;
    }

}
