/*
 * Runs the router-mode flow that adds a device already on the local network. It finds the device
 * by broadcast scan, opens a channel to it, writes a device ID if it has none, and queries its
 * type and subtype before reporting the finished device. start2 links four ConfigStep objects into
 * a chain and posts the first to a handler on a private HandlerThread; each step's work runs on
 * that thread, and on success runNext posts the following step or calls complete. Scan, channel
 * and request callbacks check the shared state first, so results that arrive after stop,
 * notifyError or complete are dropped.
 */
package com.branoro.iot.sdk.config.lan;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.sdk.MideaDataCallback;
import com.branoro.iot.sdk.MideaProgressCallback;
import com.branoro.iot.sdk.common.ByteUtils2;
import com.branoro.iot.sdk.common.ErrorCode;
import com.branoro.iot.sdk.common.TaskExecutor;
import com.branoro.iot.sdk.common.utils.CodecUtils;
import com.branoro.iot.sdk.common.utils.DeviceTypeUtils;
import com.branoro.iot.sdk.common.utils.Logger2;
import com.branoro.iot.sdk.config.ConfigState;
import com.branoro.iot.sdk.config.ConfigTask;
import com.branoro.iot.sdk.config.DeviceConfigParams;
import com.branoro.iot.sdk.config.DeviceConfigStep;
import com.branoro.iot.sdk.config.task.DeviceFindTask;
import com.branoro.iot.sdk.entity.MideaConfigStepName;
import com.branoro.iot.sdk.entity.MideaDevice;
import com.branoro.iot.sdk.entity.MideaErrorMessage;
import com.branoro.iot.sdk.local.DeviceChannel2;
import com.branoro.iot.sdk.local.packet.DeviceIdPacket;
import com.branoro.iot.sdk.local.packet.QueryA0Packet;
import com.branoro.iot.sdk.local.response.DeviceIdResponse;
import com.branoro.iot.sdk.local.response.QueryA0Response;
import com.branoro.iot.sdk.local.broadcast.DeviceBroadcastManager;
import com.branoro.iot.sdk.local.broadcast.DeviceScanResult;
import com.branoro.iot.sdk.local.transport.ReflectiveDecoder;
import com.branoro.iot.sdk.local.transport.Request2;
import com.branoro.iot.sdk.local.transport.ResponseCallback;
import com.branoro.iot.sdk.local.transport.Result2;

import java.util.concurrent.CountDownLatch;

/**
 * 路由模式下添加局域网设备的配网任务
 */
public class LanDeviceConfigTask extends ConfigTask {

    /**
     * Message code for running one step; the message's obj is the ConfigStep to run, and release
     * removes pending messages by this code.
     */
    private static final int MSG_START_STEP = 1;

    /**
     * 下发指令超时时间
     */
    private static final int TIME_CONNECT_TIMEOUT = 6000;

    /**
     * 从路由器查找设备超时时间
     */
    private static final int TIME_FIND_TIMEOUT = 50000;

    /**
     * Set in start2 by casting the generic params, so start2 needs a LanConfigParams instance. Its
     * SSID and SN are overwritten with the scanned values once the device is found.
     */
    private LanConfigParams params;

    /**
     * Bound to the "ConfigThread" looper with StepHandler as its callback, so every step method
     * runs on that one background thread. The main thread is not used for step work.
     */
    private Handler handler;

    /**
     * Holds the application context taken from the params, not the context object passed in. It is
     * handed to DeviceFindTask for the scan.
     */
    private Context context;

    /**
     * The step now running. It is volatile because the scan, channel and request callbacks read it
     * from threads other than the config thread, and they use it to call runNext or consumeRetry.
     */
    private volatile ConfigStep step;

    /**
     * The result object, filled in across the steps: SSID, ID and SN from params, then scan data,
     * the written ID and the A0 type info. complete passes it to onComplete.
     */
    private MideaDevice device;

    /**
     * Stays null until a connect succeeds in connectDevice or connectSync creates it. The write-ID
     * and A0 requests use it as their protocol, and release closes it.
     */
    private DeviceChannel2 connection;

