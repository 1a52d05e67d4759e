/*
 * Drives an over-the-air firmware upgrade of a door lock's BLE module through a bound
 * BekenBluetoothLeService. start checks the image header, registers a broadcast receiver, binds
 * the service and arms a timeout. Once the service is bound it connects and discovers services,
 * notifications are enabled on the identify and block characteristics, and the identify reply
 * leads to a version comparison and, when needed, to loading the image and starting programming. A
 * worker thread writes 18-byte packets while receiver callbacks move the shared block index under
 * a lock. After the last block the upgrader disconnects and a ReconnectTask reconnects before
 * success is reported; init must run before start.
 */
package com.branoro.doorlock.beken;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.msmart.DoorLockManager;
import com.branoro.doorlock.msmart.comm.DoorLockObserverManager;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockGattCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockUpgradeBleFirmwareCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 博通固件OTA升级功能
 */
public class BekenBleOtaUpgrader {

    /**
     * Created lazily by getInstance; every field below belongs to this one object and is reused
     * from one upgrade to the next, with upgrading blocking a second concurrent start.
     */
    private static BekenBleOtaUpgrader instance;
    /**
     * Size of firmwareData; loadFirmwareFile reads at most this many bytes of the image.
     */
    public final static int FIRMWARE_BUFFER_SIZE = 256*1024;
    /**
     * Firmware bytes carried per packet, so bytesSent equals blockIndex * 16 whenever the index is
     * set from a device request.
     */
    public final static int BLOCK_SIZE = 16;
    public final static int ACK_SIZE = 4;
    /**
     * Two little-endian index bytes followed by BLOCK_SIZE firmware bytes.
     */
    public final static int PACKET_SIZE = 18;
    public final static long ONE_SECOND_MS = 1000;
    public final static int MAX_RETRY = 10;

    private Context context;
    private DoorLockDevice doorLockDevice;
    private String targetName;
    private File firmwareFile;
    /**
     * Used to move callbacks, toasts and progress logging onto the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private DoorLockUpgradeBleFirmwareCallback upgradeCallback;
    private ToastCallback toastCallback;
    private HandlerThread handlerThread;
    /**
     * Runs on handlerThread, which init creates; it stays null until init, and start,
     * findCharacteristics and onUpgradeSuccess all post to it.
     */
    private OtaHandler otaHandler;

    private BekenBluetoothLeService bluetoothLeService;
    private BleServiceConnection serviceConnection;
    private BluetoothGattCharacteristic mGattCharacteristic_block;
    private String otaFileVersion;
    private String romVersion;
    private String bleDeviceVersion;
    private String bleDeviceRomVersion;
    /**
     * Set only by TimeoutTask and cleared by start; while true, an identify reply no longer starts
     * programming and a link drop ends the upgrade.
     */
    private boolean timeoutFlag;

    /**
     * Exit condition of the ReconnectTask loop, set by its connect-success callback.
     */
    private boolean reconnected;
    /**
     * Rejects a second start while one is in progress; cleared by exitBleOta, onUpgradeFailure and
     * a successful reconnect.
     */
    private boolean upgrading;
    /**
     * True between onServiceConnected and the next unbind, so unbindService is only called while a
     * binding exists.
     */
    private boolean bindFlag;
    /**
     * Set to true by both onUpgradeSuccess and onUpgradeFailure, so it records that a result has
     * been reached; the disconnect handler only ends the upgrade while it is still false.
     */
    private boolean upgradeFailed;
    private final int mode = 1;

    private byte[] header;
    /**
     * 0 means the header marker was not recognised, 1 a partial image and 2 a full image;
     * checkBinCorrect sets it and executeOtaAfterDeviceVersions branches on it.
     */
    private int otaType = 0;
    /**
     * Set to 1 once the first identify write succeeds; the write loop only attempts packets while
     * it is above zero.
     */
    private int programStep = 0;
    private long lastBlockIndex = 0;
    private boolean otaDone = false;
    /**
     * Permission to send the next packet: set at start and on every write success or failure
     * broadcast, cleared once writeOTABlock accepts a packet, so only one packet is sent per
     * acknowledgement.
     */
    private boolean writePending = false;
    /**
     * The write loop idles until the device's first block request for index 0 sets this.
     */
    private boolean firstBlockReceived = false;
    private boolean blockBusy = false;//block数据正在写入的状态
    private final byte[] firmwareData = new byte[FIRMWARE_BUFFER_SIZE];
    /**
     * Rebuilt for each packet in processNextBlock.
     */
    private byte[] packet = new byte[18];//一次block写入的数据：数据包序号(index) + 需要写入蓝牙的固件数据内容
    private FirmwareInfo firmwareInfo = new FirmwareInfo();
    private Timer timer = null;
    /**
     * Shared between the receiver on the main thread, the write thread and the timer thread; index
     * and byte counts are changed under lock.
     */
    private ProgressInfo progInfo = new ProgressInfo();
    private TimerTask timerTask = null;
    private long lastBlockReq = 0;
    /**
     * Guards blockIndex, bytesSent, lastBlockIndex and writePending between the write thread and
     * the main-thread receiver.
     */
    private final Lock lock = new ReentrantLock();
    private boolean programming = false; //正在升级中ing......
    /**
     * Pause in milliseconds after each write attempt: starts at 2, is raised to at least 50 when
     * the device requests a block out of order, then drops by 1 after each attempt back down to 2.
     */
    private int retryDelay = 2;

    /**
     * Handles message 1, which findCharacteristics sends two seconds after the block
     * characteristic is found, so enableOtaNotify runs on the handler thread.
     */
    class OtaHandler extends Handler {

