/*
 * Runs a device network configuration as a chain of steps on the main thread, plus a separate scan
 * that lists configured devices on the LAN. A configuration starts with startConfigureDevice,
 * which posts the first step message to stepHandler; each step either calls the next step itself
 * or starts an asynchronous task whose callback posts the next message. The step order is: find
 * the device in the router by SSID, connect, write the device ID, read basic info, bind, then
 * finish. The shared fields (scanResult, device, deviceChannel, curStepMsg) carry data between
 * steps and are written by background callbacks as well as by the handler. The running flag blocks
 * a second concurrent configuration and lets stale step messages be dropped.
 */
package com.branoro.msmartsdk.business.internal.config;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.ErrorCode;
import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportHelper;
import com.branoro.msmartsdk.access.common.transport.TransportRequest;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.request.DeviceCommandRequest;
import com.branoro.msmartsdk.access.local.request.WriteDeviceIDRequest;
import com.branoro.msmartsdk.access.local.response.DefaultDataResolver;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.access.local.response.GetA0InfoResult;
import com.branoro.msmartsdk.access.local.response.WriteDeviceIDResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;
import com.branoro.msmartsdk.business.internal.config.task.RunnableTask;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDeviceConfigStep;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.ArrayList;
import java.util.List;

public class DeviceConfiguredHelper implements ErrorCode {

    private static final String TAG = DeviceConfiguredHelper.class.getSimpleName();

    public final static int MSG_FIND_DEVICE_IN_ROUTER = 1;
    public final static int MSG_CONNECT_DEVICE = 2;
    public final static int MSG_WRITE_ID = 3;
    public final static int MSG_GET_A0 = 4;
    public final static int MSG_ADD_DEVICE = 5;
    public final static int MSG_ACTIVE_DEVICE = 6;


    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance sees a fully
     * built instance.
     */
    public static volatile DeviceConfiguredHelper sDeviceConfiguredHelper;
    private final TransportHelper transportHelper = new TransportHelper();
    /**
     * Bound to the main looper, so every step handler runs on the main thread, whichever thread
     * posted the message.
     */
    private final Handler stepHandler = new Handler(Looper.getMainLooper(), new StepMessageCallback());
    private MSmartStepDataCallback<Bundle> stepCallback;
    private volatile boolean running;
    /**
     * Copy of the step message being handled, used by asynchronous callbacks to read arg1 (the
     * next step number) after the original message has been recycled.
     */
    private Message curStepMsg;
    /**
     * Highest step reported so far; updateStep only reports steps above it, so it only grows
     * within one configuration.
     */
    private int curStep;
    private int stepGroup;
    private ScanConfiguredTask scanTask;
    private int deviceMode;
    private String ssid;
    private DeviceScanResult scanResult;
    private DeviceChannel deviceChannel;
    private Device device;
    private Context context;
    private String familyId;


    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads from each creating one.
     */
    public static DeviceConfiguredHelper getInstance() {
        if (sDeviceConfiguredHelper == null) {
            synchronized (DeviceConfiguredHelper.class) {
                if (sDeviceConfiguredHelper == null) {
                    sDeviceConfiguredHelper = new DeviceConfiguredHelper();
                }
            }
        }
        return sDeviceConfiguredHelper;
    }

    /**
     * Forwards the error to the step callback, if any; the running flag is not cleared here.
     */
    private void notifyError(MSmartErrorMessage errorMessage, boolean reconfigure) {
        if (stepCallback != null) {
            stepCallback.onError(errorMessage);
        }
    }

    /**
     * Reports a step only when it is greater than curStep. For example, with curStep at 3, a retry
     * that re-enters step 1 is logged but not reported again. The bundle carries the enum ordinal
     * under "step_name".
     */
    private void updateStep(int step, MSmartDeviceConfigStep des, int stepGroup) {
        LogUtils.i("Step:" + step + "  des: " + des.toString() + "-- " + des.ordinal());
        if (step <= curStep) {
            return;
        }
        curStep = step;
        this.stepGroup = stepGroup;
        if (stepCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("step_name", des.ordinal());
            stepCallback.onStepChanged(this.stepGroup, curStep, bundle);
        }
    }

    /**
     * Copies the fields instead of keeping the reference, because the looper recycles a Message
     * once handleMessage returns and later callbacks would otherwise read reused data. The single
     * instance is reused across steps, so it always reflects the most recently handled step.
     */
    private void copyStepMessage(Message msg) {
        if (curStepMsg == null) {
            curStepMsg = new Message();
        }
        curStepMsg.what = msg.what;
        curStepMsg.arg1 = msg.arg1;
        curStepMsg.arg2 = msg.arg2;
        curStepMsg.obj = msg.obj;
    }


