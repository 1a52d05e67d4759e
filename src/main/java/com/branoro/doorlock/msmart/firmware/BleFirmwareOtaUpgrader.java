/*
 * Drives an over-the-air firmware upgrade of one door lock through a bound OtauBleService, then
 * reconnects to the lock after it restarts. start checks its input, binds the service and arms a
 * 210-second timeout. Once the service is bound it receives otaHandler and is asked to connect,
 * and every later step arrives as a message to handleMessage on the BLE-OTA-Handler thread. A
 * ready message starts the file upload, progress messages go to the caller, and completion
 * releases the service and schedules ReconnectTask, which retries scanAndConnect up to ten times.
 * init must run before start, and the upgrading flag rejects a second start until the current run
 * ends.
 */
package com.branoro.doorlock.msmart.firmware;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.msmart.DoorLockManager;
import com.branoro.doorlock.msmart.comm.DoorLockObserver;
import com.branoro.doorlock.msmart.comm.DoorLockObserverManager;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockGattCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockUpgradeBleFirmwareCallback;
import com.branoro.doorlock.qualcomm.gaiaotau.services.OtauBleService;
import com.branoro.doorlock.qualcomm.libraries.vmupgrade.UpgradeError;
import com.branoro.doorlock.qualcomm.libraries.vmupgrade.UploadProgress;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * 门锁蓝牙固件OTA升级器，核心依赖高通的升级服务
 *
 * 通过getInstance获取单例，同时只允许有一个设备在升级
 *
 */

public class BleFirmwareOtaUpgrader implements DoorLockObserver {

    private static BleFirmwareOtaUpgrader instance;
    private Context context;
    private boolean upgrading;
    private boolean bindFlag;
    /**
     * Highest whole percentage already reported to the caller. It is reset to 0 when the upload
     * starts, so only rising values get through.
     */
    private int progress = 0;
    /**
     * Set only when message 2 arrives. A disconnect seen before that counts as a failed
     * preparation.
     */
    private boolean prepareSuccess;
    private TimeoutTask timeoutTask = new TimeoutTask();
    /**
     * Set by TimeoutTask so that a late ready message does not start an upload after the failure
     * was already reported.
     */
    private boolean timeoutFlag = false;
    private OtaHandler otaHandler;
    private HandlerThread handlerThread;
    private DoorLockDevice device;
    private File firmwareFile;
    private String deviceName;

    private DoorLockUpgradeBleFirmwareCallback callback;
    private OtauBleService otauService;
    private OtauServiceConnection serviceConnection;

    private ToastCallback toastCallback;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Loop condition for ReconnectTask. It is cleared just before the task is scheduled and set by
     * a successful scanAndConnect.
     */
    transient boolean connected = false;
    /**
     * Set by both notifySuccess and notifyFailure and cleared when the upload starts. While it is
     * false, a disconnect of the upgrading device is reported as a failure.
     */
    transient boolean fileUpgradeFinished = false;

    /**
     * 获取单例
     *
     * @return BleFirmwareOtaUpgrader
     */
    public static BleFirmwareOtaUpgrader getInstance() {
        // The instance is created lazily on the first call, and every later call returns that same
        // object.
        if (instance == null) {
            instance = new BleFirmwareOtaUpgrader();
        }
        return instance;
    }

    /**
     * 初始化，BleFirmwareOtaUpgrader可以在任意地方初始化，最好是在最早使用蓝牙的地方提前初始化，并在退出APP时调用onDestroy方法清理
     *
     * @param context Context
     */
    public void init(Context context) {
        BleLog.i(BleFirmwareOtaUpgrader.class.getSimpleName() + " init.....");
        // Keeps the application context rather than the caller's, because the singleton outlives
        // any single screen and uses it to bind and unbind the service.
        this.context = context.getApplicationContext();

        // This thread's looper runs the service messages, TimeoutTask and ReconnectTask.
        // ReconnectTask blocks while it waits, so those can stall each other.
        handlerThread = new HandlerThread("BLE-OTA-Handler");
        handlerThread.start();
        otaHandler = new OtaHandler(handlerThread.getLooper());
    }

    /**
     * 升级器是否正在升级
     *
     * @return true 是
     */
    public boolean isBleUpgrading() {
        return upgrading;
    }

