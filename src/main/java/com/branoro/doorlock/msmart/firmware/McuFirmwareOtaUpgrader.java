/*
 * Runs a door lock MCU firmware upgrade over Bluetooth as a chain of messages on a private
 * HandlerThread. start posts the first step, and each step's transport callback then posts the
 * next step, retries the same step, or reports an error. The steps run in this order: prepare,
 * start, send packets, checksum, end marker, reconnect, version compare and end. ReconnectTask
 * covers the reconnect by calling scanAndConnect after the end marker. The packet queue,
 * currentStep and the retry budgets live in fields shared by the handler, the reconnect task and
 * the disconnect observer. A six-minute timeout, notifyError and onUpgradeSuccess all tear the
 * worker down through onDestroy, which returns currentStep to idle so another start can run.
 */
package com.branoro.doorlock.msmart.firmware;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.msmart.DoorLockManager;
import com.branoro.doorlock.msmart.business.DoorLockTransportManager;
import com.branoro.doorlock.msmart.business.callback.CheckMcuOtaDataCallback;
import com.branoro.doorlock.msmart.business.callback.CompareMcuOtaCallback;
import com.branoro.doorlock.msmart.business.callback.EndMcuOtaCallback;
import com.branoro.doorlock.msmart.business.callback.SendMcuOtaDataCallback;
import com.branoro.doorlock.msmart.business.callback.SendMcuOtaDataEndCallback;
import com.branoro.doorlock.msmart.business.callback.StartMcuOtaCallback;
import com.branoro.doorlock.msmart.comm.DoorLockObserver;
import com.branoro.doorlock.msmart.comm.DoorLockObserverManager;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;
import com.branoro.doorlock.msmart.openapi.bean.McuOtaInfo;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockGattCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockUpgradeMcuFirmwareCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.concurrent.CountDownLatch;

/**
 * mcu 固件升级
 */
public class McuFirmwareOtaUpgrader implements DoorLockObserver {

    /**
     * Message codes for the upgrade steps, numbered in the order the handler chains them;
     * MSG_PREPARE_DATA - 1, that is -1, serves as the idle value of currentStep.
     */
    public static final int MSG_PREPARE_DATA = 0x0000;
    public static final int MSG_START_UPGRADE = 0x0001;
    public static final int MSG_SEND_DATA = 0x0002;
    public static final int MSG_CHECK_SUM = 0x0003;
    public static final int MSG_DATA_END = 0x0004;
    public static final int MSG_COMPARE_VERSION = 0x0005;
    public static final int MSG_END_UPGRADE = 0x0006;

    /**
     * Created lazily by getInstance and registered as a lock observer in initWorker.
     */
    private static McuFirmwareOtaUpgrader INSTANCE;

    //mcu升级超时时间 6分钟
    public static final int MCU_UPGRADE_TIMEOUT_MS = 3*60* 2000;

    private ToastCallback toastCallback;

    private DoorLockDevice doorLockDevice;

    private DoorLockUpgradeMcuFirmwareCallback upgradeCallback;
    /**
     * Firmware split into 88-byte packets by MSG_PREPARE_DATA; MSG_SEND_DATA takes packets from
     * the front and puts a failed one back at the front, so packets leave in file order.
     */
    private ArrayDeque<byte[]> packetQueue = new ArrayDeque<>();
    /**
     * Number of packets in the current file, used as the denominator for progress.
     */
    private int packetCount;

    // 升级文件
    private File firmwareFile;
    /**
     * Byte length of the firmware file, compared with the lock's reported flash size and sent with
     * the checksum command.
     */
    private int dataLength;
    private String homeId;
    private String mcuVersion;