    /**
     * Clears running before calling back, so a new configuration can be started from inside
     * onComplete. The device is sent as a bundle built by ConvertUtils.
     */
    private void finishConfigure() {
        running = false;
        curStepMsg = null;
        if (stepCallback != null) {
            stepCallback.onComplete(ConvertUtils.convertDeviceToBundle(device, true, true));
        }
    }

    /**
     * Packs the step number into arg1 and the group into arg2; the message targets stepHandler, so
     * it is handled by StepMessageCallback on the main thread.
     */
    public Message getStepMessage(int what, int nextStep, int stepGroup) {
        return stepHandler.obtainMessage(what, nextStep, stepGroup);
    }

    /**
     * Returns quietly, with no callback, when a configuration is already running. The application
     * context is kept so that no shorter-lived context is held between steps.
     */
    public void startConfigureDevice(Context con, String ssid, String familyId, MSmartStepDataCallback<Bundle> callback) {
        if (running) {
            return;
        }
        context = con.getApplicationContext();
        stepCallback = callback;
        running = true;
        curStep = 0;
        stepGroup = 6;
        this.ssid = ssid;
        this.familyId = familyId;
        device = new Device();
        device.setDeviceSSID(this.ssid);

        // 启动配置
        stepHandler.sendMessage(getStepMessage(MSG_FIND_DEVICE_IN_ROUTER, 1, 5));
    }


    /**
     * Each call replaces scanTask with a new task on its own thread; only the latest task can be
     * stopped through stopScanConfiguredDevice.
     */
    public void startScanConfiguredDevice(MSmartDataCallback<List<Bundle>> callback) {
        LogUtils.d("startScanConfiguredDevice");
        scanTask = new ScanConfiguredTask();
        scanTask.setCallback(callback);
        Thread scanThread = new Thread(scanTask);
        scanThread.start();
    }

    public void stopScanConfiguredDevice() {
        LogUtils.d("stopScanConfiguredDevice");
        if (scanTask != null) {
            scanTask.cancel();
        }
    }

    public void stopConfigureDevice() {
    }

    /**
     * 扫描配置好的设备
     */
    public static class ScanConfiguredTask extends RunnableTask {


        /**
         * Length of the collection window in milliseconds, counted from onScanStart.
         */
        private static final int SCAN_DELAY_MS = 2000;
        volatile MSmartDataCallback<List<Bundle>> callback;
        private volatile boolean scanning;
        private volatile List<Bundle> scanResults = new ArrayList<>();
        private volatile List<String> foundSNs = new ArrayList<>();

        /**
         * Builds a Device from the scan fields, with the type rendered as hex and the short
         * subtype converted to bytes and then to a hex string; returns null for null input.
         */
        private Bundle buildDeviceBundle(DeviceScanResult scanResult) {
            if (scanResult != null) {
                Device device = new Device(scanResult.getDeviceSN(), scanResult.getDeviceID(), Utils.getDeviceName(scanResult),
                        scanResult.getDeviceSSID(), Util.byteToHexString(scanResult.getDeviceType()), null, Util.bytesToHexString(Util.shortToByte(scanResult.getDeviceSubType())), scanResult.getProtocolVersion());
                return ConvertUtils.convertDeviceToBundle(device, true, false);
            }
            return null;
        }

        /**
         * Stops accepting results and detaches the listener; a window message that is already
         * scheduled still fires and delivers what was collected.
         */
        @Override
        public boolean cancel() {
            scanning = false;
            DeviceBroadcastManager.getInstance().removeDeviceBroadcastListener(deviceListener);
            return true;
        }

