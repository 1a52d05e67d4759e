/*
 * Runs one device at a time through a chain of steps to read its firmware version, push a firmware
 * image to it over TFTP, or reboot it. The public entry points store the context, callback, SSID
 * and mode in shared fields, mark the helper busy and post a first message. Each step then runs
 * background work whose callback posts the next message to a main-looper handler. The order is an
 * optional scan for and join of the device's access point, then LAN discovery, a channel connect,
 * and finally the request for the chosen mode. Runs that get a device answer end in notifyError or
 * notifyComplete, which clear busy and restart device broadcast scanning.
 */
package com.branoro.msmartsdk.business.internal.config;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportHelper;
import com.branoro.msmartsdk.access.common.transport.TransportRequest;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.TftpServer;
import com.branoro.msmartsdk.access.local.request.DeviceVersionRequest;
import com.branoro.msmartsdk.access.local.request.OTAUpdateRequest;
import com.branoro.msmartsdk.access.local.request.RebootRequest;
import com.branoro.msmartsdk.access.local.response.DefaultDataResolver;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.access.local.response.DeviceVersionResult;
import com.branoro.msmartsdk.access.local.response.OTAUpdateResult;
import com.branoro.msmartsdk.access.local.response.RebootResult;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.business.internal.config.task.ConnectWifiTask;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;
import com.branoro.msmartsdk.business.internal.config.task.ScanWifiTask;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class OTAUpdateHelper {
    public static final String TAG = OTAUpdateHelper.class.getSimpleName();
    /**
     * Each code names the event that was just posted, and MessageHandler maps it to the step that
     * follows. Connect AP leads to connectAp, AP failed leads to findDevice, find device to
     * connectDevice, device connected to getDeviceVersion, get version to startUpdate and start
     * update to rebootDevice(false). So the names describe what happened, not what runs next.
     */
    public static final int MSG_SCAN_AP = 0x01;
    public static final int MSG_CONNECT_AP = 0x02;
    public static final int MSG_AP_FAILED = 0x03;
    public static final int MSG_FIND_DEVICE = 0x04;
    public static final int MSG_DEVICE_CONNECTED = 0x05;
    public static final int MSG_GET_VERSION = 0x06;
    public static final int MSG_START_UPDATE = 0x07;
    /**
     * The TFTP thread binds this UDP port and waits there for the device's first file request once
     * the update request has been sent.
     */
    public static final int TFTP_SERVER_PORT = 6999;

    /**
     * Volatile so the double-checked read in getInstance sees a fully built instance.
     */
    public volatile static OTAUpdateHelper sOTAUpdateHelper;
    /**
     * Filled in by findDevice from the discovery result and read by connectDevice to pick a pooled
     * channel. The same object is reused across runs and only created when still null.
     */
    private Device device;
    /**
     * The last discovery result, kept so connectDevice can point the channel at its IP and port.
     */
    private DeviceScanResult scanResult;
    private Context context;
    /**
     * Set only when the channel reports connected and cleared on disconnect. The version, update
     * and reboot steps each check it for null before sending.
     */
    private DeviceChannel deviceChannel;
    private MSmartStepDataCallback<Bundle> callback;
    /**
     * When true, a successful update answer leads to a reboot request instead of completing at
     * once.
     */
    private boolean rebootAfterUpdate = false;

    private final TransportHelper transportHelper = new TransportHelper();
    /**
     * Read by the TFTP thread when it builds the server, so it must be set before startUpdate
     * runs.
     */
    private String filePath = null;
    private String deviceSSID;
    /**
     * Guards against overlapping runs, since all run state lives in shared fields. A second call
     * while true gets error 5888 and changes nothing.
     */
    private boolean busy = false;
    /**
     * Chooses which message follows a successful channel connect. startReboot sets it to
     * MODE_REBOOT for a reconnect.
     */
    private int mode;
    public static final int MODE_VERSION = 1;
    public static final int MODE_OTA = 2;
    public static final int MODE_REBOOT = 3;

    /**
     * Bound to the main looper, so every step runs on the main thread whatever thread posts the
     * message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new MessageHandler());


    /**
     * Turns step messages into calls. Returning false lets Handler.handleMessage run as well, and
     * the default one does nothing.
     */
    public class MessageHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_AP:
                    scanAp();
                    break;
                case MSG_CONNECT_AP:
                    connectAp((ScanResult) msg.obj);
                    break;
                case MSG_AP_FAILED:
                    findDevice();
                    break;
                case MSG_FIND_DEVICE:
                    connectDevice();
                    break;
                case MSG_DEVICE_CONNECTED:
                    getDeviceVersion();
                    break;
                case MSG_GET_VERSION:
                    startUpdate();
                    break;
                case MSG_START_UPDATE:
                    rebootDevice(false);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Lazy singleton with double-checked locking. The second null check stops two threads that
     * both passed the first check from creating two instances.
     */
    public static OTAUpdateHelper getInstance() {
        if (sOTAUpdateHelper == null) {
            synchronized (DeviceConfiguredHelper.class) {
                if (sOTAUpdateHelper == null) {
                    sOTAUpdateHelper = new OTAUpdateHelper();
                }
            }
        }
        return sOTAUpdateHelper;
    }

    /**
     * Starts a version read. The SSID must be non-empty or IllegalArgumentException is thrown, and
     * it is checked only after the busy test. With connectAP false the access point steps are
     * skipped and the run goes straight to LAN discovery.
     */
    public void getDeviceCurrentVer(Context context, String deviceSSID, boolean connectAP, MSmartStepDataCallback<Bundle> callback) {
        if (busy) {
            LogUtils.e("getDeviceCurrentVer REPEAT_CALL");
            callback.onError(new MSmartErrorMessage(5888));
            return;
        }
        if (TextUtils.isEmpty(deviceSSID)) {
            throw new IllegalArgumentException("deviceSSID is Empty");
        }
        mode = MODE_VERSION;
        this.context = context;
        this.callback = callback;
        this.deviceSSID = deviceSSID;
        if (connectAP) {
            // The access point scan either joins the device's network or falls through to LAN
            // discovery. Either way discovery follows.
            handler.sendEmptyMessage(MSG_SCAN_AP);
        } else {
            handler.sendEmptyMessage(MSG_AP_FAILED);
        }
        // The message is queued on the main looper. When this is called on the main thread, busy
        // is set before the first step can run.
        busy = true;
        LogUtils.d(TAG, "getDeviceCurrentVer ap:" + connectAP);
    }

    /**
     * Same flow as getDeviceCurrentVer, but in update mode. It also needs a non-empty firmware
     * path, which the TFTP thread later serves to the device.
     */
    public void startOTAUpdate(Context context, String deviceSSID, String firmwarePath, boolean connectAP, boolean rebootAfterUpdate, MSmartStepDataCallback<Bundle> callback) {
        if (busy) {
            callback.onError(new MSmartErrorMessage(5888));
            return;
        }
        if (TextUtils.isEmpty(firmwarePath) || TextUtils.isEmpty(deviceSSID)) {
            throw new IllegalArgumentException("filePath or deviceSSID is Empty");
        }
        mode = MODE_OTA;
        this.context = context;
        this.callback = callback;
        this.deviceSSID = deviceSSID;
        this.rebootAfterUpdate = rebootAfterUpdate;
        this.filePath = firmwarePath;
        if (connectAP) {
            handler.sendEmptyMessage(MSG_SCAN_AP);
        } else {
            handler.sendEmptyMessage(MSG_AP_FAILED);
        }
        this.busy = true;
        LogUtils.d(TAG, "startOTAUpdate 1104 ap:" + connectAP + "filePath:" + firmwarePath);
    }


    /**
     * Looks for an access point whose SSID equals deviceSSID, ignoring case. If the scan fails,
     * the run is not ended; it moves on to LAN discovery, as if connectAP had been false.
     */
    private void scanAp() {
        LogUtils.d(TAG, "scanAP");
        ScanWifiTask.WifiFilter filter = new ScanWifiTask.WifiFilter() {

            @Override
            public boolean accept(final ScanResult scanResult) {
                return !TextUtils.isEmpty(deviceSSID)
                        && deviceSSID.equalsIgnoreCase(scanResult.SSID);
            }
        };
        // This local callback shadows the field of the same name and only forwards results to the
        // handler.
        MSmartDataCallback<ScanResult> callback = new MSmartDataCallback<ScanResult>() {
            @Override
            public void onComplete(ScanResult scanResult) {
                LogUtils.d(TAG, "onComplete :" + scanResult);
                final Message message = handler.obtainMessage();
                message.what = MSG_CONNECT_AP;
                message.obj = scanResult;
                handler.sendMessage(message);
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                LogUtils.d(TAG, "onError :" + errorMessage.getErrorMessage());
                handler.sendEmptyMessage(MSG_AP_FAILED);
            }
        };
        // The scan runs on the AsyncTask pool. Its callbacks only post messages, so the next step
        // is back on the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(
                new ScanWifiTask(context, 10, filter, callback)
        );
    }

    /**
     * Joins the access point found by scanAp, with a timeout argument of 1000 * 30 = 30000. Unlike
     * a scan failure, a join failure ends the run through notifyError.
     */
    private void connectAp(ScanResult scanResult) {
        LogUtils.d(TAG, "connectAp");

        Bundle connectParams = new Bundle();
        connectParams.putString("password", "12345678");

        ConnectWifiTask connectWifiTask = new ConnectWifiTask(context,
                1000 * 30,
                scanResult,
                connectParams);

        connectWifiTask.setNeedReConnected(false);
        connectWifiTask.setCallback(new MSmartCallback() {
            @Override
            public void onComplete() {
                LogUtils.i(TAG, "Connect ap success");
                // After a successful join the run goes on to LAN discovery through the same
                // message the scan failure uses.
                handler.sendEmptyMessage(MSG_AP_FAILED);
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                LogUtils.i(TAG, "Connect ap failed");
                notifyError(errorMessage);
            }
        });
        AsyncTask.THREAD_POOL_EXECUTOR.execute(connectWifiTask);
    }

    /**
     * Searches the LAN for a device whose reported SSID equals deviceSSID, ignoring case, with a
     * timeout argument of 1000 * 10 = 10000. A miss ends the run with an error.
     */
    private void findDevice() {
        LogUtils.d(TAG, "findDevice");
        FindLanDeviceTask findLanDeviceTask = new FindLanDeviceTask(new FindLanDeviceTask.DeviceFilter() {
            @Override
            public boolean accept(DeviceScanResult connectionConfig) {
                return !TextUtils.isEmpty(connectionConfig.getDeviceSSID())
                        && connectionConfig.getDeviceSSID().equalsIgnoreCase(deviceSSID);
            }
        }, 1000 * 10);

        findLanDeviceTask.setCallback(new MSmartDataCallback<DeviceScanResult>() {
            @Override
            public void onComplete(DeviceScanResult connectionConfig) {
                LogUtils.i(TAG, "Find device in router success!");
                // Kept for connectDevice, which needs the discovered IP and port.
                OTAUpdateHelper.this.scanResult = connectionConfig;
                if (device == null) {
                    device = new Device();
                }
                device.setDeviceSN(connectionConfig.getDeviceSN());
                device.setDeviceID(connectionConfig.getDeviceID());
                // Type and subtype are stored as hex strings through Util: the type from its
                // single byte, the subtype from its short, split into bytes first.
                device.setDeviceType(Util.byteToHexString(connectionConfig.getDeviceType()));
                device.setDeviceModelNum(Util.bytesToHexString(Util.shortToByte(connectionConfig.getDeviceSubType())));
                handler.sendEmptyMessage(MSG_FIND_DEVICE);
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                LogUtils.i(TAG, "Find device in router error, errMsg:" + errorMessage);
                notifyError(errorMessage);
            }
        });
        AsyncTask.THREAD_POOL_EXECUTOR.execute(findLanDeviceTask);
    }

    /**
     * Gets the pooled channel for the discovered device's SN and ID and waits for it to connect.
     * The listener is added before updateIpAndPort, the only call here that gives the channel the
     * device's address, so it is already in place for any connect event.
     */
    private void connectDevice() {
        LogUtils.d(TAG, "connectDevice");
        DeviceChannel channel = DevicePoolManager.getInstance().getDeviceChannelBySNAndID(device);
        DeviceChannel.LanDeviceChannelListener channelListener = new DeviceChannel.LanDeviceChannelListener() {
            @Override
            public void onConnectFailed(DeviceChannel deviceChannel, int errorCode) {
                LogUtils.i(TAG, "Connect device onConnectFailed!");
                // Removes itself so the listener does not pile up on the pooled channel across
                // runs.
                deviceChannel.removeDeviceChannelListener(this);
            }

            @Override
            public void onConnected(DeviceChannel deviceChannel) {
                LogUtils.i(TAG, "Connect device success!");
                OTAUpdateHelper.this.deviceChannel = deviceChannel;
                OTAUpdateHelper.this.deviceChannel.removeDeviceChannelListener(this);
                // Version mode reads the version, update mode starts the update, and reboot mode,
                // entered after a reboot retry, sends the reboot request again.
                if (mode == MODE_VERSION) {
                    handler.sendEmptyMessage(MSG_DEVICE_CONNECTED);
                } else if (mode == MODE_OTA) {
                    handler.sendEmptyMessage(MSG_GET_VERSION);
                } else if (mode == MODE_REBOOT) {
                    handler.sendEmptyMessage(MSG_START_UPDATE);
                }
            }

            @Override
            public void onDisconnected(DeviceChannel deviceChannel) {
                LogUtils.i(TAG, "Connect device onDisconnected!");
                // Cleared so any later step sees no channel and takes its null branch.
                OTAUpdateHelper.this.deviceChannel = null;
            }
        };
        // Heartbeats stay off for the whole run. notifyError switches them back on.
        channel.setHeartBeatEnable(false);
        channel.registerDeviceChannelListener(channelListener);
        channel.updateIpAndPort(scanResult.getDeviceIP(), scanResult.getDevicePort());
    }

    /**
     * Sends a version request on the connected channel with a fresh message ID and waits for a
     * reply, parsed into DeviceVersionResult. Any transport failure ends the run with that code,
     * message and extras.
     */
    private void getDeviceVersion() {
        LogUtils.d(TAG, "getDeviceVer");
        if (deviceChannel == null) {
            callback.onError(null);
            return;
        }
        DeviceVersionRequest deviceVersionRequest = new DeviceVersionRequest();
        TransportRequest transportRequest = new TransportRequest(
                deviceChannel.getDeviceID(),
                (short) 135,
                (short) -32633,
                WifiDatagram.createMessageID(),
                deviceVersionRequest.toBytes()
        );
        transportRequest.setNeedResponse(true);

        transportHelper.transportData(
                deviceChannel,
                transportRequest,
                new DefaultDataResolver(DeviceVersionResult.class),
                new TransportCallback<DeviceVersionResult>() {
                    @Override
                    public void onResponseFailure(int errCode, String errMessage, Bundle extras) {
                        LogUtils.d(TAG, "getDeviceVer onResponseFailure errCode:" + errCode + " errMessage:" + errMessage);
                        notifyError(new MSmartErrorMessage(errCode, errMessage, extras));
                    }

                    @Override
                    public void onResponseSuccess(TransportResponse<DeviceVersionResult> response) {
                        DeviceVersionResult deviceVersionResult = response.getResult();
                        LogUtils.d(TAG, "getDeviceVer getResult" + deviceVersionResult.toString());
                        // The caller gets the version fields under these keys: single bytes for
                        // function code, version, week and year, and a short for hardware.
                        Bundle bundle = new Bundle();
                        bundle.putByte("function_code", deviceVersionResult.getFunctionCode());
                        bundle.putByte("version", deviceVersionResult.getVersion());
                        bundle.putByte("week", deviceVersionResult.getWeek());
                        bundle.putByte("year", deviceVersionResult.getYear());
                        bundle.putShort("hardware", deviceVersionResult.getHardwareAndProtocol());
                        notifyComplete(bundle);
                    }
                }
        );
    }

    /**
     * Starts the firmware transfer. It opens the TFTP listener, stops broadcast scanning, turns
     * off the heartbeat and sends the update request with a timeout argument of 1000 * 60 * 3 =
     * 180000. The device's status answer decides between success, reboot or a mapped error code.
     */
    private void startUpdate() {
        LogUtils.d(TAG, "startUpdate");
        if (deviceChannel == null) {
            callback.onError(null);
            return;
        }
        // Started before the request is sent, so the listener can already be waiting on
        // TFTP_SERVER_PORT when the device asks for the file.
        OTAUpdateHelper.this.createTftpThread();

        //关闭自动发送广播功能
        DeviceBroadcastManager.getInstance().stopScanDevice();

        OTAUpdateRequest osu = new OTAUpdateRequest();
        TransportRequest osuRequest = new TransportRequest(
                deviceChannel.getDeviceID(),
                (short) 136,
                (short) -32632,
                WifiDatagram.createMessageID(),
                osu.toBytes(),
                1000 * 60 * 3
        );
        osuRequest.setNeedResponse(true);

        deviceChannel.setHeartBeatEnable(false);

        transportHelper.transportData(
                deviceChannel,
                osuRequest,
                new DefaultDataResolver(OTAUpdateResult.class),
                new TransportCallback<OTAUpdateResult>() {
                    @Override
                    public void onResponseFailure(int errCode, String errMessage, Bundle extras) {
                        LogUtils.d(TAG, "startUpdate onResponseFailure errCode:" + errCode + " errMessage:" + errMessage);
                        notifyError(new MSmartErrorMessage(errCode, errMessage, extras));
                    }

                    @Override
                    public void onResponseSuccess(TransportResponse<OTAUpdateResult> response) {
                        LogUtils.d(TAG, "startUpdate getResult:" + response.getResult().getStatus());
                        // On success, either reboot first when rebootAfterUpdate is set, or
                        // complete with no extras.
                        if (OTAUpdateResult.SUCCESS == response.getResult().getStatus()) {
                            if (rebootAfterUpdate) {
                                rebootDevice(true);
                            } else {
                                notifyComplete(null);
                            }
                        } else {
                            // Each known failure status maps to its own code from 5632 to 5640. A
                            // status matching none of them leaves errorMessage null, and that null
                            // is what notifyError passes to the callback.
                            MSmartErrorMessage errorMessage = null;
                            if (OTAUpdateResult.UNKOWN_MESSAGE == response.getResult().getStatus()) {
                                errorMessage = new MSmartErrorMessage(5632);
                            } else if (OTAUpdateResult.NOT_FIND_FILE == response.getResult().getStatus()) {
                                errorMessage = new MSmartErrorMessage(5633);
                            } else if (OTAUpdateResult.DOWNLOAD_ERROR == response.getResult().getStatus()) {
                                errorMessage = new MSmartErrorMessage(5634);
                            } else if (OTAUpdateResult.FILE_CHECKSUM_ERROR == response.getResult().getStatus()) {
                                errorMessage = new MSmartErrorMessage(5635);
                            } else if (OTAUpdateResult.TFTP_TIMEOUI == response.getResult().getStatus()) {
                                errorMessage = new MSmartErrorMessage(5636);
                            } else if (OTAUpdateResult.BAD_FILE_NAME == response.getResult().getStatus()) {
                                errorMessage = new MSmartErrorMessage(5637);
                            } else if (OTAUpdateResult.NONSUPPORT_PROTOCOL == response.getResult().getStatus()) {
                                errorMessage = new MSmartErrorMessage(5638);
                            } else if (OTAUpdateResult.INVALID_PARTITION == response.getResult().getStatus()) {
                                errorMessage = new MSmartErrorMessage(5639);
                            } else if (OTAUpdateResult.IMAGE_HDR_ERROR == response.getResult().getStatus()) {
                                errorMessage = new MSmartErrorMessage(5640);
                            }
                            notifyError(errorMessage);
                        }
                    }
                }
        );
    }

    /**
     * Sends a reboot request with a timeout argument of 1000 * 10 = 10000. It returns false only
     * when no channel is connected, and then it reports onError(null) itself. A reply that is not
     * a success becomes error 5641.
     */
    private boolean rebootDevice(final boolean isAfterUpdate) {
        LogUtils.d(TAG, "rebootDevice retry:" + isAfterUpdate);
        if (deviceChannel == null) {
            callback.onError(null);
            return false;
        }
        RebootRequest rebootRequest = new RebootRequest();
        TransportRequest transportRequest = new TransportRequest(
                deviceChannel.getDeviceID(),
                (short) 130,
                (short) -32638,
                WifiDatagram.createMessageID(),
                rebootRequest.toBytes(),
                1000 * 10
        );
        transportRequest.setNeedResponse(true);
        transportHelper.transportData(
                deviceChannel,
                transportRequest,
                new DefaultDataResolver(RebootResult.class),
                new TransportCallback<RebootResult>() {
                    @Override
                    public void onResponseFailure(int errCode, String errMessage, Bundle extras) {
                        LogUtils.e(TAG, "rebootDevice onResponseFailure retry:" + isAfterUpdate + "errCode:" + errCode + " errMessage:" + errMessage);
                        // Code 4608 always triggers a full reconnect and retry. Code 4612 does so
                        // only right after an update. For example, 4612 during an update run with
                        // reboot goes to startReboot, but 4612 on the retried reboot, where
                        // isAfterUpdate is false, ends with an error.
                        if ((isAfterUpdate && errCode == 4612) || errCode == 4608) {
                            startReboot();
                        } else {
                            notifyError(new MSmartErrorMessage(errCode, errMessage, extras));
                        }
                    }

                    @Override
                    public void onResponseSuccess(TransportResponse<RebootResult> response) {
                        if (response.getResult().isSuccess()) {
                            notifyComplete(null);
                        } else {
                            notifyError(new MSmartErrorMessage(5641));
                        }
                    }
                }
        );
        return true;
    }

    /**
     * Restarts the whole chain in reboot mode: scan, discovery and connect, after which
     * onConnected posts the message that calls rebootDevice(false). busy stays true, so new calls
     * are still refused.
     */
    private void startReboot() {
        mode = MODE_REBOOT;
        handler.sendEmptyMessage(MSG_SCAN_AP);
        LogUtils.d(TAG, "rebootDevice");
    }

    /**
     * Ends a failed run: frees the helper, reports to the stored callback, re-enables the
     * heartbeat of any connected channel and restarts device broadcast scanning, which startUpdate
     * had stopped.
     */
    private void notifyError(MSmartErrorMessage errorMessage) {
        busy = false;
        if (callback != null) {
            callback.onError(errorMessage);
        }
        if (deviceChannel != null) {
            deviceChannel.setHeartBeatEnable(true);
        }
        DeviceBroadcastManager.getInstance().startScanDevice();
    }

    /**
     * Ends a successful run like notifyError, but does not touch the channel heartbeat.
     */
    private void notifyComplete(Bundle extras) {
        busy = false;
        if (callback != null) {
            callback.onComplete(extras);
        }
        DeviceBroadcastManager.getInstance().startScanDevice();
    }

    /**
     * Runs a one-shot TFTP exchange on its own thread. It binds TFTP_SERVER_PORT, blocks until the
     * first datagram arrives, then hands that packet and filePath to TftpServer. The server runs
     * on this same thread, and the socket is closed once it returns.
     */
    private void createTftpThread() {
        LogUtils.d(TAG, "createTftpThread");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DatagramSocket server = new DatagramSocket(TFTP_SERVER_PORT);
                    // 516 bytes holds the largest standard TFTP packet: a 4-byte header plus 512
                    // data bytes.
                    byte[] packetBuffer = new byte[516];
                    final DatagramPacket receivePacket = new DatagramPacket(packetBuffer, packetBuffer.length);
                    server.receive(receivePacket);
                    receivePacket.getData();
                    TftpServer ftpServer = new TftpServer(receivePacket, filePath,
                            new TftpServer.TftpListener() {

                                @Override
                                public void onTftpStatus(int status, int data) {
                                    LogUtils.i(TAG, "onTftpStatus status:" + status + " data:" + data);
                                    // Status reports come on the TFTP thread, not the main thread,
                                    // so handleTftpStatus and the progress callback run there too.
                                    handleTftpStatus(status, data);
                                }
                            });
                    ftpServer.run();
                    server.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Turns TFTP status codes into caller updates. Status 1 passes data to onStepChanged as
     * progress, with 100 as the first argument. Statuses 2 to 4 are only logged, and any other
     * value is ignored.
     */
    private void handleTftpStatus(int status, int data) {
        switch (status) {
            case 1:
                if (callback != null) {
                    callback.onStepChanged(100, data, null);
                }
                break;
            case 2:
                LogUtils.d("STATUS_BAD_MODE");
                break;
            case 3:
                LogUtils.d("STATUS_FILE_NOT_FIND");
                break;
            case 4:
                LogUtils.d("STATUS_SEND_OUTTIME");
                break;
        }
    }
}