    /**
     * Set only when the scan finds the device. Later steps read the IP, port and device type from
     * it, so they rely on the find step having succeeded first.
     */
    private DeviceScanResult scanResult;
    
    /**
     * Starts the handler thread at construction, so each instance owns one live thread until
     * release quits its looper. The state starts as idle, which is the only state start2 accepts.
     */
    public LanDeviceConfigTask() {
        HandlerThread handlerThread = new HandlerThread("ConfigThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), new StepHandler());
        state = ConfigState.STATE_IDLE;
    }

    /**
     * Callable once per instance: the state check rejects any call after the state leaves idle. It
     * seeds the device from the params, builds the step chain, numbers it, and posts the first
     * step without waiting for it.
     */
    @Override
    public void start2(DeviceConfigParams params, MideaProgressCallback<MideaDevice, DeviceConfigStep> callback) {
        if (ConfigState.STATE_IDLE != state) {
            throw new IllegalStateException("Config task has been stopped and destroyed!");
        }
        Logger2.info("Start ap configuration: " + params.toString());

        context = params.getContext().getApplicationContext();

        this.params = ((LanConfigParams) params);

        setCallback(callback);

        device = new MideaDevice();
        device.setDeviceSSID(this.params.deviceSsid);
        device.setDeviceID(this.params.deviceId);
        device.setDeviceSN(this.params.deviceSn);

        // The state is set to running before the first message is sent, because StepHandler
        // ignores any message that arrives while the state is not running.
        state = ConfigState.STATE_RUNNING;

        // Only the find step gets retries (2). The other steps start at 0, so consumeRetry returns
        // false at their first failure and the error is reported at once.
        ConfigStep findDeviceStep = new ConfigStep(MideaConfigStepName.FIND_DEVICE_IN_ROUTER, 2);
        ConfigStep connectDeviceStep = new ConfigStep(MideaConfigStepName.CONNECT_DEVICE, 0);
        ConfigStep writeDeviceIdStep = new ConfigStep(MideaConfigStepName.WRITE_DEVICE_ID, 0);
        ConfigStep queryA0Step = new ConfigStep(MideaConfigStepName.GET_DEVICE_BASIC_INFO, 0);

        // The steps are linked tail first. The result is the chain find → connect → write ID →
        // query A0, which ends at the A0 step with a null nextStep.
        writeDeviceIdStep.nextStep = queryA0Step;
        connectDeviceStep.nextStep = writeDeviceIdStep;
        findDeviceStep.nextStep = connectDeviceStep;

        this.step = findDeviceStep;
        // computeStep(0) numbers the chain 1 to 4 and returns 4. setTotal then stores 4 as the
        // total on every step, so progress reads 1/4 through 4/4.
        step.setTotal(step.computeStep(0));
        Message msg = handler.obtainMessage(MSG_START_STEP, step);
        handler.sendMessage(msg);
    }

    /**
     * The state is set to stopped before release runs. Callbacks already in flight then fail their
     * isRunning checks and do not advance the chain or report anything.
     */
    @Override
    public void stop() {
        Logger2.info("Stop add lan device");
        state = ConfigState.STATE_STOPPED;
        release();
    }

    @Override
    public void pause() {
        throw new IllegalStateException("Not support method!");
    }

    /**
     * Drops queued step messages and quits the looper, which ends the config thread. It then
     * closes any open channel before the base class cleanup. notifyError and complete also call
     * it, so it can run more than once during a task.
     */
    @Override
    public void release() {

        if (handler != null) {
            handler.removeMessages(MSG_START_STEP);
            handler.getLooper().quit();
        }

        if (connection != null) {
            connection.close();
        }

        super.release();

    }

    /**
     * Turns each start-step message into the matching step method on the config thread. It first
     * records the step as current and sends a progress update.
     */
    private class StepHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            // Returning true consumes the message even when it is skipped. A step posted just
            // before a stop or error therefore never runs.
            if (!state.isRunning()) {
                return true;
            }

            if (MSG_START_STEP == msg.what) {
                // The current step is taken from the message, not the field, so later callbacks
                // call consumeRetry and runNext on the step that is actually running.
                step = ((ConfigStep) msg.obj);
                notifyStep(step);

                MideaConfigStepName stepName = step.getStepName();
                switch (stepName) {
                    case FIND_DEVICE_IN_ROUTER:
                        findDeviceInRouter();
                        break;
                    case CONNECT_DEVICE:
                        connectDevice();
                        break;
                    case WRITE_DEVICE_ID:
                        writeDeviceId();
                        break;
                    case GET_DEVICE_BASIC_INFO:
                        queryA0();
                        break;
                    default:
                        break;
                }

            }

            return true;
        }