    private DecimalFormat percentFormat = new DecimalFormat("0.00");
    /**
     * Set by the connect-success callback in ReconnectTask and read by its loop to stop retrying;
     * cleared when the end marker succeeds.
     */
    private transient boolean connected = false;
    /**
     * Default retry budget passed as arg1 and arg2. A step is retried while arg1 > arg2, so 2 and
     * 1 allow two attempts: the first at 1 and one retry at 2.
     */
    private int totalRetryTimes = 2;
    private int currentRetryTimes = 1;
    /**
     * Last step message handled, or -1 while idle; start, isMcuUpgrading and the disconnect
     * observer all read it.
     */
    private int currentStep = -1;
    private HandlerThread handlerThread;
    private McuOtaHandler workHandler;
    /**
     * Last whole percent reported, so onProgress fires at most once per percent.
     */
    private int progressPercent = 0;
    /**
     * 主线程Handler
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 用于记录MCU升级的超时时间，如果超时就自动返回失败
     */
    private boolean timedOut = false;
    /**
     * Built without a looper argument, so it runs on the looper of the thread that constructs the
     * singleton. When message 100 fires it sets timedOut and fails the upgrade; step messages
     * handled after that also see the flag and stop.
     */
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            timedOut = true;
            BleLog.w("MCU升级任务已经超时(6分钟)，回调返回失败........");
            notifyError(new DoorLockException(1002));
            return false;
        }
    });
    public static final int PROGRESS_NOTIFY_PERCENT = 100;
    /**
     * Retry budget for the checksum and end-marker steps; starting from a count of 1 it allows six
     * attempts.
     */
    private static final int MAX_TRY_TIMES = 6;

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static McuFirmwareOtaUpgrader getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new McuFirmwareOtaUpgrader();
        }
        return INSTANCE;
    }

    /**
     * Registers as observer and, only when no worker thread exists, starts one with a new
     * McuOtaHandler and resets currentStep to idle. Since onDestroy nulls the thread, a later
     * start builds a fresh one.
     */
    private void initWorker() {
        BleLog.i(McuFirmwareOtaUpgrader.class.getSimpleName() + " init.....");
        DoorLockObserverManager.getInstance().addObserver(INSTANCE);
        if (handlerThread == null) {
            currentStep = MSG_PREPARE_DATA - 1;
            handlerThread = new HandlerThread("MCU-OTA-HANDLER");
            handlerThread.start();
            workHandler = new McuOtaHandler(handlerThread.getLooper());
        }
    }

    /**
     * Delivers progress on the main thread, calling directly when already there and posting
     * otherwise; costTime is not passed on.
     */
    private void notifyProgress(final double percent, final long costTime) {
        if (upgradeCallback == null) return;
        if (isMainThread()) {
            upgradeCallback.onProgress(percent);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    upgradeCallback.onProgress(percent);
                }
            });
        }
    }

    /**
     * Uses the same main-thread delivery for status text; toastCallback is checked again when the
     * posted runnable runs.
     */
    private void notifyToast(final String toast) {
        if (isMainThread()) {
            if (toastCallback != null) {
                toastCallback.onToast(toast);
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (toastCallback != null) {
                        toastCallback.onToast(toast);
                    }
                }
            });
        }
    }

    /**
     * Tears the worker down first, so the step is idle and the timeout cancelled before the caller
     * hears of the error, then delivers the error on the main thread.
     */
    private void notifyError(final DoorLockException exception) {
       onDestroy();
        if (upgradeCallback == null) return;
        if (isMainThread()) {
            upgradeCallback.onError(exception);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    upgradeCallback.onError(exception);
                }
            });
        }
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Follows the same teardown-then-report order as notifyError, ending with onSuccess.
     */
    private void onUpgradeSuccess() {
        onDestroy();
        if (upgradeCallback == null) return;
        if (isMainThread()) {
            upgradeCallback.onSuccess();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    upgradeCallback.onSuccess();
                }
            });
        }
    }

    public int getDataLength() {
        return dataLength;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    /**
     * True once the worker has handled a step message, until onDestroy resets currentStep.
     */
    public boolean isMcuUpgrading() {
        return currentStep != MSG_PREPARE_DATA - 1;
    }

    /**
     * Unregisters the observer, returns currentStep to idle, quits the worker thread and drops the
     * pending timeout message 100. Quitting the thread also discards any step messages still
     * queued on it.
     */
    public void onDestroy() {
        DoorLockObserverManager.getInstance().deleteObserver(this);
        BleLog.i(McuFirmwareOtaUpgrader.class.getSimpleName() + " onDestroy");
        currentStep = MSG_PREPARE_DATA - 1;
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        timeoutHandler.removeMessages(100);
    }

    @Override
    public void onDoorLockDisConnected(DoorLockDevice device) {
        if (device.equals(doorLockDevice)) {
            // Only a disconnect of the device being upgraded counts, and only while a step other
            // than MSG_DATA_END is running. After the end marker, currentStep stays at
            // MSG_DATA_END while ReconnectTask reconnects, so that disconnect is not reported
            // here.
            if (currentStep != MSG_DATA_END && currentStep != MSG_PREPARE_DATA - 1) {
                BleLog.e("--->MCU升级过程中，蓝牙连接断开了");
                onDestroy();
                timeoutHandler.removeMessages(100);
                upgradeCallback.onError(new DoorLockException(1023));
            }
        }
    }

    /**
     * Posted to workHandler 4 s after the end marker succeeds, so it runs on the worker thread and
     * blocks it. Each attempt calls scanAndConnect with an 8 s window, then waits on a latch until
     * the callback reports failure or success.
     */
    public class ReconnectTask implements Runnable {

        private int attemptCount = 1;
        private int maxAttempts = 10;

        @Override
        public void run() {
            try {
                while (true) {
                    boolean ret = connected;
                    if (!ret) {
                        // attemptCount starts at 1 and grows by one on each failure, so the
                        // upgrade fails with 1000 after the tenth failed attempt.
                        if (attemptCount > maxAttempts) {
                            BleLog.e("Mcu升级后，尝试连接超时，返回失败.....");
                            notifyError(new DoorLockException(1000));
                            break;
                        }
                        final CountDownLatch latch = new CountDownLatch(1);
                        BleLog.e("Mcu升级后，尝试连接...............");
                        DoorLockManager.getInstance().scanAndConnect(doorLockDevice.getMac(), homeId, 1000 * 8, new DoorLockGattCallback() {
                            @Override
                            public void onStartConnect() {

                            }

                            @Override
                            public void onConnectFail(DoorLockException exception) {
                                notifyToast("Mcu升级后，尝试蓝牙连接失败 " + attemptCount + "次.....");
                                BleLog.e("Mcu升级后，尝试连接失败 " + attemptCount + "次....." + exception);
                                ++attemptCount;
                                latch.countDown();
                            }

                            @Override
                            public void onConnectSuccess(DoorLockDevice doorLockDevice, BluetoothGatt gatt, int status) {
                                BleLog.e("Mcu升级后，尝试连接成功 ............");
                                notifyToast("MCU升级数据发送结束，进行MCU版本比较.....");
                                connected = true;
                                // Queued on the same worker thread, so the compare step runs only
                                // after this loop sees connected and returns.
                                workHandler.obtainMessage(MSG_COMPARE_VERSION, totalRetryTimes, currentRetryTimes).sendToTarget();
                                latch.countDown();
                            }

                            @Override
                            public void onDisConnected(boolean isActive, DoorLockDevice device, BluetoothGatt gatt, int status) {
                                BleLog.w("MCU发起的连接回调，监听到蓝牙连接断开 ............");
                                // Forwards the disconnect to registered observers, which include
                                // this upgrader until onDestroy unregisters it.
                                DoorLockObserverManager.getInstance().notifyObserver(device);
                            }
                        });
                        BleLog.i("--->开始重新连接次数：" + attemptCount);
                        notifyToast("MCU升级数据发送结束，开始蓝牙连接 第" + attemptCount + " 次");
                        try {
                            latch.await();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                BleLog.i(e.getMessage());
                e.printStackTrace();
            }

        }
    }

    /**
     * Receives status text on the main thread while the upgrade runs.
     */
    public interface ToastCallback {
        void onToast(String toast);
    }

    public void setToastCallback(ToastCallback toastCallback) {
        this.toastCallback = toastCallback;
    }

    private class McuOtaHandler extends Handler {
        public McuOtaHandler(Looper looper) {
            super(looper);
        }

        private long lastStartTime = 0L;
        private long lastSendTime = 0L;

        @Override
        public void handleMessage(Message msg) {
            // arg1 is the attempt limit and arg2 the current attempt for this step. Each error
            // callback re-posts the same step with arg2 + 1 while arg1 > arg2, and each success
            // posts the next step with a new budget.
            final int tryTotalTimes = msg.arg1;
            final int tryCurrentTimes = msg.arg2;
            // Recorded before the step runs, so isMcuUpgrading and the disconnect check see the
            // running step.
            currentStep = msg.what;
            switch (msg.what) {
                // 准备数据
                case MSG_PREPARE_DATA:
                    packetQueue.clear();
                    BleLog.i("--->准备发送数据");
                    // Reads the whole file into memory in 1 KB chunks; any failure here ends the
                    // upgrade with 1001.
                    try {
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        FileInputStream iis = new FileInputStream(firmwareFile);
                        byte[] b = new byte[1024];
                        int n;
                        while ((n = iis.read(b)) != -1) {
                            outputStream.write(b, 0, n);
                        }
                        byte[] data = outputStream.toByteArray();
                        iis.close();
                        outputStream.close();
                        dataLength = data.length;
                        BleLog.i("--->KKKK 升级文件dataLength : " + dataLength + " , 这个文件包数据为后面 MCU_OTA_CHECK_SUM 命令需要用到....");
                        // Ceiling division into 88-byte packets. A 200-byte file gives 200 / 88 =
                        // 2 with remainder 24, so 3 packets of 88, 88 and 24 bytes. An empty file
                        // gives no packets, and MSG_SEND_DATA then goes straight to the checksum.
                        int packetCount = (dataLength % 88 == 0 ? dataLength / 88 : dataLength / 88 + 1);// 计算情况一二
                        for (int i = 0; i < packetCount; i++) {
                            byte[] packet;
                            if (i == packetCount - 1) {
                                packet = new byte[(dataLength - i * 88)];
                            } else {
                                packet = new byte[(88)];
                            }
                            System.arraycopy(data, i * 88, packet, 0, packet.length);
                            packetQueue.addLast(packet);
                        }
                        // Stored in the outer field, because the local packetCount above shadows
                        // it.
                        McuFirmwareOtaUpgrader.this.packetCount = packetQueue.size();
                        workHandler.obtainMessage(MSG_START_UPGRADE, totalRetryTimes, currentRetryTimes).sendToTarget();

                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyError(new DoorLockException(1001));
                    }
                    break;
                // 发送启动数据
                case MSG_START_UPGRADE:
                    BleLog.i("--->发送启动数据 升级文件dataLength : " + dataLength);
                    DoorLockTransportManager.getInstance().queryMcuOta(doorLockDevice.getMac(), new StartMcuOtaCallback() {
                        @Override
                        public void onError(DoorLockException exception) {
                            if (tryTotalTimes > tryCurrentTimes) {
                                BleLog.i("--->总次数:" + tryTotalTimes + "，当前次数:" + tryCurrentTimes + " 发送启动数据");
                                workHandler.obtainMessage(MSG_START_UPGRADE, tryTotalTimes, tryCurrentTimes + 1).sendToTarget();
                            } else {
                                notifyError(exception);
                            }
                        }

                        @Override
                        public void onSuccess(McuOtaInfo info) {
                            lastStartTime = System.currentTimeMillis();
                            BleLog.i("--->发送启动数据成功,固件版本信息:" + info.toString());
                            // A file longer than the flash size reported by the lock is reported
                            // with 1019.
                            if (getDataLength() > info.getFlashSize()) {
                                notifyError(new DoorLockException(1019));
                            }
                            // Progress restarts from zero for the packet phase.
                            progressPercent = 0;
                            workHandler.obtainMessage(MSG_SEND_DATA, totalRetryTimes, currentRetryTimes).sendToTarget();
                        }
                    });
                    break;
                // 发送升级数据
                case MSG_SEND_DATA:
                    BleLog.i("--->发送升级数据");
                    // Checked before every packet, so a timeout stops the send loop within one
                    // packet.
                    if (timedOut) {
                        BleLog.w("--->MCU升级已经超时");
                        notifyError(new DoorLockException(1002));
                        break;
                    }
                    final long startTime = System.currentTimeMillis();
                    // Each message sends one packet, and its success callback posts the message
                    // for the next one.
                    final byte[] packet = packetQueue.pollFirst();
                    if (packet != null) {
                        DoorLockTransportManager.getInstance().sendMcuOtaData(doorLockDevice.getMac(), packet, new SendMcuOtaDataCallback() {
                            @Override
                            public void onSuccess() {
                                long endTime = System.currentTimeMillis();
                                BleLog.i("--->发送升级数据成功,耗时:" + (endTime - startTime));
                                // Fraction sent so far. With 200 packets, after two succeed 198
                                // remain, so percent is 0.01 and percentInt is 1; that exceeds 0
                                // and is reported. After one packet percentInt would be 0, so
                                // nothing is reported.
                                double percent = (packetCount - packetQueue.size()) * 1.0 / packetCount;
                                int percentInt = (int) (percent * 100);
                                if (percentInt > progressPercent) {
                                    progressPercent = percentInt;
                                    notifyProgress(percent, endTime - startTime);
                                }
                                // Each packet starts again with the default budget, so every
                                // packet gets two attempts.
                                workHandler.obtainMessage(MSG_SEND_DATA, totalRetryTimes, currentRetryTimes).sendToTarget();
                            }

                            @Override
                            public void onError(DoorLockException exception) {
                                if (tryTotalTimes > tryCurrentTimes) {
                                    BleLog.i("--->总次数:" + tryTotalTimes + "，当前次数:" + tryCurrentTimes + " 发送升级数据");
                                    // Puts the packet back at the front so the retry resends the
                                    // same bytes in order.
                                    packetQueue.addFirst(packet);
                                    workHandler.obtainMessage(MSG_SEND_DATA, tryTotalTimes, tryCurrentTimes + 1).sendToTarget();
                                } else {
                                    notifyError(exception);
                                }
                            }
                        });
                    } else {
                        // The queue is empty, so every packet has been sent; the chain moves to
                        // the checksum with six attempts.
                        workHandler.obtainMessage(MSG_CHECK_SUM, MAX_TRY_TIMES, currentRetryTimes).sendToTarget();
                        lastSendTime = System.currentTimeMillis();
                    }
                    break;
                // 发送校验数据
                case MSG_CHECK_SUM:
                    BleLog.i("--->发送校验数据 MCU_OTA_CHECK_SUM ,升级级文件大小dataLength : " + dataLength);
                    if (timedOut) {
                        BleLog.w("--->MCU升级已经超时");
                        notifyError(new DoorLockException(1002));
                        break;
                    }
                    // Sends the file length gathered in MSG_PREPARE_DATA.
                    DoorLockTransportManager.getInstance().checkMcuOtaData(doorLockDevice.getMac(), dataLength, new CheckMcuOtaDataCallback() {
                        @Override
                        public void onError(DoorLockException exception) {
                            BleLog.i("发送校验数据失败--->tryTotalTimes:" + tryTotalTimes + "，tryCurrentTimes:" + tryCurrentTimes + " , onError : " + exception);
                            if (tryTotalTimes > tryCurrentTimes) {
                                BleLog.i("重试发送校验数据，第" + (tryCurrentTimes + 1) + "次");
                                workHandler.obtainMessage(MSG_CHECK_SUM, tryTotalTimes, tryCurrentTimes + 1).sendToTarget();
                            } else {
                                notifyError(exception);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            BleLog.i("发送校验数据成功");
                            // The end marker also gets six attempts.
                            workHandler.obtainMessage(MSG_DATA_END, MAX_TRY_TIMES, currentRetryTimes).sendToTarget();
                        }
                    });
                    break;
                // 发送升级数据结束标识
                case MSG_DATA_END:
                    if (timedOut) {
                        BleLog.w("--->MCU升级已经超时");
                        notifyError(new DoorLockException(1002));
                        break;
                    }
                    BleLog.i("--->发送升级数据结束标示");
                    DoorLockTransportManager.getInstance().sendMcuOtaDataEnd(doorLockDevice.getMac(), new SendMcuOtaDataEndCallback() {
                        @Override
                        public void onError(DoorLockException exception) {
                            if (tryTotalTimes > tryCurrentTimes) {
                                BleLog.i("--->总次数:" + tryTotalTimes + "，当前次数:" + tryCurrentTimes + " 发送升级数据结束标示");
                                workHandler.obtainMessage(MSG_DATA_END, tryTotalTimes, tryCurrentTimes + 1).sendToTarget();
                            } else {
                                notifyError(exception);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            BleLog.i("--->发送升级数据结束标示成功");
                            notifyToast("MCU升级数据发送结束，等待MCU重新唤醒再进行蓝牙连接...");
                            // Cleared so ReconnectTask starts connecting. The 4 s delay lets the
                            // MCU restart before the first attempt, as the toast above announces.
                            connected = false;
                            workHandler.postDelayed(new ReconnectTask(), 1000 * 4);
                        }
                    });
                    break;
                case MSG_COMPARE_VERSION:
                    if (timedOut) {
                        BleLog.w("--->MCU升级已经超时");
                        notifyError(new DoorLockException(1002));
                        break;
                    }
                    BleLog.i("--->发送数据比较指令");
                    DoorLockTransportManager.getInstance().compareMcuOta(doorLockDevice.getMac(), new CompareMcuOtaCallback() {
                        @Override
                        public void onError(DoorLockException exception) {
                            BleLog.e("--->发送数据比较指令失败 ：" + exception);
                            if (tryTotalTimes > tryCurrentTimes) {
                                BleLog.i("--->总次数:" + tryTotalTimes + "，当前次数:" + tryCurrentTimes + " 发送数据比较指令");
                                workHandler.obtainMessage(MSG_COMPARE_VERSION, tryTotalTimes, tryCurrentTimes + 1).sendToTarget();
                            } else {
                                notifyError(exception);
                            }
                        }

                        @Override
                        public void onSuccess(McuOtaInfo info) {
                            BleLog.i("--->发送数据比较指令成功,固件版本信息：" + info.toString());
                            // The version passed to start must equal the one the lock reports
                            // after reconnecting; a mismatch fails with 1020.
                            if (getMcuVersion().equals(info.getMcuVersion())) {
                                workHandler.obtainMessage(MSG_END_UPGRADE, totalRetryTimes, currentRetryTimes).sendToTarget();
                            } else {
                                notifyError(new DoorLockException(1020));
                            }
                        }
                    });
                    break;
                case MSG_END_UPGRADE:
                    if (timedOut) {
                        BleLog.w("--->MCU升级已经超时");
                        notifyError(new DoorLockException(1002));
                        break;
                    }
                    BleLog.i("--->发送升级结束指令");
                    DoorLockTransportManager.getInstance().endMcuOta(doorLockDevice.getMac(), new EndMcuOtaCallback() {
                        @Override
                        public void onError(DoorLockException exception) {
                            if (tryTotalTimes > tryCurrentTimes) {
                                BleLog.i("--->总次数:" + tryTotalTimes + "，当前次数:" + tryCurrentTimes + " 发送升级结束指令");
                                workHandler.obtainMessage(MSG_END_UPGRADE, tryTotalTimes, tryCurrentTimes + 1).sendToTarget();
                            } else {
                                notifyError(exception);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            BleLog.i("--->发送升级结束指令成功");
                           // Tears down the worker and reports success on the main thread.
                           onUpgradeSuccess();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing if the callback is null. Refuses with 1018 while a previous upgrade is not
     * idle. Otherwise it builds the worker, arms the 360000 ms timeout and stores the inputs, and
     * only then checks the device, its Bluetooth handle, MAC and file, failing with 1003.
     */
    public void start(DoorLockDevice doorLockDevice, File firmwareFile, String mcuVersion, String homeId, DoorLockUpgradeMcuFirmwareCallback upgradeCallback) {
        if (upgradeCallback == null) return;
        if (currentStep != MSG_PREPARE_DATA - 1) {
            BleLog.i("--->门锁正在升级中，请升级完成后再试");
            upgradeCallback.onError(new DoorLockException(1018));
        } else {
            initWorker();
            BleLog.i("开始MCU升级，" + doorLockDevice + " , file : " + firmwareFile + " , mcuVersion : " + mcuVersion + " , homeId : " + homeId);
            timedOut = false;
            timeoutHandler.removeMessages(100);
            timeoutHandler.sendEmptyMessageDelayed(100, MCU_UPGRADE_TIMEOUT_MS);
            this.doorLockDevice = doorLockDevice;
            this.firmwareFile = firmwareFile;
            this.mcuVersion = mcuVersion;
            this.homeId = homeId;
            this.upgradeCallback = upgradeCallback;
            if (doorLockDevice == null || doorLockDevice.bluetoothDevice == null || TextUtils.isEmpty(doorLockDevice.getMac()) || this.firmwareFile == null || !this.firmwareFile.exists()) {
                upgradeCallback.onError(new DoorLockException(1003));
                return;
            }
            // Starts the chain with the default budget of two attempts.
            workHandler.obtainMessage(MSG_PREPARE_DATA, totalRetryTimes, currentRetryTimes).sendToTarget();
        }
    }
}