    /**
     * 升级器销毁
     */
    public void onDestroy() {
        // Only releases the current upgrade. The handler thread started in init is left running.
        releaseOta();

        BleLog.i(BleFirmwareOtaUpgrader.class.getSimpleName() + " onDestroy.....");
    }


    private void releaseOta() {
        BleLog.i(BleFirmwareOtaUpgrader.class.getSimpleName() + " exitBleOta.....");
        // Disconnects the lock through the service before unbinding, while the service reference
        // is still usable.
        if (null != otauService) {
            otauService.disconnectDevice();
        }

        //解绑Service
        BleLog.i(BleFirmwareOtaUpgrader.class.getSimpleName() + "---> unbindService , bindFlag: " + bindFlag + " , mHandler : "
                + otaHandler);
        // bindFlag is cleared before unbinding, so a repeated release call does not unbind twice.
        // Exceptions from unbindService are logged and swallowed.
        if (bindFlag) {
            bindFlag = false;
            if (null != serviceConnection) {
                try {
                    context.unbindService(serviceConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Cancels the pending 210-second timeout so it cannot report a failure after a normal end.
        if (null != otaHandler) {
            otaHandler.removeCallbacks(timeoutTask);
        }

        upgrading = false;
    }

    /**
     * 断开蓝牙连接的观察回调
     *
     * @param device DoorLockDevice
     */
    @Override
    public void onDoorLockDisConnected(DoorLockDevice device) {
        BleLog.i("--->蓝牙连接断开了 bleFileUpgradeFinished : " + fileUpgradeFinished);

        // Reacts only to the device being upgraded, and only while the upload is unfinished. After
        // notifySuccess or notifyFailure the flag is set, so the expected restart disconnect does
        // not cause a second report.
        if (device.equals(this.device) && !fileUpgradeFinished) {
            BleLog.e("--->BLE升级过程中，蓝牙连接断开了，通知升级失败");
            notifyFailure(new DoorLockException(1023));
        }
    }

    /**
     * Runs on otaHandler's thread after a successful upload. Each attempt blocks on a fresh latch
     * until scanAndConnect reports success or failure. Only failures increment attempts, so with
     * attempts starting at 1 and maxAttempts at 10, the tenth failure makes attempts 11, and the
     * next loop check reports failure 1015.
     */
    class ReconnectTask implements Runnable {
        int attempts = 1;
        int maxAttempts = 10;

        @Override
        public void run() {
            try {
                while (!connected) {
                    if (attempts > maxAttempts) {
                        upgrading = false;
                        BleLog.e("BLE升级后，尝试连接超时，返回失败.....");
                        notifyFailure(new DoorLockException(1015));
                        return;
                    }
                    // A new latch is needed for each attempt, because a CountDownLatch cannot be
                    // reset once it reaches zero.
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    BleLog.e("BLE升级后，尝试连接...............");
                    notifyToast("高通蓝牙服务升级完成。开始蓝牙连接 第 " + attempts + " 次....");

                    // Scans by the stored MAC address and by the device name given to start,
                    // because the old connection is gone after the firmware swap.
                    DoorLockManager.getInstance().scanAndConnect(device.getMac(), deviceName,
                            8000, new DoorLockGattCallback() {
                                @Override
                                public void onStartConnect() {
                                }

                                @Override
                                public void onConnectFail(DoorLockException exception) {
                                    notifyToast("高通蓝牙服务升级完成。蓝牙连接失败 " + attempts + "次.....");
                                    BleLog.e("BLE升级后，尝试连接失败 " + attempts + "次....." + exception);
                                    // Incremented before countDown, so the loop's next check
                                    // already sees the new count.
                                    attempts++;

                                    countDownLatch.countDown();
                                }

                                @Override
                                public void onConnectSuccess(DoorLockDevice doorLockDevice, BluetoothGatt gatt, int status) {
                                    BleLog.e("BLE升级后，尝试连接成功 ............");
                                    // The run ends here: the upgrading flag is cleared and
                                    // connected stops the while loop once the latch releases.
                                    upgrading = false;

                                    connected = true;

                                    countDownLatch.countDown();

                                    // The success callback reaches the caller on the main thread,
                                    // either directly or by posting to mainHandler.
                                    if (isMainThread()) {
                                        callback.onSuccess();
                                    } else {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onSuccess();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onDisConnected(boolean isActiveDisConnected, DoorLockDevice device1
                                        , BluetoothGatt gatt, int status) {
                                    BleLog.w("BleFirmwareOtaUpgrader监听到蓝牙连接断开 ............");

                                    // Forwards later disconnects of the reconnected lock to the
                                    // shared observer manager.
                                    DoorLockObserverManager.getInstance().notifyObserver(device1);
                                }
                            });

                    BleLog.i("--->开始重新连接次数：" + attempts);

                    try {
                        // Blocks the handler thread until one of the two connect callbacks counts
                        // down.
                        countDownLatch.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                BleLog.i(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * The value is a fraction from 0 to 1. It is delivered on the main thread, and nothing is sent
     * when no callback is set.
     */
    private void notifyProgress(final double value) {
        BleLog.i("onUpgradeBleFirmwareProgress " + value);
        if (callback == null) {
            BleLog.w("mDoorLockUpgradeBleFirmwareCallback is NULL");
            return;
        }
        if (isMainThread()) {
            callback.onProgress(value);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(value);
                }
            });
        }
    }

    /**
     * Does not call onSuccess itself. Success is reported only after ReconnectTask manages to
     * connect to the lock again.
     */
    private void notifySuccess() {
        BleLog.i("onUpgradeBleFirmwareSuccess");
        fileUpgradeFinished = true;

        if (callback == null) {
            BleLog.w("mDoorLockUpgradeBleFirmwareCallback is NULL");
            return;
        }


        BleLog.i("BLE升级重新唤醒，2秒后尝试重连......");
        connected = false;
        // Waits 2000 ms before the first scan, giving the lock time to restart with the new
        // firmware.
        otaHandler.postDelayed(new ReconnectTask(), 2000);

        notifyToast("高通蓝牙服务升级完成。等待蓝牙重新唤醒尝试重连...");
    }


    /**
     * Reports the error on the main thread and ends the upgrade. Setting fileUpgradeFinished first
     * stops a following disconnect from reporting a second failure.
     */
    private void notifyFailure(final DoorLockException e) {
        BleLog.e("onUpgradeBleFirmwareFailure " + e);
        fileUpgradeFinished = true;

        if (callback == null) {
            BleLog.w("mDoorLockUpgradeBleFirmwareCallback is NULL");
            return;
        }
        if (isMainThread()) {
            callback.onError(e);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(e);
                }
            });
        }

        // When no callback is set, the early return above skips this line, so upgrading stays
        // true.
        upgrading = false;
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public interface ToastCallback{
        void onToast(String info);
    }
    public void setToastCallback(ToastCallback toastCallback) {
        this.toastCallback = toastCallback;
    }

    /**
     * The toast callback is read again at delivery time, so it may be set or replaced between
     * posting and running.
     */
    private void notifyToast(final String message) {
        if (isMainThread()) {
            if (null != toastCallback) {
                toastCallback.onToast(message);
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != toastCallback) {
                        toastCallback.onToast(message);
                    }
                }
            });
        }
    }

    /**
     * 开始升级
     *
     * 升级任务的超时时间为210秒
     *
     * @param doorLockDevice 门锁设备
     * @param firmwareFile   高通bin文件
     * @param deviceName     升级后重新扫描连接时使用的设备名称
     * @param callback       升级状态监听回调
     */
    public void start(DoorLockDevice doorLockDevice, File firmwareFile, String deviceName, final DoorLockUpgradeBleFirmwareCallback callback) {
        BleLog.i("开始准备蓝牙升级工作，需要绑定高通蓝牙升级服务");
        // Without a callback nothing can be reported, so the call is ignored and upgrading is left
        // unchanged.
        if (null == callback) {
            return;
        }
        // Errors from these checks, and from the busy and bind checks below, go to the callback
        // synchronously on the caller's thread, not through the main-thread helpers.
        if (doorLockDevice == null ||
                firmwareFile == null || !firmwareFile.exists()) {
            callback.onError(new DoorLockException(1003));

            BleLog.i("升级失败,DATA ILLEGAL!!!");

            return;
        }

        // The flag is set right after the check, so a second start during this run gets error
        // 1016.
        if (upgrading) {
            callback.onError(new DoorLockException(1016));
            BleLog.i("已在升级中，请等待升级完成!!!");
            return;
        }
        upgrading = true;

        BleLog.i(BleFirmwareOtaUpgrader.class.getSimpleName() + "---> start :" + bindFlag + " , mServiceConnection : " + serviceConnection);
        // Drops any binding left from an earlier run before a new connection object replaces the
        // reference.
        if (bindFlag) {
            bindFlag = false;
            if (null != serviceConnection) {
                try {
                    context.unbindService(serviceConnection);
                } catch (Exception e) {
                    BleLog.i(e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }

        // Stored before binding, because onServiceConnected and the handler messages read these
        // fields later.
        this.device = doorLockDevice;
        this.firmwareFile = firmwareFile;
        this.deviceName = deviceName;
        this.callback = callback;

        //开启蓝牙升级服务
        serviceConnection = new OtauServiceConnection();
        BleLog.i(BleFirmwareOtaUpgrader.class.getSimpleName() + " 准备工作：开始发起高通蓝牙服务连接......");
        Intent serviceIntent = new Intent(context, OtauBleService.class);
        // With BIND_AUTO_CREATE, binding creates the service if needed. onServiceConnected is
        // called later and asynchronously.
        boolean serviceResult = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        BleLog.i(BleFirmwareOtaUpgrader.class.getSimpleName() + " OtauBleService服务启动结果serviceResult : " + serviceResult);

        if (!serviceResult) {
            BleLog.e("ERROR!!!! OtauBleService服务启动失败");
            this.callback.onError(new DoorLockException(1014));
            return;
        }

        timeoutFlag = false;
        otaHandler.removeCallbacks(timeoutTask);
        // 3 * 60 * 1000 + 30 * 1000 = 210000 ms. The timer is removed first so that only one
        // timeout is ever pending.
        otaHandler.postDelayed(timeoutTask, 3 * 60 * 1000 + 30 * 1000);
    }

    class TimeoutTask implements Runnable {
        @Override
        public void run() {
            timeoutFlag = true;
            BleLog.w("BLE升级任务已经超时(2分钟)，回调返回失败........");

            // Releases the service before reporting failure 1002, so the caller gets control back
            // with the binding already gone.
            releaseOta();

            notifyFailure(new DoorLockException(1002));
        }
    }

    class OtauServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            BleLog.i("---> 高通蓝牙服务onServiceConnected");

            // bindFlag becomes true only here, so releaseOta unbinds only a connection that was
            // actually made.
            bindFlag = true;
            otauService = ((OtauBleService.LocalBinder) service).getService();
            // Registering otaHandler sends the service's events to handleMessage. This must happen
            // before connectDevice so the first connection-state message is not lost.
            otauService.addHandler(otaHandler);

            //发起连接
            BleLog.i("---> 准备工作：高通蓝牙服务连接成功后，开始连接蓝牙设备，高通蓝牙升级开启......");
            connectDevice();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // This path is taken when the bound service goes away unexpectedly. The upgrade is
            // released and reported as failure 1000.
            bindFlag = false;
            BleLog.i("---> 高通蓝牙服务onServiceDisconnected");
            otauService.removeHandler(otaHandler);
            otauService = null;

            //通知升级失败
            BleLog.i("---> 准备工作：高通蓝牙服务连接失败，通知升级失败......");
            releaseOta();
            notifyFailure(new DoorLockException(1000));
        }
    }

    private void connectDevice() {
        BleLog.i("---> connectToOTADevice:" + device + " mService:" + otauService);
        // Reset before every connection attempt, so a disconnect before the next ready message
        // counts as a failure.
        prepareSuccess = false;
        // If the service or the Bluetooth device is missing, it returns without any callback. Only
        // the timeout will end the run.
        if (null == otauService
                || null == device || null == device.bluetoothDevice) {
            return;
        }
        final BluetoothDevice otaDevice = device.bluetoothDevice;
        otauService.connectToDevice(otaDevice);
    }

    /**
     * Message codes are the ints the service sends, as labelled in each case below. The obj type
     * depends on the code: Integer for 0, 4 and 13, UploadProgress for 7, and UpgradeError for 6.
     */
    class OtaHandler extends Handler {

        public OtaHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            BleLog.i("---> OTAHandler :" + msg.toString());
            switch (msg.what) {
                case 0: // connection state changed
                    final int connectionState = (int) msg.obj;
                    if (connectionState == BluetoothGatt.STATE_CONNECTED) {
                        BleLog.i("---> 蓝牙准备的高通服务连接成功");
                    }
                    if (connectionState == BluetoothGatt.STATE_DISCONNECTED) {
                        BleLog.i("---> 高通服务断链 , prepareSuccess : " + prepareSuccess);
                        // A disconnect after prepareSuccess (during or after the upload) is not
                        // handled here. Such cases are covered by onDoorLockDisConnected and by
                        // messages 3 and 6.
                        if (!prepareSuccess) {
                            BleLog.i("---> 蓝牙准备升级超时");
                            notifyFailure(new DoorLockException(1014));
                        }
                    }

                    break;
                case 1: // OTA service available
                    BleLog.i("---> 高通服务 升级服务存在");
                    break;
                case 9: // RWCP supported
                    BleLog.i("---> 高通服务 RWCP_SUPPORTED");
                    break;
                case 10: // RWCP enabled
                    BleLog.i("---> 高通服务 RWCP_ENABLED");
                    break;
                case 2: // ready to send the firmware
                    BleLog.i("---> 高通服务 RWCP_ENABLED , mTimeoutFlag : " + timeoutFlag);

                    prepareSuccess = true;
                    progress = 0;
                    // A ready message that arrives after TimeoutTask has run is ignored, because
                    // the failure was already reported and the service released.
                    if (!timeoutFlag) {
                        BleLog.i("高通蓝牙服务的升级准备完毕，开始发送蓝牙数据....");

                        if (firmwareFile == null || !firmwareFile.exists()) {
                            notifyFailure(new DoorLockException(1003));
                        } else {
                            fileUpgradeFinished = false;
                            timeoutFlag = false; // reset flag
                            otauService.startUpgrade(firmwareFile);
                        }
                    } //didn't timeout
                    else {
                        return;
                    }

                    break;
                case 12: // MTU supported
                    BleLog.i("高通蓝牙服务MTU_SUPPORTED");
                    break;
                case 13: // MTU updated
                    final int mtuValue = (int) msg.obj;
                    BleLog.i("高通蓝牙服务MTU_UPDATED");
                    break;
                case 8: // bond state changed
                    BleLog.i("高通蓝牙服务DEVICE_BOND_STATE_HAS_CHANGED");
                    break;
                case 11: // transfer failed
                    BleLog.i("高通蓝牙服务TRANSFER_FAILED");
                    break;
                case 5: // transfer begins
                    BleLog.i("---> 蓝牙开始数据传输");

                    break;
                case 7: // upload progress
                    // Progress
                    UploadProgress uploadProgress = (UploadProgress) msg.obj;

                    double percentage = uploadProgress.getPercentage();
                    // Truncating to whole percent limits callbacks. For example, 37.6 gives p =
                    // 37; if progress is 35 it reports 0.376 and stores 37, and a later 37.9 also
                    // gives 37 and is skipped.
                    int p = (int) percentage;

                    BleLog.i("---> 蓝牙数据传输UPGRADE_UPLOAD_PROGRESS currentProgress : " + progress + " , p : " + p);
                    if (p > progress) {
                        progress = p;

                        // The caller receives the fraction with full precision, not the truncated
                        // p.
                        double val = percentage / 100;

                        notifyProgress(val);
                    }

                    break;
                case 3: // transfer complete
                    BleLog.i("高通蓝牙服务升级完成");

                    // Unbinding and cancelling the timeout come before notifySuccess, so the
                    // timeout cannot fire during the reconnect phase.
                    releaseOta();

                    notifySuccess();

                    break;
                case 6: // upgrade error
                    final UpgradeError error = (UpgradeError) msg.obj;
                    BleLog.w("蓝牙升级失败 : " + error.getError() + "_" + error.getString());
                    // The service's UpgradeError detail is only logged. The caller always receives
                    // code 1014.
                    releaseOta();
                    notifyFailure(new DoorLockException(1014));
                    break;
                case 4: // confirmation requested
                    BleLog.i("---> 蓝牙数据传输确认 UPGRADE_REQUEST_CONFIRMATION , (int) msg.obj : " + (int) msg.obj);
                    // Every confirmation request is accepted by sending back the same int from
                    // msg.obj with true.
                    otauService.sendConfirmation((int) msg.obj, true);

                    break;
                default:
                    BleLog.i("高通蓝牙服务UNKNOWN MESSAGE");
                    break;
            }
        }
    }
}