        /**
         * 查找设备
         */
        private void findDeviceInRouter() {

            // The same findTask object is reused when a retry reruns the scan, so the filter,
            // timeout and callback set here apply to each attempt.
            DeviceFindTask findTask = new DeviceFindTask();

            findTask.setFilter(new DeviceFindTask.ScanFilter2() {
                        @Override
                        public boolean accept(DeviceScanResult result) {
                            // Matches scan results to the SSID given in the params, ignoring case.
                            // A device whose SSID differs in any other way is not accepted.
                            return result.getDeviceSSID().equalsIgnoreCase(device.getDeviceSSID());
                        }
                    })
                    .setContext(context).setTimeout(LanDeviceConfigTask.TIME_FIND_TIMEOUT).setCallback(new MideaDataCallback<DeviceScanResult>() {
                        public void onDeviceFound(DeviceScanResult result) {

                            // Stops listening on the broadcast receive port as soon as a result
                            // arrives. The listener opened before the scan therefore closes on
                            // success as well as on error.
                            DeviceBroadcastManager.getInstance().stopListenReceivePort();

                            if (state.isRunning()) {

                                scanResult = result;

                                // Scan data replaces the ID and SN taken from the params. The
                                // params SSID and SN are also updated, so later readers of the
                                // params see the found device.
                                device.setDeviceSN(result.getDeviceSN());
                                device.setDeviceID(result.getDeviceID());
                                params.setDeviceSsid(result.getDeviceSSID());
                                params.setDeviceSn(result.getDeviceSN());

                                // The type is filled in only when it is still empty. A scanned
                                // type of 0 means the type comes from the SSID; any other value is
                                // stored as a hex string.
                                if (TextUtils.isEmpty(device.getDeviceType())) {
                                    if (result.getDeviceType() == 0) {
                                        device.setDeviceType(DeviceTypeUtils.getTypeFromSsid(device.getDeviceSSID()));
                                    } else {
                                        device.setDeviceType(CodecUtils.toHexString(result.getDeviceType()));
                                    }
                                }

                                if (TextUtils.isEmpty(device.getDeviceSubtype())) {
                                    device.setDeviceSubtype(Short.toString(result.getDeviceSubType()));
                                }

                                // The protocol version is always taken from the scan, unlike the
                                // type and subtype, which are kept if already set.
                                device.setDeviceProtocolVersion(result.getProtocolVersion());

                                // A blank SSID, or one ending in "xxxx" in any case, is replaced
                                // by the SSID the device actually reported. For example,
                                // "dev_xxxx" becomes the scanned full name.
                                if (TextUtils.isEmpty(device.getDeviceSSID()) || device.getDeviceSSID().toLowerCase().endsWith("xxxx")) {
                                    device.setDeviceSSID(result.getDeviceSSID());
                                }

                                Logger2.info("Find device in router success");

                                step.runNext();
                            }
                        }

                        @Override
                        public void onComplete(DeviceScanResult result) {
                            onDeviceFound(result);
                        }

                        @Override
                        public void onError(MideaErrorMessage error) {

                            DeviceBroadcastManager.getInstance().stopListenReceivePort();

                            if (state.isRunning()) {
                                // While a retry is left, the search runs again. With 2 retries,
                                // the third error reports FIND_DEVICE_TIMEOUT.
                                if (step.consumeRetry()) {
                                    Logger2.warn("Find device in router failed,retry it!");
                                    findTask.run();
                                } else {
                                    MideaErrorMessage message = new MideaErrorMessage(ErrorCode.ErrorCode3.FIND_DEVICE_TIMEOUT, "Find device in router timeout!", null);
                                    notifyError(message);
                                }
                            }
                        }
                    });

            // The receive port must be listening before the scan starts, so that replies to the
            // scan can be received. Both outcome callbacks close it again.
            DeviceBroadcastManager.getInstance().startListenReceivePort();

            findTask.run();
        }