        public void setCallback(MSmartDataCallback<List<Bundle>> callback) {
            this.callback = callback;
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The window has ended; further broadcasts are ignored until the next onScanStart
                // sets scanning again.
                case 1:// 延时结束
                    scanning = false;
                    // The callback is read once into a local, so a concurrent setCallback cannot
                    // change which listener receives this result.
                    final MSmartDataCallback<List<Bundle>> dataCallback = callback;
                    // A copy is delivered because onScanStart clears scanResults, which would
                    // otherwise empty the list the caller holds.
                    final List<Bundle> tmp = new ArrayList<>();
                    tmp.addAll(scanResults);
                    if (dataCallback != null) {
                        if (isMainThread()) {
                            dataCallback.onComplete(tmp);
                        } else {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dataCallback.onComplete(tmp);
                                }
                            });
                        }
                    }
                    break;
            }
            return true;
        }

        private DeviceBroadcastManager.DeviceBroadcastListener deviceListener = new DeviceBroadcastManager.DeviceBroadcastListener() {
            @Override
            public void onScanStart() {
                // Each scan round resets the window: the delayed message is scheduled and both
                // lists are cleared, so results from earlier rounds do not carry over.
                scanning = true;
                mMainHandler.sendEmptyMessageDelayed(1, SCAN_DELAY_MS);
                foundSNs.clear();
                scanResults.clear();
            }

            @Override
            public void onReceiveDevice(DeviceScanResult device) {
                // Drops results outside the window and repeats of a serial number already seen.
                // For example, two broadcasts with the same SN in one round give a single bundle.
                if (scanning && !foundSNs.contains(device.getDeviceSN())) {
                    foundSNs.add(device.getDeviceSN());
                    scanResults.add(buildDeviceBundle(device));
                }
            }

            @Override
            public void onScanComplete() {
            }
        };

        @Override
        public void run() {
            // Scanning starts before the listener is registered, so results are only seen from
            // registration onward.
            scanning = true;
            DeviceBroadcastManager.getInstance().startScanDevice();
            DeviceBroadcastManager.getInstance().registerDeviceBroadcastListener(deviceListener);
        }
    }

    // 配网步骤按消息顺序在主线程执行
    public class StepMessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(final Message msg) {
            if (!running) {
                return true;
            }
            // Saved before the switch so the callbacks started below can read this step's arg1
            // when they post the next step.
            copyStepMessage(msg);
            LogUtils.d("handleMessage mCurStepMsg what:"
                    + curStepMsg.what + " arg1:" + curStepMsg.arg1 + " arg2:" + curStepMsg.arg2 + " msg what:" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);
            switch (msg.what) {
                case MSG_FIND_DEVICE_IN_ROUTER: {
                    LogUtils.i("MSG_FIND_DEVICE_IN_ROUTER msg.arg2: " + msg.arg2 + " nsg.what:" + msg.what);
                    updateStep(1, MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER, stepGroup);
                    // Accepts only results with a non-empty SSID that matches the configured SSID,
                    // ignoring case.
                    FindLanDeviceTask task = new FindLanDeviceTask(new FindLanDeviceTask.DeviceFilter() {
                        @Override
                        public boolean accept(DeviceScanResult scanResult) {
                            return !TextUtils.isEmpty(scanResult.getDeviceSSID()) && scanResult.getDeviceSSID().equalsIgnoreCase(ssid);
                        }
                    }, 5000);
                    task.setCallback(new MSmartDataCallback<DeviceScanResult>() {

                        @Override
                        public void onError(MSmartErrorMessage errorMessage) {
                            LogUtils.i("Find device in router failed!");
                            notifyError(errorMessage, false);
                        }

                        @Override
                        public void onComplete(DeviceScanResult data) {
                            handleFoundDevice(data);
                        }

                        private void handleFoundDevice(DeviceScanResult data) {
                            LogUtils.i("Find device in router success!");
                            scanResult = data;
                            device.setDeviceSN(scanResult.getDeviceSN());
                            device.setDeviceID(scanResult.getDeviceID());
                            // Posts the next step instead of calling it, which moves the flow from
                            // the task thread back onto the main thread. Its arg1 is the current
                            // step plus one.
                            stepHandler.sendMessageDelayed(getStepMessage(MSG_CONNECT_DEVICE, curStepMsg.arg1 + 1, 0), 0);
                        }
                    });
                    // The search runs on the shared AsyncTask pool, keeping network waits off the
                    // main thread.
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
                }
                break;
                case MSG_CONNECT_DEVICE:
                    updateStep(2, MSmartDeviceConfigStep.CONNECT_DEVICE, stepGroup);
                    // The channel is looked up by the device's SN and ID, which were filled in
                    // from the scan result in the previous step.
                    final DeviceChannel channel = DevicePoolManager.getInstance().getDeviceChannelBySNAndID(device);
                    // The listener is registered before updateIpAndPort, so a connect result
                    // caused by the address update is not missed. It removes itself on success or
                    // failure so that later channel events do not trigger steps again.
                    channel.registerDeviceChannelListener(new DeviceChannel.LanDeviceChannelListener() {
                        @Override
                        public void onConnectFailed(DeviceChannel channel, int errCode) {
                            channel.removeDeviceChannelListener(this);
                            LogUtils.i("Connect device failed!");
                            notifyError(new MSmartErrorMessage(errCode, "Connect device failed", null), false);
                        }

                        @Override
                        public void onConnected(DeviceChannel channel) {
                            LogUtils.i("Connect device success!");
                            deviceChannel = channel;
                            deviceChannel.removeDeviceChannelListener(this);
                            stepHandler.sendMessageDelayed(getStepMessage(MSG_WRITE_ID, curStepMsg.arg1 + 1, 5), 0);
                        }

                        @Override
                        public void onDisconnected(DeviceChannel channel) {
                            // 断开，重置channel
                            deviceChannel = null;
                        }
                    });
                    channel.updateIpAndPort(scanResult.getDeviceIP(), scanResult.getDevicePort());
                    break;
                case MSG_WRITE_ID:
                    updateStep(3, MSmartDeviceConfigStep.WRITE_DEVICE_ID, stepGroup);
                    // In mode 2 the ID write is skipped and the flow goes straight to reading
                    // basic info.
                    if (deviceMode == 2) {
                        stepHandler.sendMessage(getStepMessage(MSG_GET_A0, curStepMsg.arg1 + 1, 0));
                    } else {
                        // The ID built from null SN and type is the empty-ID value; a device
                        // reporting it, or "0", gets a new ID written.
                        String uniDeviceID = Utils.createDeviceId(null, null);
                        // 设备ID为全0或0表示空ID，需要写入ID
                        if (TextUtils.equals(uniDeviceID, device.getDeviceID()) || TextUtils.equals("0", device.getDeviceID())) {
                            if (deviceChannel != null && deviceChannel.isConnected()) {
                                // The new ID is built from the device's SN and type and sent over
                                // the connected channel; setNeedResponse makes the transport wait
                                // for and decode a WriteDeviceIDResult.
                                WriteDeviceIDRequest deviceIDRequest = new WriteDeviceIDRequest(device.getDeviceSN(), Utils.createDeviceId(device.getDeviceSN(), device.getDeviceType()));
                                TransportRequest request = new TransportRequest(deviceChannel.getDeviceID(), (short) 67, (short) 0x8043, WifiDatagram.createMessageID(), deviceIDRequest.toBytes());
                                request.setNeedResponse(true);
                                transportHelper.transportData(deviceChannel, request, new DefaultDataResolver(WriteDeviceIDResult.class), new TransportCallback<WriteDeviceIDResult>() {
                                    @Override
                                    public void onResponseSuccess(TransportResponse<WriteDeviceIDResult> response) {
                                        // Hex转Dec
                                        String deviceId = response.getResult().getDeviceID();
                                        // A 12-character ID is converted with Util.hexToDecString;
                                        // IDs of any other length are stored unchanged.
                                        if (deviceId.length() == 12) {
                                            deviceId = Util.hexToDecString(deviceId);
                                        }
                                        device.setDeviceID(deviceId);
                                        // The channel is updated as well, so later requests on it
                                        // are addressed with the new ID.
                                        deviceChannel.setDeviceID(deviceId);
                                        LogUtils.i("Write device id success: " + response.getResult().getDeviceID() + " => " + device.getDeviceID());
                                        stepHandler.sendMessageDelayed(getStepMessage(MSG_GET_A0, curStepMsg.arg1 + 1, 5), 0);
                                    }

                                    @Override
                                    public void onResponseFailure(int errorCode, String errorMessage, Bundle extraData) {
                                        // Error 4610 restarts from the router search, keeping the
                                        // same arg1 rather than advancing; updateStep then reports
                                        // nothing new until the flow gets past step 3 again.
                                        if (errorCode == 4610) {
                                            stepHandler.sendMessageDelayed(getStepMessage(MSG_FIND_DEVICE_IN_ROUTER, curStepMsg.arg1, 2), 0);
                                        } else {
                                            LogUtils.i("Write device id failed: " + errorMessage);
                                            notifyError(new MSmartErrorMessage(errorCode, errorMessage, extraData), false);
                                        }
                                    }
                                });
                            } else {
                                LogUtils.i("Write device id failed: Device not connected!");
                                // Error 4612 is reported when the channel was lost or never
                                // connected before this step ran.
                                notifyError(new MSmartErrorMessage(4612, "Device not connected", null), false);
                            }
                        } else {
                            LogUtils.i("No need write device id: " + device.getDeviceID());
                            // A device that already has a real ID skips the write and moves
                            // straight to the basic-info step.
                            stepHandler.sendMessageDelayed(getStepMessage(MSG_GET_A0, curStepMsg.arg1 + 1, 2), 0);
                        }
                    }
                    break;
                case MSG_GET_A0: {
                    updateStep(4, MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO, stepGroup);
                    if (deviceMode == 2) {
                        // Uses msg.arg1 here, which equals curStepMsg.arg1 because the message was
                        // copied at the top of handleMessage.
                        stepHandler.sendMessage(getStepMessage(MSG_ADD_DEVICE, msg.arg1 + 1, 0));
                    } else {
                        if (deviceChannel != null && deviceChannel.isConnected()) {
                            // Sends command 0xA0 with a zeroed body of 0x13 bytes, addressed by
                            // the device type taken from the scan result.
                            DeviceCommandRequest a0Request = new DeviceCommandRequest(scanResult.getDeviceType(), UartDatagram.createMessageID(), (byte) 0xA0, new byte[0x13]);
                            TransportRequest request = new TransportRequest(deviceChannel.getDeviceID(), (short) 0X20, (short) 0x8020, WifiDatagram.createMessageID(), a0Request.toBytes());
                            request.setNeedResponse(true);
                            transportHelper.transportData(deviceChannel, request, new DefaultDataResolver(GetA0InfoResult.class), new TransportCallback<GetA0InfoResult>() {
                                @Override
                                public void onResponseSuccess(TransportResponse<GetA0InfoResult> dataPackageResponse) {
                                    // The type is stored as a hex string and the subtype as a
                                    // decimal string in the model number.
                                    device.setDeviceType(Util.byteToHexString(dataPackageResponse.getResult().getDeviceType()));
                                    device.setDeviceModelNum(Util.shortToInt(dataPackageResponse.getResult().getDeviceSubType()) + "");
                                    LogUtils.i("Get device basic info success," + "deviceType: " + device.getDeviceType() + "  subType: " + device.getDeviceModelNum());
                                    stepHandler.sendMessageDelayed(getStepMessage(MSG_ACTIVE_DEVICE, curStepMsg.arg1 + 1, 0), 0);
                                }

                                @Override
                                public void onResponseFailure(int errorCode, String errorMessage, Bundle extraData) {
                                    // Error 4610 is not treated as fatal here: the device keeps
                                    // its earlier type fields and the flow moves on to binding.
                                    if (errorCode == 4610) {
                                        stepHandler.sendMessageDelayed(getStepMessage(MSG_ACTIVE_DEVICE, curStepMsg.arg1 + 1, 0), 0);
                                    } else {
                                        LogUtils.i("Get device basic info failed!");
                                        notifyError(new MSmartErrorMessage(errorCode, errorMessage, extraData), false);
                                    }
                                }
                            });
                        } else {
                            LogUtils.i("Get device basic info failed: Device not connected");
                            notifyError(new MSmartErrorMessage(4612, "Device not connected", null), false);
                        }
                    }
                }
                break;
                case MSG_ACTIVE_DEVICE: {
                    updateStep(5, MSmartDeviceConfigStep.ACTIVE_DEVICE, stepGroup);
                    // 绑定激活设备
                    {
                        // The bind runs synchronously on the main thread through the event center;
                        // the family, device and scan result travel as serializable extras.
                        MSmartEvent bindEvent = new MSmartEvent(0x1005, "Bind Device");
                        Bundle ext = new Bundle();
                        ext.putSerializable("familyId", familyId);
                        ext.putSerializable("device", device);
                        ext.putSerializable("deviceScanResult", scanResult);
                        bindEvent.setExtraData(ext);
                        MSmartErrorMessage result = MSmartEventCenter.getInstance().dispatchInternalEvent(bindEvent);
                        LogUtils.i("Bind device on server ! " + result);
                        // A null result or error code 0 counts as success; any other code stops
                        // the flow through notifyError.
                        if (result != null && result.getErrorCode() != 0) {
                            notifyError(result, false);
                        } else {
                            // Message 15 is the final step; it ends the configuration and delivers
                            // the device to the caller.
                            stepHandler.sendEmptyMessage(15);
                        }
                    }
                }
                break;
                case 15: {
                    finishConfigure();
                }
                break;
                default:
                    // Any unknown message is only logged and still consumed.
                    LogUtils.w(TAG, "should not be here!!! msg.what:" + msg.what);
                    break;
            }
            return true;
        }
    }
}