        public OtaHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            BleLog.i("---> OTAHandler :" + msg.toString());
            if(msg.what == 1){//启动ota功能
                enableOtaNotify();
            }
        }
    }

    /**
     * Only STATE_ON counts as enabled, so the turning-on and turning-off states are treated as
     * off.
     */
    private boolean checkBluetoothEnabled(){
        BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        int currentState = bluetoothAdapter.getState();
        if(currentState != BluetoothAdapter.STATE_ON){
            BleLog.e("蓝牙没有打开...");
            return false;
        }
        BleLog.i("蓝牙打开了...");
        return true;
    }

    /**
     * Runs on the main thread and turns the service's broadcasts into steps of the upgrade:
     * connection, service discovery, notifications, identify replies and per-packet write results.
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            BleLog.i("==================mGattUpdateReceiver action : " + action);

            // Checked on its own rather than as part of the chain below, so an adapter switching
            // off ends the upgrade at any stage.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if(!checkBluetoothEnabled()){//如果蓝牙被关掉了！！！
                    BleLog.e("蓝牙被关闭了！！！");
                    exitBleOta();
                    onUpgradeFailure(new DoorLockException(1023));
                }
            }

            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {//蓝牙连接成功
                //先发现服务
                if(bluetoothLeService != null){
                    // Connection alone is not enough; characteristics are only looked up after the
                    // services-discovered broadcast.
                    bluetoothLeService.testDiscoverService();
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {//蓝牙连接断开了
                BleLog.e("beken ota get disconnect event ....  bleFileUpgradeFinished : " + upgradeFailed);

                if(!checkBluetoothEnabled()){//如果蓝牙被关掉了！！！
                    BleLog.e("--->BLE升级过程中，蓝牙关闭，蓝牙连接断开了，通知升级失败");
                    exitBleOta();
                    onUpgradeFailure(new DoorLockException(1023));
                }else{
                    BleLog.w("--->BLE升级过程中，蓝牙连接断开了" + " , mTimeoutFlag : " + timeoutFlag);
                    // A drop before any result is only acted on here once the timeout has fired;
                    // other drops are left for the timeout task to end.
                    if(!upgradeFailed){//蓝牙中途断开，中断升级任务
                        if(timeoutFlag){//升级超时未升级
                            BleLog.e("蓝牙断开, exitBleOta...");
                            exitBleOta();
                            onUpgradeFailure(new DoorLockException(1023));
                        }
                    }
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {//获取到服务列表
                BleLog.i("beken ble service connected right , execute ota now.....  mTimeoutFlag : " + timeoutFlag);
                // Restores the budget of three reconnects used by the discovery-failure branch
                // below.
                retryNo = 3;
                findCharacteristics(bluetoothLeService.getSupportedGattServices());
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {//蓝牙数据可用
                String uuidStr = intent.getStringExtra("com.example.bluetooth.le.EXTRA_UUID");
                BleLog.i("DATA_AVAILABLE " + intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA") + " , uuidStr : " + uuidStr);

                final byte[] dataContent = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA_BYTE");
                // The characteristic UUID decides the meaning: a block notification carries the
                // device's requested block index, an identify notification carries its version
                // data.
                if(uuidStr.equals(BekenBluetoothLeService.UUID_BLOCK.toString())){
                    handleBlockReply(dataContent);
                }else if(uuidStr.equals(BekenBluetoothLeService.UUID_IDENTFY.toString())){//回复了当前蓝牙身份信息
                    parseDeviceVersion(dataContent);

                    BleLog.i("Get Device Version Success , mTimeoutFlag : " + timeoutFlag);
                    // After a timeout the upgrade has already been torn down and reported, so a
                    // late reply must not start programming.
                    if(!timeoutFlag){//如果此次升级未超时
                        //执行升级任务，后续逻辑
                        executeOtaAfterDeviceVersions();
                    }
                }
            } else if ("com.example.bluetooth.le.ACTION_DATA_WRITE_FAIL".equals(action)) {//数据写失败了
                // A failed write does not advance the index; it only re-arms writePending, so
                // processNextBlock resends the same block.
                setBlockIndex(2);
            }else if("com.example.bluetooth.le.ACTION_DATA_WRITE_SUCCESS".equals(action)){
                // A confirmed write moves to the next block and reports progress.
                setBlockIndex(1);
            }else if("com.example.bluetooth.le.ACTION_DATA_READ_FAIL".equals(action)){
                Toast.makeText(context, "Fail READ", Toast.LENGTH_SHORT).show();
            }else if("com.example.bluetooth.le.QUERY_SUCCESS".equals(action)){
                Toast.makeText(context, "Query", Toast.LENGTH_SHORT).show();
            }else if("com.example.bluetooth.le.ACTION_NOTIFY_SUCCESS".equals(action)){
                final String data = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                Toast.makeText(context, "Notify change " + data, Toast.LENGTH_SHORT).show();
            }else if ("com.example.bluetooth.le.ACTION_NOTIFY_FAIL".equals(action)) {//注册notify失败
                Toast.makeText(context, "Notify fail", Toast.LENGTH_SHORT).show();
            } else if("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_FAIL".equals(action)){//获取服务失败做得操作 如果获取服务失败，重连并获取服务
                BleLog.e("get service fail");
                Toast.makeText(context, "Get Service Fail", Toast.LENGTH_SHORT).show();
                // Disconnects and reconnects up to three times; each new connection goes through
                // discovery again, and after the budget runs out the link is only dropped, leaving
                // the timeout to report failure.
                if(retryNo > 0){
                    bluetoothLeService.disconnect();
                    try {
                        // Brief pause on the main thread between disconnect and reconnect.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        BleLog.e(e.toString());
                    }
                    if(doorLockDevice != null && !TextUtils.isEmpty(doorLockDevice.getMac())){
                        bluetoothLeService.connect(doorLockDevice.getMac());
                    }else{
                        BleLog.e("UGRAD FAIL mDoorLockDevice is not right ");
                    }
                    retryNo-- ;
                }else{
                    bluetoothLeService.disconnect();
                    BleLog.e("UGRAD FAIL retryNo==0 and mBluetoothLeService.disconnect ");
                }

            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                //绑定状态改变
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond changes are only logged and do not affect the upgrade.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    BleLog.e("bonded");
                } else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                    BleLog.e("bonding");
                } else {
                    BleLog.e("unbound");
                }
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                //配对请求不做处理
            } else if ("com.example.bluetooth.le.ACTION_SET_BLOCK_INDEX_10".equals(action)) {
                String uuidStr = intent.getStringExtra("com.example.bluetooth.le.EXTRA_UUID");
                final String data = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                BleLog.i("ACTION_SET_BLOCK_INDEX_10 " + data + " , uuidStr : " + uuidStr);

                // This broadcast is handled like a failed write and only re-arms the current
                // block.
                setBlockIndex(2);
            } else if("com.example.bluetooth.le.ACTION_SET_BLOCK_INDEX_11".equals(action)) {
                String uuidStr = intent.getStringExtra("com.example.bluetooth.le.EXTRA_UUID");
                final String data = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                BleLog.i("ACTION_SET_BLOCK_INDEX_11 " + data + " , uuidStr : " + uuidStr);

                // This broadcast is handled like a successful write and advances the block index.
                setBlockIndex(1);
            }

        }
    };

    /**
     * 填充intent，接受action
     */
    public static IntentFilter buildIntentFilter(){
        // Receiver registration in start uses this filter, so only these actions reach
        // gattReceiver.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//关注蓝牙适配器的状态改变事件：开启和关闭
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_WRITE_FAIL");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_WRITE_SUCCESS");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_FAIL");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_NOTIFY_SUCCESS");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_NOTIFY_FAIL");
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction("com.example.bluetooth.le.ACTION_SET_BLOCK_INDEX_11");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_SET_BLOCK_INDEX_10");
        return intentFilter;
    }

    /**
     * Header fields taken from firmwareData by loadFirmwareFile; they remain -1 until an image has
     * been loaded.
     */
    class FirmwareInfo {
        long fileVersion = -1;
        long blockCount = -1;
        long romVersion = -1;
        byte[] checkCode = new byte[4];
    }

    /**
     * Progress of the current run; resetProgress must follow loadFirmwareFile because totalBlocks
     * is derived from the parsed header.
     */
    class ProgressInfo {
        long bytesSent = 0;
        long blockIndex = 0;
        long totalBlocks = 0;
        int elapsedMs = 0;

        public void resetProgress()
        {
            this.bytesSent = 0;
            this.blockIndex = 0;
            this.elapsedMs = 0;
            // The header count is in 4-byte units and four of them fill one 16-byte block; for
            // example a count of 8192 gives 2048 blocks.
            this.totalBlocks = (short) (firmwareInfo.blockCount / ACK_SIZE);
        }
    }

    /**
     * Adds one second of elapsed time per tick; startProgramming schedules it every 1000 ms and
     * stopTimers cancels it.
     */
    class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            progInfo.elapsedMs += ONE_SECOND_MS;
        }
    }

    /**
     * Write loop on its own thread for as long as programming is true. Each pass sleeps 10 ms and
     * then, after the first block request, makes up to four attempts, each a locked
     * processNextBlock followed by a retryDelay sleep. Roughly once per accumulated second it
     * posts logProgress to the main thread.
     */
    class ProgressRunnable implements Runnable {

        int elapsed = 0;

        @Override
        public void run() {

            while(programming){
                try {
                    elapsed += 10;
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // i only advances after an attempt, and the condition is re-read on every turn, so
                // clearing programming from another thread ends the inner loop early.
                for(int i = 0; (i < 4) & programming && firstBlockReceived; ){
                    if(programStep > 0){
                        lock.lock();
                        processNextBlock();
                        lock.unlock();
                        i++;
                        // Each attempt shortens the pause by 1 ms until it is back at 2 ms.
                        if (retryDelay > 2){
                            retryDelay--;
                        }
                    }
                    try {
                        elapsed += retryDelay;
                        Thread.sleep(retryDelay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Keeps the remainder so time is not lost, for example 1004 ms becomes 4 ms toward
                // the next log.
                if (elapsed >= 1000){
                    elapsed %= 1000;
                    try{
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                logProgress();
                            }
                        });
                    }catch (NullPointerException e){
                        BleLog.e("something wrong 2");
                    }
                }
            }
        }
    }

    /**
     * The device's block notification asks for the block it wants next: byte 0 is the low and byte
     * 1 the high half of the index, so 0x10 0x00 means block 16 and sets bytesSent to 256.
     */
    private void handleBlockReply(byte[] data){
        long blockReq = Conversion.buildUint16(data[1], data[0]);
        BleLog.e("get back data blockReq: " + blockReq + ", nBlocks:" + progInfo.totalBlocks);

        // A request for the index one past the last block means the device has everything;
        // stopTimers clears programming, which ends the write loop.
        if ((progInfo.totalBlocks == blockReq)  && programming){
            BleLog.e("nBlock " + progInfo.totalBlocks + " iBlock " + progInfo.blockIndex + "ready to stop OTA");
            stopTimers();
        }else if (blockReq == 0 && !firstBlockReceived){
            firstBlockReceived = true;
            lock.lock();
            lastBlockReq = blockReq;
            lastBlockIndex = blockReq;
            progInfo.blockIndex = blockReq;
            progInfo.bytesSent = blockReq * BLOCK_SIZE;//写入的总字节数
            lock.unlock();
        }else{
            lock.lock();
            lastBlockReq = blockReq;
            lastBlockIndex = blockReq;
            progInfo.blockIndex = blockReq;
            progInfo.bytesSent = blockReq * BLOCK_SIZE;//写入的总字节数
            if (retryDelay < 50){
                retryDelay = 50;
            }
            lock.unlock();
        }

    }

    /**
     * set block index when block been written one by one
     */
    private void setBlockIndex(int x){
        BleLog.i("setBlockIndex x : " + x + " , mProgramming : " + programming);
        try{
            if (programming){
                if (x == 1){
                    lock.lock();
                    writePending = true;
                    lastBlockIndex = progInfo.blockIndex + 1;//block序号+1
                    progInfo.blockIndex ++;//block序号+1
                    progInfo.bytesSent += BLOCK_SIZE;//已经写入蓝牙的总字节长度
                    lock.unlock();
                    // Integer division before dividing by 100.0 gives a fraction with two-digit
                    // precision; for example block 537 of 2048 gives 53700 / 2048 = 26, reported
                    // as 0.26.
                    onUpgradeProgress( progInfo.blockIndex * 100 / progInfo.totalBlocks / 100.0);
                    BleLog.i("setBlockIndex and mProgInfo.iBlocks : " + progInfo.blockIndex);
                }else{
                    lock.lock();
                    writePending = true;
                    lock.unlock();
                }
            }
        }catch (NullPointerException e){
            BleLog.e(e.toString());
        }
    }


    /**
     * Logs elapsed seconds, an estimated total time and throughput. For example 4096 bytes after 4
     * s gives 1024 bytes/sec, and an image of 8192 * 4 = 32768 bytes gives an estimate of 32768 /
     * 4096 * 4 = 32 s.
     */
    private void logProgress(){
        int elapsedSec = progInfo.elapsedMs / 1000;
        if (elapsedSec > 0) {
            //（总共写的字节数/总共花费的秒数）=每秒写的字节数
            int bytes_per_seconds = (int) ( progInfo.bytesSent/ elapsedSec);
            //(总共的block块数 * 每个block快写蓝牙的消耗的字节) / 总共写的字节数 = 需要的升级时间
            float time = (float)(firmwareInfo.blockCount * ACK_SIZE) / (float)progInfo.bytesSent * (float)elapsedSec;
            String str = String.format("Time: %d / %d sec", elapsedSec, (int)time);
            str += String.format("    Bytes: %d (%d/sec)", progInfo.bytesSent, bytes_per_seconds);
            BleLog.i("ble ota progress : " + str);
        }
    }

    /**
     * 写入下一个block数据，全部写完后通知升级成功
     */
    private void processNextBlock(){
        if (!programming){
            return;
        }
        blockBusy = true;
        BleLog.i("mProgInfo iBlocks : " + progInfo.blockIndex + " , iBytes : " + progInfo.bytesSent);
        // The index only reaches totalBlocks through write-success broadcasts, so completion
        // follows the acknowledgement of the last packet.
        if (progInfo.blockIndex < progInfo.totalBlocks)
        {
            packet = new byte[PACKET_SIZE];//数组长度是18 ： 头部的2个字节(双字节)short数据是block的数据包序号，后面16字节存放的是需要写入蓝牙的固件内容
            // The index is stored little-endian, the same order handleBlockReply uses to read
            // requests.
            packet[0] = (byte) Conversion.loUint16(progInfo.blockIndex);
            packet[1] = (byte) Conversion.hiUint16(progInfo.blockIndex);

            // The source offset is bytesSent, so block 3 copies image bytes 48 to 63.
            System.arraycopy(firmwareData, (int)progInfo.bytesSent, packet, 2, BLOCK_SIZE);
            try {
                // If writeOTABlock returns false, writePending stays set and the same packet is
                // rebuilt and retried on the next attempt.
                if (bluetoothLeService != null && writePending){
                    if (bluetoothLeService.writeOTABlock(packet)){
                        writePending = false;
                    }
                }
            } catch (NullPointerException e) {
                programming = false;
                BleLog.e(e.toString());
            }
        }
        else
        {//数据包已经写完了
            // Sets the value isOTADone returns and ends the write loop before the reconnect phase
            // begins.
            otaDone = true;
            programming = false;
            BleLog.w("onUpgradeBleFirmwareSuccess");
            onUpgradeSuccess();
        }
        blockBusy = false;

        // When programming has stopped, the final log and the timer shutdown run on the main
        // thread.
        if (!programming){
            try {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        logProgress();
                        stopTimers();
                    }
                });
            }catch (NullPointerException e){
                BleLog.e(e.toString());
            }
        }
    }


    /**
     * Must follow loadFirmwareFile: the first 16 image bytes go to the identify characteristic,
     * and only if that write is accepted are progress reset, writing enabled, the write thread
     * started and the one-second timer scheduled.
     */
    private void startProgramming()
    {
        programming = true;
        retryDelay = 2;
        byte[] firstIdentfywrite = new byte[16];
        System.arraycopy(firmwareData, 0, firstIdentfywrite, 0, 16);
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++)
        {
            sb.append(String.format("%02x ", firstIdentfywrite[i]));
        }
        BleLog.e("first data for ffc1 " + sb.toString());
        boolean writeResult = bluetoothLeService.writeOTAIdentfy(firstIdentfywrite);
        BleLog.i("startProgramming mBluetoothLeService.writeOTAIdentfy success : " + writeResult);
        if(writeResult){
            progInfo.resetProgress();
            programStep = 1;
            writePending = true;
            new Thread(new ProgressRunnable()).start();
            timer = new Timer();
            timerTask = new ProgressTimerTask();
            timer.scheduleAtFixedRate(timerTask, 0L, ONE_SECOND_MS);
        }else{
            BleLog.e("first data for ffc1 send failed !!! exitBleOta....... ");
            exitBleOta();
            onUpgradeFailure(new DoorLockException(1014));
        }

    }

    /**
     * Besides stopping the timers and clearing programming, this removes the pending timeout so a
     * finished or abandoned run is not later reported as timed out.
     */
    private void stopTimers(){
        if (timer != null){
            timer.cancel();
            timer.purge();
        }
        if (timerTask != null){
            timerTask.cancel();
        }
        timerTask = null;
        programming = false;

        if(otaHandler != null){
            otaHandler.removeCallbacks(timeoutTask);
        }
    }

    /**
     * 找到查看的两个蓝牙特征值，提前打开notify功能
     * @param gattServices
     */
    private void findCharacteristics(List<BluetoothGattService> gattServices){
        for (BluetoothGattService target: gattServices) {
            List<BluetoothGattCharacteristic> gattCharacteristics = target.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic: gattCharacteristics) {
                String uuidStr = gattCharacteristic.getUuid().toString();
                if(uuidStr.equals(BekenBluetoothLeService.UUID_IDENTFY.toString())){//开启notify
                    BleLog.i("=========find 发送ffc1.....");
                    bluetoothLeService.setCharacteristicNotification(gattCharacteristic,true);
                }else if(uuidStr.equals(BekenBluetoothLeService.UUID_BLOCK.toString())){//开启notify
                    mGattCharacteristic_block = gattCharacteristic;
                    BleLog.i("====================find 发送ffc2....");
                    //延迟2s，待ffc1属性使能后，再使能ffc2属性
                    otaHandler.sendEmptyMessageDelayed(1, 2*1000);
                }
            }
        }
    }

    /**
     * 向ffc1写入0，并开启ffc2的notify
     */
    private void enableOtaNotify(){
        bluetoothLeService.writeOTAIdentfy(new byte[] { 0x00 });
        if(bluetoothLeService.setCharacteristicNotification(mGattCharacteristic_block,true)){//开启ffc2的监听
            BleLog.i("beken enable ota notify ok======");
        }else{
            BleLog.e("beken enable ota notify fail......");
            exitBleOta();
            onUpgradeFailure(new DoorLockException(1014));
        }
    }

    //蓝牙OTA升级任务的超时处理
    private TimeoutTask timeoutTask = new TimeoutTask();
    class TimeoutTask implements Runnable{
        @Override
        public void run() {
            timeoutFlag = true;
            BleLog.w("Beken BLE升级任务已经超时(2分钟)，回调返回失败........");
            exitBleOta();
            onUpgradeFailure(new DoorLockException(1002));
        }
    }


    /**
     * Teardown in a fixed order: stop timers and the timeout, drop both BLE connections, unbind if
     * bound, clear upgrading and unregister the receiver. unregisterReceiver throws when the
     * receiver is not registered, hence the empty catch. No callback is made here, so callers
     * follow it with onUpgradeFailure where a result is needed.
     */
    private void exitBleOta(){
        BleLog.i(BekenBleOtaUpgrader.class.getSimpleName() + " exitBleOta.....");
        stopTimers();
        if(bluetoothLeService != null){
            bluetoothLeService.disconnect();
        }

        DoorLockManager.getInstance().disconnect(doorLockDevice);

        BleLog.i(BekenBleOtaUpgrader.class.getSimpleName() + "---> unbindService , bindFlag: " + bindFlag + " , mHandler : " + otaHandler);
        if(bindFlag){
            bindFlag = false;
            if(serviceConnection != null)
            try {
                context.unbindService(serviceConnection);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        upgrading = false;
        try {
            context.unregisterReceiver(gattReceiver);
        }catch (Exception e){

        }
    }

    /**
     * Success is not reported here: both connections are dropped and a ReconnectTask is posted
     * seven seconds later, and onSuccess is only called once that reconnect succeeds. Without a
     * callback it returns before disconnecting.
     */
    private void onUpgradeSuccess(){
        BleLog.i("onUpgradeBleFirmwareSuccess");
        upgradeFailed = true;
        if (upgradeCallback == null) {
            BleLog.w("mDoorLockUpgradeBleFirmwareCallback is NULL");
            return;
        }
        BleLog.i("BLE升级重新唤醒，7秒后尝试重连......");

        //断开当前连接，7秒后开始重新连接蓝牙
        if(bluetoothLeService != null){
            bluetoothLeService.disconnect();
        }
        DoorLockManager.getInstance().disconnect(doorLockDevice);
        reconnected = false;
        otaHandler.postDelayed(new ReconnectTask(), 7*1000);

        showToast("博通蓝牙服务升级完成。等待蓝牙重新唤醒尝试重连...");
    }

    /**
     * Delivers onError on the main thread and clears upgrading; without a callback only the flag
     * upgradeFailed is set.
     */
    private void onUpgradeFailure(final DoorLockException error){
        BleLog.e("onUpgradeBleFirmwareFailure " + error);
        upgradeFailed = true;
        if (upgradeCallback == null) {
            BleLog.w("mDoorLockUpgradeBleFirmwareCallback is NULL");
            return;
        }
        if (isMainThread()) {
            upgradeCallback.onError(error);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    upgradeCallback.onError(error);
                }
            });
        }
        upgrading = false;
    }

    /**
     * Runs on the otaHandler thread and blocks it: each attempt scans and connects with an 8
     * second limit and then waits on a latch until a failure or success callback releases it.
     * attemptCount only grows in onConnectFail.
     */
    class ReconnectTask implements Runnable{
        int attemptCount = 1;//第几次尝试连接蓝牙
        int maxAttempts = 10;

        @Override
        public void run() {
            try{
                while (!reconnected){//尝试重连直至重连上成功

                    // Counting starts at 1, so ten failed attempts run before the count reaches 11
                    // and error 1015 is reported.
                    if(attemptCount > maxAttempts){
                        upgrading = false;
                        BleLog.e("BLE升级后，尝试连接超时，返回失败.....");
                        onUpgradeFailure(new DoorLockException(1015));
                        return;
                    }
                    final CountDownLatch latch = new CountDownLatch(1);
                    BleLog.e("BLE升级后，尝试连接...............");
                    showToast("博通蓝牙服务升级完成。开始蓝牙连接 第 " + attemptCount + " 次....");
                    //连接指定蓝牙，传入连接回调
                    DoorLockManager.getInstance().scanAndConnect(doorLockDevice.getMac(), targetName, 8*1000, new DoorLockGattCallback() {

                        @Override
                        public void onStartConnect() {

                        }

                        @Override
                        public void onConnectFail(DoorLockException exception) {
                            showToast("博通蓝牙服务升级完成。蓝牙连接失败 " + attemptCount +"次.....");
                            BleLog.e("BLE升级后，尝试连接失败 "+ attemptCount + "次....." + exception);
                            attemptCount++;
                            latch.countDown();
                        }

                        @Override
                        public void onConnectSuccess(DoorLockDevice device, BluetoothGatt gatt, int status) {
                            BleLog.e("BLE升级后，尝试连接成功 ............");
                            upgrading = false;
                            reconnected = true;
                            latch.countDown();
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

                        @Override
                        public void onDisConnected(boolean isActiveDisConnected, DoorLockDevice device,
                                                   BluetoothGatt gatt, int status) {
                            BleLog.w("BleFirmwareOtaUpgrader监听到蓝牙连接断开 ............");
                            // Link drops after the reconnect are forwarded to the shared observers
                            // rather than treated as part of the upgrade.
                            DoorLockObserverManager.getInstance().notifyObserver(device);

                        }
                    });
                    BleLog.i("--->开始重新连接次数：" + attemptCount);
                    try {
                        latch.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                BleLog.i(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * The application version is taken from bytes 1 and 0 in that order, so 0x05 0x01 gives
     * "0105". The ROM version comes from bytes 9 and 8 only when the reply has exactly 10 bytes;
     * otherwise it is "FFFF".
     */
    private void parseDeviceVersion(final byte[] data){
        if(data != null && data.length > 0){
            //设备固件版本提取
            StringBuilder sbVersion = new StringBuilder(data.length);
            sbVersion.append(String.format("%02X", data[1]));
            sbVersion.append(String.format("%02X", data[0]));
            BleLog.i(sbVersion.toString());
            bleDeviceVersion = sbVersion.toString();

            StringBuilder sbRomVersion = new StringBuilder(data.length);
            BleLog.i(String.valueOf(data.length));
            if (data.length == 10) {
                sbRomVersion.append(String.format("%02X", data[9]));
                sbRomVersion.append(String.format("%02X", data[8]));
            } else{
                sbRomVersion.append("FF");
                sbRomVersion.append("FF");
            }
            BleLog.e(sbRomVersion.toString());
            bleDeviceRomVersion = sbRomVersion.toString();
        }
    }

    /**
     * Decision order: unrecognised image or missing file fails; no device version fails; a full
     * image with the same ROM version succeeds without writing; a partial image with the same
     * application version succeeds; a partial image with the same ROM version is programmed; a
     * partial image with a different ROM version fails; any other full image is programmed.
     */
    private void executeOtaAfterDeviceVersions(){
        BleLog.i("executeOtaAfterDeviceVersions , OTAType ： " + otaType);
        BleLog.w("mBleDeviceVersion : " + bleDeviceVersion + " , mOtaFileVersion : " + otaFileVersion
            + " , mOtaRomVersion : " + romVersion + " , mBleDeviceRomVersion : " + bleDeviceRomVersion);
        if(otaType == 0){//illegal OTA Bin数据包
            BleLog.e("OTAType为0,升级方式不对，检查bin数据包是否正常....");
            onUpgradeFailure(new DoorLockException(1014));
        }else{
            if (firmwareFile == null || !firmwareFile.exists()) {
                BleLog.e("mBleFirmwareFile : " + firmwareFile + " , illegal");
                onUpgradeFailure(new DoorLockException(1014));
                return;
            }
            firstBlockReceived = false;
            otaDone = false;
            // An empty version means the identify reply gave nothing usable, so the upgrade is
            // torn down and reported as failed.
            if(TextUtils.isEmpty(bleDeviceVersion)){
                bluetoothLeService.writeOTAIdentfy(new byte[] { 0x00 });
                BleLog.e("check device version fail");
                /*关闭蓝牙，释放系统资源,清空当前升级的各个状态，通知升级失败*/
                exitBleOta();
                onUpgradeFailure(new DoorLockException(1014));
            }else if(otaType == 2 && !TextUtils.isEmpty(romVersion) && TextUtils.equals(romVersion, bleDeviceRomVersion)){
                BleLog.i("rom version the same , 不需要升级.....");
                onUpgradeSuccess();
            }else{
                if(otaType == 1){//Partial
                    if(TextUtils.equals(bleDeviceVersion, otaFileVersion)){
                        BleLog.i("version the same , 不需要升级.....");
                        onUpgradeSuccess();
                        return;
                    }else if(TextUtils.equals(romVersion, bleDeviceRomVersion)){//固件版本升级了，需要升级！！！
                        if(loadFirmwareFile()){
                            onUpgradeProgress(0);
                            startProgramming();//启动固件升级任务
                        }else{
                            BleLog.e("升级文件bin加载失败，请检查bin文件是否OK");
                            onUpgradeFailure(new DoorLockException(1014));
                        }
                    }else{
                        BleLog.e("Partial OTA 但是rom version 不一致，无法升级，检测bin文件是否全量升级包，才允许跨rom版本升级");
                        onUpgradeFailure(new DoorLockException(1014));
                    }
                }else{//full
                    if(loadFirmwareFile()){
                        onUpgradeProgress(0);
                        startProgramming();//启动固件升级任务
                    }else{
                        BleLog.e("升级文件bin加载失败，请检查bin文件是否OK");
                        onUpgradeFailure(new DoorLockException(1014));
                    }
                }
            }
        }
    }

    /**
     * Same as readBinFromPath but opens the image through the ContentResolver; a source of 16
     * bytes or fewer is rejected before the header is read.
     */
    private boolean readBinFromUri(final Uri uri){
        header = new byte[16];
        try {
            InputStream in = null;
            ContentResolver resolver = context.getContentResolver();
            in = resolver.openInputStream(uri);
            if (in.available() <= header.length)
            {
                in.close();
                return false;
            }
            in.read(header, 0, header.length);
            in.close();
        } catch (IOException ex) {
            BleLog.e(ex.toString());
            return false;
        }

        boolean result = checkBinCorrect();

        if (result) {//正确的bin文件数据包，提取版本号
            StringBuilder sbVersion = new StringBuilder(5);
            // The version is written high byte first, so header bytes 0x34 at offset 4 and 0x12 at
            // offset 5 give "1234"; the ROM version uses offsets 15 and 14 the same way.
            sbVersion.append(String.format("%02X", header[5]));
            sbVersion.append(String.format("%02X", header[4]));
            BleLog.e(sbVersion.toString());
            otaFileVersion = sbVersion.toString();//由bin数据包提取的数据包版本号

            StringBuilder sbRomVersion = new StringBuilder(5);
            sbRomVersion.append(String.format("%02X", header[15]));
            sbRomVersion.append(String.format("%02X", header[14]));
            BleLog.e(sbRomVersion.toString());
            romVersion = sbRomVersion.toString();
            return true;
        } else {
            Toast.makeText(context, "not a correct bin", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Reads the first 16 bytes of the image, rejects files of 16 bytes or fewer, and on a known
     * marker stores otaFileVersion and romVersion for the later comparison.
     */
    private boolean readBinFromPath(String path) {
        header = new byte[16];
        try {
            InputStream in = null;
            File file = new File(path);
            in = new FileInputStream(file);
            if (in.available() <= header.length) {
                in.close();
                return false;
            }
            in.read(header, 0, header.length);
            in.close();
        } catch (IOException ex) {
            BleLog.e(ex.toString());
            return false;
        }
        boolean result = checkBinCorrect();

        if (result) {//正确的bin文件数据包，提取版本号
            StringBuilder sbVersion = new StringBuilder(5);
            sbVersion.append(String.format("%02X", header[5]));
            sbVersion.append(String.format("%02X", header[4]));
            BleLog.e(sbVersion.toString());
            otaFileVersion = sbVersion.toString();//由bin数据包提取的数据包版本号

            StringBuilder sbRomVersion = new StringBuilder(5);
            sbRomVersion.append(String.format("%02X", header[15]));
            sbRomVersion.append(String.format("%02X", header[14]));
            BleLog.e(sbRomVersion.toString());
            romVersion = sbRomVersion.toString();
            return true;
        } else {
            Toast.makeText(context, "not a correct bin", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Header bytes 8 to 11 must all hold the same marker value: 0x42 selects partial and 0x53
     * full. The otaType it sets is a side effect read later by executeOtaAfterDeviceVersions.
     */
    public boolean checkBinCorrect(){
        byte[] c = new byte[4];
        System.arraycopy(header, 8, c, 0, 4);
        StringBuilder sb = new StringBuilder(5);
        sb.append(String.format("%02X ", c[0]));
        sb.append(String.format("%02X ", c[1]));
        sb.append(String.format("%02X ", c[2]));
        sb.append(String.format("%02X", c[3]));
        BleLog.e(sb.toString());
        boolean result = false;

        if( c[0] == 0x42 && c[1] == 0x42 && c[2] == 0x42 && c[3] == 0x42){
            otaType = 1;
            BleLog.i("Beken Partial OTA Bin");
            result = true;
        }else if( c[0] == 0x53 && c[1] == 0x53 && c[2] == 0x53 && c[3] == 0x53){
            otaType = 2;
            BleLog.i("Beken Full OTA Bin");
            result = true;
        }else{
            otaType = 0;
            BleLog.i("Beken OTA Bin");
            result = false;
        }
        return result;
    }

    /**
     * Reconnect budget for service-discovery failures, restored to 3 after each successful
     * discovery.
     */
    private int retryNo = 3;
    /**
     * Loads the image into firmwareData and parses the header as 16-bit values with the
     * higher-offset byte as the high half; for example bytes 0x00 0x20 at offsets 6 and 7 give a
     * count of 0x2000 = 8192.
     */
    private boolean loadFirmwareFile() {

        if (firmwareFile == null || !firmwareFile.exists())
            return false;

        try {
            InputStream in = new FileInputStream(firmwareFile);
            in.read(firmwareData, 0, firmwareData.length);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        this.firmwareInfo.fileVersion = Conversion.buildUint16(firmwareData[5], firmwareData[4]);
        this.firmwareInfo.blockCount = Conversion.buildUint16(firmwareData[7], firmwareData[6]);
        this.firmwareInfo.romVersion = Conversion.buildUint16(firmwareData[15], firmwareData[14]);

        // The same four marker bytes that checkBinCorrect tested.
        System.arraycopy(firmwareData, 8, this.firmwareInfo.checkCode, 0, 4);//拷贝4个字节的验证码到当前的mFirmwareInfo中
        logProgress();
        return true;
    }

    /**
     * Compares the current thread's Looper with the main one; a thread without a Looper counts as
     * not main.
     */
    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Optional listener for status text shown during the reconnect phase.
     */
    public interface ToastCallback{

        void onToast(String msg);
    }

    /**
     * The listener is always invoked on the main thread; with no listener set, the message is
     * dropped.
     */
    private void showToast(final String str){
        if(isMainThread()) {
            if (toastCallback != null) {
                toastCallback.onToast(str);
            }
        }else{
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (toastCallback != null) {
                        toastCallback.onToast(str);
                    }
                }
            });
        }
    }

    /**
     * Progress is a fraction from 0 to 1, delivered on the main thread.
     */
    private void onUpgradeProgress(final double progress){
        BleLog.i("onUpgradeBleFirmwareProgress " + progress);
        if (upgradeCallback == null) {
            BleLog.w("mDoorLockUpgradeBleFirmwareCallback is NULL");
            return;
        }
        if (isMainThread()) {
            upgradeCallback.onProgress(progress);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    upgradeCallback.onProgress(progress);
                }
            });
        }
    }

    /**
     * Not synchronized, so the first call should come from a single thread.
     */
    public static BekenBleOtaUpgrader getInstance(){
        if(instance == null){
            instance = new BekenBleOtaUpgrader();
        }
        return instance;
    }

    /**
     * Keeps the application context, which outlives any activity, and starts the handler thread
     * that otaHandler runs on.
     */
    public void init(Context context){
        BleLog.i(BekenBleOtaUpgrader.class.getSimpleName() + " init.....");

        this.context = context.getApplicationContext();

        handlerThread = new HandlerThread("Beken-BLE-OTA-Handler");
        handlerThread.start();
        otaHandler = new OtaHandler(handlerThread.getLooper());
    }

    /**
     * True only after processNextBlock passed the last block; executeOtaAfterDeviceVersions resets
     * it at the start of each run.
     */
    public boolean isOTADone(){
        return otaDone;
    }

    /**
     * Tears down without making an upgrade callback.
     */
    public void onDestroy(){
        exitBleOta();
        BleLog.i(BekenBleOtaUpgrader.class.getSimpleName() + " onDestroy.....");
    }

    public void setToastCallback(ToastCallback callback){
        toastCallback = callback;
    }

    /**
     * 博通蓝牙开始升级，入口
     *
     * @param device 蓝牙门锁
     * @param file          蓝牙升级bin文件
     * @param callback       升级结果回调
     */
    public void start(final DoorLockDevice device, final File file, final String _targetName,
                      final DoorLockUpgradeBleFirmwareCallback callback){

        // Entry point: validates arguments, registers the receiver, checks the image header, drops
        // any earlier binding, stores the run's inputs and binds the service, whose connection
        // callback starts the BLE connection.
        BleLog.i("开始准备蓝牙升级工作，需要绑定博通蓝牙升级服务");
        // With no callback, nothing happens and no error is reported.
        if(callback == null){
            return;
        }
        if (device == null || file == null || !file.exists()){
            callback.onError(new DoorLockException(1003));
            BleLog.i("升级失败,DATA ILLEGAL!!!");
            return;
        }
        // Only one upgrade may run at a time on the shared instance.
        if (upgrading) {
            callback.onError(new DoorLockException(1016));
            BleLog.i("已在升级中，请等待升级完成!!!");
            return;
        }

        // From Android 13 the receiver can be registered as not exported, so only this app's own
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(gattReceiver, buildIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(gattReceiver, buildIntentFilter());
        }
        // The header check is skipped while a previous run is still programming.
        if(!programming){
            if(!readBinFromPath(file.getAbsolutePath())){
                BleLog.e("非法的蓝牙升级Bin文件");
                Toast.makeText(context, "非法的蓝牙升级Bin文件", Toast.LENGTH_SHORT).show();
                callback.onError(new DoorLockException(1003));
                return;
            }
        }

        upgrading = true;
        BleLog.i(BekenBleOtaUpgrader.class.getSimpleName() + "---> start :" + bindFlag + " , mServiceConnection : " + serviceConnection);
        // Releases a binding from an earlier run so that a fresh onServiceConnected drives the new
        // run.
        if(bindFlag){
            bindFlag = false;
            if(serviceConnection != null) {
                try {
                    context.unbindService(serviceConnection);
                } catch (Exception e) {
                    BleLog.i(e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }

        this.doorLockDevice = device;
        this.firmwareFile = file;
        this.targetName = _targetName;
        this.upgradeCallback = callback;

        this.serviceConnection = new BleServiceConnection();
        BleLog.i(BekenBleOtaUpgrader.class.getSimpleName() + " 准备工作：开始发起博通蓝牙服务连接......");
        Intent gattServiceIntent = new Intent(context, BekenBluetoothLeService.class);
        // BIND_AUTO_CREATE creates the service if needed; the rest of the upgrade continues in
        // onServiceConnected.
        boolean serviceResult = context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        BleLog.i(BekenBleOtaUpgrader.class.getSimpleName() + " BekenBluetoothLeService服务启动结果serviceResult : " +serviceResult);
        if(!serviceResult){
            BleLog.e("ERROR!!!! BekenBluetoothLeService服务启动失败");
            callback.onError(new DoorLockException(1014));
        }else{
            //超时任务
            timeoutFlag = false;
            // Replaces any timeout left by an earlier run before arming a new one of 210 seconds.
            otaHandler.removeCallbacks(timeoutTask);
            otaHandler.postDelayed(timeoutTask, 210*1000);
        }
    }

    /**
     * Bridges service binding to the upgrade: binding gives the service reference and starts the
     * connection, losing the service ends the upgrade with error 1000.
     */
    class BleServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            BleLog.i("---> Beken蓝牙服务onServiceConnected");

            bindFlag = true;
            // The LocalBinder cast means the service runs in this process and hands back its own
            // instance.
            bluetoothLeService = ((BekenBluetoothLeService.LocalBinder) service).getService();
            BleLog.i("---> 准备工作：Beken蓝牙服务连接成功后，开始连接蓝牙设备，Beken蓝牙升级开启......");
            // If initialization fails the connection is never attempted and the run ends at once.
            if (!bluetoothLeService.initialize()) {
                BleLog.e("Unable to initialize Bluetooth");
                exitBleOta();
                onUpgradeFailure(new DoorLockException(1000));
            }else{
                // Automatically connects to the device upon successful start-up initialization.
                bluetoothLeService.connect(doorLockDevice.getMac());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bindFlag = false;
            BleLog.i("---> Beken蓝牙服务onServiceDisconnected");
            BleLog.e("get disconnect event11");
            // The service's queue is cleared before the reference is dropped and the upgrade is
            // torn down.
            bluetoothLeService.clearQueue();
            bluetoothLeService = null;

            BleLog.i("---> 准备工作：Beken蓝牙服务连接失败，通知升级失败......");
            exitBleOta();
            onUpgradeFailure(new DoorLockException(1000));
        }
    }
}