        /**
         * 连接设备
         */
        private void connectDevice() {

            // This local channel shadows the field. The field is set only in onConnected, so a
            // failed connect leaves it unset and release does not close this channel.
            DeviceChannel2 connection = new DeviceChannel2(device.getDeviceSN(), device.getDeviceID());

            connection.addListener(new DeviceChannel2.ChannelListener() {
                @Override
                public void onConnected(DeviceChannel2 connection) {
                    if (state.isRunning()) {

                        Logger2.info("Connect device success!");

                        LanDeviceConfigTask.this.connection = connection;
                        // The listener removes itself once connected, so later connection events
                        // from this channel no longer reach this step.
                        LanDeviceConfigTask.this.connection.removeListener(this);

                        step.runNext();
                    }
                }

                @Override
                public void onConnectFailed(DeviceChannel2 connection, int errorCode) {
                    if (state.isRunning()) {
                        // The listener is removed on failure too. With a retry count of 0,
                        // consumeRetry returns false here, so the error is reported.
                        connection.removeListener(this);
                        // 连接失败，重试
                        if (step.consumeRetry()) {
                            Logger2.warn("Connect device failed,retry it!");
                        } else {
                            MideaErrorMessage errorMessage;

                            // Code -2 is reported as CONNECT_EXCEPTION; any other failure code is
                            // reported as CONNECT_FAILED.
                            if (-2 == errorCode) {
                                Logger2.error("Connect device exception!");
                                errorMessage = new MideaErrorMessage(ErrorCode.ErrorCode3.CONNECT_EXCEPTION, "MideaDevice connect exception!", null);
                            } else {
                                Logger2.error("Connect device failed!");
                                errorMessage = new MideaErrorMessage(ErrorCode.ErrorCode3.CONNECT_FAILED, "MideaDevice connect failed!", null);
                            }

                            notifyError(errorMessage);
                        }
                    }
                }

                @Override
                public void onDisconnected(DeviceChannel2 connection) {
                }
            });

            // Connects to the IP and port found by the scan. The outcome arrives through the
            // listener above, not as a return value.
            connection.connect(scanResult.getDeviceIP(), scanResult.getDevicePort());
        }

        /**
         * 下发设备ID
         */
        private void writeDeviceId() {

            // An ID is written only when it is empty, twelve zeros, or "0". Any other ID skips
            // straight to the next step through the else branch.
            if (TextUtils.isEmpty(device.getDeviceID()) || "000000000000".equals(device.getDeviceID()) || device.getDeviceID().equals("0")) {

                // If there is no open channel, this reconnects on the config thread with
                // connectSync. A task stopped while waiting returns without sending.
                if (connection == null || !connection.isConnected()) {
                    if (connectSync()) {
                        if (!state.isRunning()) {
                            return;
                        }
                    } else {
                        if (step.consumeRetry()) {
                            Logger2.info("Write device ID failed ,retry it!");
                        } else {
                            MideaErrorMessage message = new MideaErrorMessage(ErrorCode.ErrorCode3.QUERY_A0_IO_EXCEPTION, "Write device id IO Exception", null);
                            notifyError(message);
                        }

                        return;
                    }
                }

                // The packet carries the SN and a second value derived from the SN and the device
                // type by DeviceTypeUtils.convertSn.
                DeviceIdPacket packet = new DeviceIdPacket(device.getDeviceSN(), DeviceTypeUtils.convertSn(device.getDeviceSN(), device.getDeviceType()));

                Request2 request = new Request2(device.getDeviceID(), (short) 0x43, (short) 0x8043, packet.toBytes());
                request.setProtocol(connection);
                request.setHighPriority(true);
                request.setNeedResponse(true);
                request.setAutoConnect(true);
                request.setTimeout(TIME_CONNECT_TIMEOUT);
                request.setParser(new ReflectiveDecoder(DeviceIdResponse.class));
                // The request runs on the shared TaskExecutor, and the reply is decoded into a
                // DeviceIdResponse. The callback below turns result code 0 into the next step and
                // maps the other codes to errors.
                request.execute2(TaskExecutor.getExecutor(), new ResponseCallback() {
                    @Override
                    public void onComplete(Request2 request, Result2 result) {
                        if (state.isRunning()) {

                            int rc = result.getCode();

                            if (rc == 0) {
                                DeviceIdResponse payload = (DeviceIdResponse) result.getData();
                                String id = payload.getDeviceId();
                                Logger2.info("Write device id success: " + id);

                                // A returned ID of exactly 12 characters is first converted by
                                // CodecUtils.convertDeviceId; IDs of other lengths are stored as
                                // received.
                                if (12 == id.length()) {
                                    id = CodecUtils.convertDeviceId(id);
                                }

                                device.setDeviceID(id);
                                // The new ID goes to both the device and the open channel, so the
                                // A0 query that follows addresses the device by its new ID.
                                connection.setDeviceId(id);

                                step.runNext();
                            } else {
                                MideaErrorMessage message = null;
                                if (1 == rc) {
                                    message = new MideaErrorMessage(ErrorCode.ErrorCode3.WRITE_ID_DATAGRAM_ILLEGAL, "Write device id datagram illegal", null);
                                } else if (2 == rc) {
                                    // Because of short-circuit evaluation, connectSync runs only
                                    // when a retry remains. With this step's count at 0, code 2
                                    // goes straight to the IO error.
                                    if (step.consumeRetry() && connectSync()) {
                                        Logger2.info("Write device id failed ,retry it!");
                                        return;
                                    }

                                    message = new MideaErrorMessage(ErrorCode.ErrorCode3.WRITE_ID_IO_EXCEPTION, "Write device id IO Exception", null);
                                } else if (3 == rc) {
                                    if (step.consumeRetry()) {
                                        Logger2.info("Write device id failed ,retry it!");
                                        return;
                                    }

                                    message = new MideaErrorMessage(ErrorCode.ErrorCode3.WRITE_ID_TIMEOUT, "Write device id timeout", null);
                                } else if (4 == rc) {
                                    message = new MideaErrorMessage(ErrorCode.ErrorCode3.WRITE_ID_RESPONSE_ILLEGAL, "Write device id response illegal", null);
                                } else {
                                    message = new MideaErrorMessage(ErrorCode.ErrorCode3.WRITE_ID_FAILED, "Write device id failed", null);
                                }

                                notifyError(message);
                            }
                        }
                    }
                });

            } else {
                Logger2.info("No need to write device: " + device.getDeviceID());
                step.runNext();
            }

        }

        /**
         * 查询device 基础信息
         */
        private void queryA0() {

            // Ensures a connected channel the same way the write-ID step does. This matters when
            // that step was skipped because an ID was already present.
            if (connection == null || !connection.isConnected()) {
                if (connectSync()) {
                    if (!state.isRunning()) {
                        return;
                    }
                } else {
                    if (step.consumeRetry()) {
                        Logger2.info("Query A0 failed ,retry it!");
                    } else {
                        MideaErrorMessage message = new MideaErrorMessage(ErrorCode.ErrorCode3.QUERY_A0_IO_EXCEPTION, "Get device A0 IO Exception", null);
                        notifyError(message);
                    }

                    return;
                }

            }

            // The packet takes its type byte from the scan result, a fresh message ID from
            // ByteUtils2, and a zero-filled 19-byte body.
            QueryA0Packet packet = new QueryA0Packet(scanResult.getDeviceType(), ByteUtils2.nextMessageId(), (byte) 0xA0, new byte[19]);

            Request2 request = new Request2();
            request.setAddress(device.getDeviceID()).setCommand((short) 0x20);
            request.setFlags((short) 0x8020);
            request.setTimeout(TIME_CONNECT_TIMEOUT).setAutoConnect(true).setNeedResponse(true);
            request.setHighPriority(true).setPayload(packet.toBytes());
            request.setProtocol(connection);
            request.setParser(new ReflectiveDecoder(QueryA0Response.class));
            request.execute2(TaskExecutor.getExecutor(), new ResponseCallback() {
                @Override
                public void onComplete(Request2 request, Result2 result) {
                    if (state.isRunning()) {
                        int rc = result.getCode();
                        if (rc == 0) {

                            QueryA0Response info = (QueryA0Response) result.getData();
                            String type = CodecUtils.toHexString(info.getDeviceType());
                            short subType = info.getSubType();
                            //路由下A0指令查询到的设备类型以热点名称设备类型为准
                            String ssidType = DeviceTypeUtils.getTypeFromSsid(device.getDeviceSSID());
                            // An SSID type that is non-empty after "0x" is stripped wins over the
                            // reported type. For example, an SSID type "0x12" becomes "12"; a
                            // reported "12" is kept, while a reported "34" becomes "12".
                            if (!TextUtils.isEmpty(ssidType)) {
                                //设备类型定义可以以0x开头或者纯数字
                                ssidType = ssidType.replace("0x", "");
                                if (!TextUtils.isEmpty(ssidType) && !ssidType.equalsIgnoreCase(type)) {
                                    type = ssidType;
                                }
                            }
                            device.setDeviceType(type);
                            // The subtype is always taken from the A0 reply as a decimal string.
                            // This overwrites any value set from the scan.
                            device.setDeviceSubtype(Short.toString(subType));

                            Logger2.info(String.format("Get device a0 info success, " +
                                            "device type: %s subType: %s",
                                    device.getDeviceType(),
                                    device.getDeviceSubtype()));
                            // The A0 step has no next step, so runNext here calls complete.
                            step.runNext();
                        } else {
                            MideaErrorMessage message = null;
                            if (1 == rc) {
                                message = new MideaErrorMessage(ErrorCode.ErrorCode3.QUERY_A0_DATAGRAM_ILLEGAL, "Query A0 datagram illegal", null);
                            } else if (2 == rc) {
                                if (step.consumeRetry()) {
                                    Logger2.info("Get device a0 info failed ,retry it!");
                                    return;
                                }

                                message = new MideaErrorMessage(ErrorCode.ErrorCode3.QUERY_A0_IO_EXCEPTION, "Query A0 IO Exception", null);
                            } else if (3 == rc) {
                                if (step.consumeRetry()) {
                                    Logger2.info("Get device a0 info failed ,retry it!");
                                    return;
                                }

                                message = new MideaErrorMessage(ErrorCode.ErrorCode3.QUERY_A0_TIMEOUT, "Query A0 timeout", null);
                            } else if (4 == rc) {
                                Logger2.info("Get device a0 info failed as response result illegal");
                                message = new MideaErrorMessage(ErrorCode.ErrorCode3.QUERY_A0_RESPONSE_ILLEGAL, "Query A0 response illegal", null);
                            } else {
                                message = new MideaErrorMessage(ErrorCode.ErrorCode3.QUERY_A0_FAILED, "Query A0 failed", null);
                            }

                            notifyError(message);
                        }
                    }
                }
            });

        }

        /**
         * 同步连接设备，阻塞直到连接结果返回
         *
         * @return 连接是否成功
         */
        private boolean connectSync() {
            // Blocks the config thread until the channel reports a connect or a failure. An
            // interrupt is logged and then falls through to the final check.
            CountDownLatch downLatch = new CountDownLatch(1);

            DeviceChannel2.ChannelListener listener = new DeviceChannel2.ChannelListener() {
                @Override
                public void onConnected(DeviceChannel2 connection) {
                    connection.removeListener(this);
                    downLatch.countDown();
                }

                @Override
                public void onConnectFailed(DeviceChannel2 connection, int errorCode) {
                    connection.removeListener(this);
                    downLatch.countDown();
                }

                @Override
                public void onDisconnected(DeviceChannel2 connection) {
                }
            };

            // The shared channel field is reused if it exists; otherwise it is created from the
            // device's current SN and ID.
            if (LanDeviceConfigTask.this.connection == null) {
                LanDeviceConfigTask.this.connection = new DeviceChannel2(device.getDeviceSN(), device.getDeviceID());
            }

            LanDeviceConfigTask.this.connection.addListener(listener);
            LanDeviceConfigTask.this.connection.connect(scanResult.getDeviceIP(), scanResult.getDevicePort());

            try {
                downLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The result is read from the field channel after the wait, so it reflects that
            // channel's state at return time, whichever callback fired.
            return connection.isConnected();
        }

    }

    /**
     * A node in a singly linked list of steps that holds its own position, the shared total and a
     * retry budget. runNext moves control along the list through the handler.
     */
    private class ConfigStep extends DeviceConfigStep {

        private ConfigStep nextStep;

        private int retryCount;

        public ConfigStep(MideaConfigStepName stepName, int retryCount) {
            super(0, 0, stepName);
            this.retryCount = retryCount;
        }

        /**
         * Walks the chain recursively, giving each node its 1-based position, and returns the last
         * position. Starting from 0 on four steps gives 1, 2, 3, 4 and returns 4.
         */
        private int computeStep(int index) {
            int offset = index + 1;
            this.step = offset;

            if (nextStep == null) {
                return offset;
            }

            return nextStep.computeStep(offset);
        }

        /**
         * 消耗一次重试的机会
         *
         * @return true 允许重试，反之，不允许重试
         */
        public boolean consumeRetry() {
            // The decrement happens first: a budget of 2 returns true, true, then false. After
            // that it stays at 0, so every later call returns false.
            retryCount--;
            if (retryCount < 0) {
                retryCount = 0;
                return false;
            }
            return true;
        }

        /**
         * This is synchronized on the task, the same lock used by notifyStep and notifyError. At
         * the end of the chain it completes the task; otherwise it queues the next step on the
         * config thread.
         */
        public void runNext() {
            synchronized (LanDeviceConfigTask.this) {
                if (nextStep == null) {
                    complete();
                } else {
                    Message msg = handler.obtainMessage(MSG_START_STEP, nextStep);
                    handler.sendMessage(msg);
                }
            }
        }

        /**
         * Copies the same total to every later node, so all steps report the same denominator.
         */
        public void setTotal(int total) {
            this.total = total;

            if (nextStep != null) {
                nextStep.setTotal(total);
            }
        }
    }

    /**
     * The callback is read under the task lock, and the call to it is posted to mainHandler.
     * Progress is therefore delivered there, not on the config thread.
     */
    private synchronized void notifyStep(final DeviceConfigStep step) {
        Logger2.info("Add lan device config step update: " + step.getStepName());
        final MideaProgressCallback progressCallback = getCallback();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressCallback != null) {
                    progressCallback.onProgressUpdate(step);
                }
            }
        });
    }

    /**
     * Setting the error state first makes every pending callback and queued step ignore its
     * result. The failure is delivered through mainHandler, then release stops the thread and
     * closes the channel.
     */
    private synchronized void notifyError(final MideaErrorMessage message) {
        Logger2.info("Add lan device config step " + step.getStepName() + "failed: " + message.toString());
        state = ConfigState.STATE_ERROR;
        final MideaProgressCallback progressCallback = getCallback();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressCallback != null) {
                    progressCallback.onError(message);
                }
            }
        });

        release();
    }

    /**
     * Marks the task complete and posts onComplete with the filled device through mainHandler. It
     * then releases the thread and the channel.
     */
    private void complete() {
        Logger2.info("Add lan device config step complete ");
        state = ConfigState.STATE_COMPLETE;
        final MideaProgressCallback progressCallback = getCallback();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressCallback != null) {
                    progressCallback.onComplete(device);
                }
            }
        });

        release();
    }
}
