package com.branoro.doorlock.msmart.business.transport;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.msmart.DoorLockManager;
import com.branoro.doorlock.msmart.business.bean.PackageData;
import com.branoro.doorlock.msmart.business.bean.PackageID;
import com.branoro.doorlock.msmart.business.listener.PackageReceiveListener;
import com.branoro.doorlock.msmart.business.protocol.ICommand;
import com.branoro.doorlock.msmart.common.Message;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;
import com.branoro.doorlock.msmart.openapi.listener.DataReceiveListener;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;

/**
 * Moves byte messages to and from door lock devices in fragments of at most 17 bytes. sendData
 * splits a message and stores its fragments per MAC and packet ID, then queues a PackageID that
 * SendThread takes and writes out through DoorLockManager. Incoming fragments go through
 * dataReceiveListener into a per-device buffer and receivedDataQueue, and ReceiveThread
 * reassembles them, sends an ACK and passes the message to the PackageReceiveListener. A message
 * flag separates data (0), ACK (1) and resend requests (2). Lost fragments are handled by tasks on
 * the handler thread, and whole resends by tasks on checkExecutor. The maps are shared by all
 * these threads, and initialize must run before any traffic.
 */
public class TransportService {
    /**
     * Created lazily by getInstance; stays null until it is first called.
     */
    public static TransportService instance;

    /**
     * Stored by initialize; nothing else in this class reads it.
     */
    public Context context;

    // 丢包检查任务的延时，单位:ms
    public int checkDelay = 200;

    // 应用数据包发送间隔，单位:ms
    public int appPackageTime = 5;

    /**
     * Started by initialize; its looper backs handler.
     */
    public HandlerThread handlerThread;

    // 后台线程Handler，用来执行丢包检查任务和重发请求处理任务
    public Handler handler;

    /**
     * Receives reassembled messages through notifyPackageReceived; while null, completed messages
     * are dropped after they are ACKed.
     */
    public PackageReceiveListener packageReceiveListener;

    // 用于执行整包重发检查任务的线程池
    public ExecutorService checkExecutor;

    // ACK包ID偏移量
    public int ackIdOffset = 1000;

    // 重发请求包ID偏移量
    public int resendIdOffset = 2000;

    // 待发送数据包ID队列
    public PriorityBlockingQueue<PackageID> packageIdQueue = new PriorityBlockingQueue<>();

    // 根据packageId存储待发送数据包，用MCU返回的ACK包进行定位确认
    public Map<String, SparseArray<SparseArray<PackageData>>> sendPackages = new HashMap<>();

    // 已完成数据包处理的包ID
    public Map<String, ArrayDeque<Integer>> processedPackageIds = new HashMap<>();

    // 接收数据包
    public LinkedBlockingQueue<PackageData> receivedDataQueue = new LinkedBlockingQueue<>();

    // 手机收到的数据包的缓存池，用于重发丢失的分包数据和整包数据
    public Map<String, SparseArray<SparseArray<PackageData>>> receivedPackages = new HashMap<>();

    // 已发出的丢包重发请求
    public Map<String, LinkedList<PackageData>> resentPackages = new HashMap<>();

    /**
     * Keyed by MAC, then by packet ID; an entry is present only while the message has been neither
     * ACKed nor failed by ResendTask, and ResendTask and SendThread check for it.
     */
    public Map<String, SparseArray<PackageSendCallback>> sendCallbacks = new HashMap<>();

    /**
     * Keyed by MAC, then by packet ID; holds the lost-fragment check for a partly received packet
     * so each new fragment can reschedule it and completion can cancel it.
     */
    public Map<String, SparseArray<CheckLostTask>> checkTasks = new HashMap<>();

    /**
     * Runs on whichever thread DoorLockManager delivers data on, and feeds ReceiveThread.
     */
    public DataReceiveListener dataReceiveListener = new DataReceiveListener() {

        /**
         * 收到APP层数据,组成完成数据包
         *
         * @param device 设备信息
         * @param data   返回数据
         */
        @Override
        public void onDataReceived(DoorLockDevice device, final byte[] data) {

            final PackageData packageData = PackageData.convertToPackageData(data);
            // The MAC is taken from the device, not from the payload, so all later lookups group
            // fragments per device.
            packageData.setDeviceMac(device.getMac());

            //将接收到的数据保存到接收缓存池
            if (packageData.getMsgFlag() == 0){
                // Data fragments are buffered here before they are queued, so that when
                // ReceiveThread takes a fragment it can see everything received so far for that
                // packet.
                SparseArray<SparseArray<PackageData>> receivedPacket = receivedPackages.get(device.getMac());
                if (receivedPacket == null) {
                    receivedPacket = new SparseArray<>();
                    receivedPackages.put(device.getMac(),receivedPacket);
                }

                SparseArray<PackageData> packet = receivedPacket.get(packageData.getPackageId());
                if (packet == null) {
                    packet = new SparseArray<>();
                    receivedPacket.put(packageData.getPackageId(), packet);
                }
                // A repeated fragment number replaces the earlier copy, so duplicates do not raise
                // the count used for the completeness check.
                packet.put(packageData.getPackageNo(), packageData);
            }


            // receivedDataQueue容量不限制，不考虑出现队列满的问题
            try {
                // ACKs and resend requests are only queued; they are never buffered.
                receivedDataQueue.put(packageData);
            } catch (Exception e) {
                BleLog.e(e.getMessage());
                e.printStackTrace();
            }

        }
    };

    /**
     * Not synchronized; the first call creates the single instance.
     */
    public static TransportService getInstance() {
        if (instance == null) {
            instance = new TransportService();
        }
        return instance;
    }

    /**
     * 清除已处理数据包
     */
    public void clean(String mac){
        // Clears only receive-side state for one device; pending sends, callbacks and check tasks
        // for that MAC remain.
        processedPackageIds.remove(mac);
        receivedPackages.remove(mac);
        resentPackages.remove(mac);
    }

    /**
     * 初始化传输服务
     */
    public void initialize(Context context) {
        this.context = context;
        // Has to be registered here, since incoming device data only reaches this class through
        // dataReceiveListener.
        DoorLockManager.getInstance().setDataReceiveListener(dataReceiveListener);
        handlerThread = new HandlerThread("TransportService-Handler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        Thread sendThread = new SendThread();
        sendThread.setName("SEND-BLE-DATA-THREAD");
        sendThread.setDaemon(true);
        sendThread.start();

        Thread receiveThread = new ReceiveThread();
        receiveThread.setName("RECEIVE-BLE-DATA-THREAD");
        receiveThread.setDaemon(true);
        receiveThread.start();

        // A cached pool, so each message's ResendTask, which can sleep for about 6 s, gets its own
        // thread rather than blocking the others.
        checkExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "PACKAGE-SEND-CHECK");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Clears the four packet maps for every device; sendCallbacks and checkTasks are left as they
     * are.
     */
    public void onDestroy() {
        if (processedPackageIds != null) {
            processedPackageIds.clear();
        }

        if (receivedPackages != null) {
            receivedPackages.clear();
        }

        if (resentPackages != null) {
            resentPackages.clear();
        }

        if (sendPackages != null) {
            sendPackages.clear();
        }
    }

    /**
     * 发送数据
     *
     * @param mac                 设备MAC
     * @param data                发送数据
     * @param packageSendCallback 发送回调
     * @return 始终返回true
     */
    public boolean sendData(String mac, byte[] data, PackageSendCallback packageSendCallback) {
        // The callback is registered under this ID before splitting, so an ACK or a ResendTask can
        // find it as soon as the fragments are queued.
        final int packageId = Message.getNextPackageId(mac);

        //保存每条数据对应的发送回调
        SparseArray<PackageSendCallback> sendCallback = sendCallbacks.get(mac);
        if (sendCallback == null) {
            sendCallback = new SparseArray<>();
            sendCallbacks.put(mac, sendCallback);
        }

        BleLog.i("--->回调设置"+" packageId:"+packageId+" ,packageSendCallback:"+packageSendCallback.toString());

        try {
            sendCallback.put(packageId, packageSendCallback);

            // 分包
            splitPackages(mac, data, packageId);
        }catch (Exception e){
            BleLog.e(e.getMessage());
            e.printStackTrace();
        }

        // Returns true even when splitPackages rejects the data or fails.
        return true;
    }

    public void setPackageReceiveListener(PackageReceiveListener listener) {
        this.packageReceiveListener = listener;
    }

    private void notifyPackageReceived(String mac, byte[] data) {
        if (packageReceiveListener != null) {
            packageReceiveListener.onDataReceived(mac, data);
        }
    }

    /**
     * 发送完整的数据包
     */
    public class SendThread extends Thread {
        @Override
        public void run() {
            while (true) {
                try {
                    // Blocks until an ID is queued; what each entry means depends on its priority
                    // tag: MCU_OTA for a first send, DATA_TRANS_WITH_ACK for a whole resend,
                    // CMD_REPORT_WITH_ACK for a partial resend, and the others for ACK and request
                    // packets.
                    PackageID packageID = packageIdQueue.take();
                    Integer packageId = packageID.getPackageId();
                    BleLog.i("PackageDataSendThread sending package id:" + packageId);

                    // 已处理完成的包不再补发
                    if ((packageID.getPriority() == ICommand.CMD_REPORT_WITH_ACK)
                            && processedPackageIds.get(packageID.getMac()) != null
                            && processedPackageIds.get(packageID.getMac()).contains(packageId)) {
                        // Skips a partial resend when processedPackageIds already holds this ID
                        // for the device.
                        continue;
                    }

                    // 重发的包已经被处理，不重发
                    if ((packageID.getPriority() == ICommand.DATA_TRANS_WITH_ACK)
                            && sendCallbacks.get(packageID.getMac()).get(packageID.getPackageId()) == null) {
                        // A whole resend is dropped once the callback is gone, meaning the ACK
                        // arrived or the retries ran out.
                        continue;
                    }

                    // ACK and request packets are stored under offset IDs (for example 1007 and
                    // 2007 for packet 7), so they never overwrite the data packet's own entry.
                    SparseArray<PackageData> dataBuf = sendPackages.get(packageID.getMac()).get(packageId.intValue());
                    BleLog.i("待发送的数据包：" + dataBuf);

                    // 待发送列表没有该数据包，忽略
                    if (dataBuf == null) {
                        continue;
                    }

                    BleLog.i("待发送的数据包大小：" + dataBuf.size());

                    for (int i = 0; i < dataBuf.size(); i++) {
                        PackageData packageData = dataBuf.get(dataBuf.keyAt(i));
                        BleLog.i("发送数据包：" + packageData.toString());
                        // Only partial resends honour the hasSend flags set by AckStatusTask;
                        // every other kind sends each fragment.
                        if (packageID.getPriority() == ICommand.CMD_REPORT_WITH_ACK) {
                            if (packageData.isHasSend()) {
                                continue;
                            }

                            // 发送分包中的每一包
                            DoorLockManager.getInstance().sendData(packageData.getDeviceMac(), packageData.convertToByte());
                        } else {
                            DoorLockManager.getInstance().sendData(packageData.getDeviceMac(), packageData.convertToByte());
                        }

                        // Sleeps appPackageTime (5 ms) between fragments to pace writes to the
                        // device.
                        Thread.sleep(appPackageTime);
                    }

                    //整包首次发送后，启动是否需要重发的处理
                    if(packageID.getPriority() == ICommand.MCU_OTA){
                        // 整包发送全部完毕，启动异步线程判断是否要重发整包
                        BleLog.i("--->启动整包数据重发");
                        // Only a first send starts the resend timer, so resends do not start
                        // further ResendTasks.
                        checkExecutor.execute(new ResendTask(packageID));
                    }

                } catch (Exception e) {
                    BleLog.i(e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 接收并处理数据包
     */
    public class ReceiveThread extends Thread {
        @Override
        public void run() {
            while (true) {
                try {
                    // Takes items in the order the listener queued them, so by now the buffer may
                    // already hold later fragments of the same packet.
                    PackageData packageDataCurrent = receivedDataQueue.take();
                    BleLog.i("---> packageDataCurrent:" + packageDataCurrent.toString());

                    /**
                     * 处理接收到的ACK包,根据ACK包弹回调
                     */
                    if (packageDataCurrent.getMsgFlag() == 1) {
                        // An ACK ends a send: the stored fragments and the callback are dropped,
                        // and onSuccess runs on this thread.
                        SparseArray<PackageSendCallback> cb = sendCallbacks.get(packageDataCurrent.getDeviceMac());
                        if (cb != null) {
                            int receivePackageId = packageDataCurrent.getPackageId();
                            // 删除已发送包
                            sendPackages.get(packageDataCurrent.getDeviceMac()).remove(receivePackageId);

                            // 获取回调
                            PackageSendCallback packageSendCallback = cb.get(receivePackageId);
                            // 回调API层
                            cb.remove(receivePackageId);

                            BleLog.i("--->回调查询"+" packageId:"+receivePackageId+" ,packageSendCallback:"+packageSendCallback);

                            // The callback is null when ResendTask has already reported onError,
                            // so a late ACK is only logged.
                            if(packageSendCallback!=null){
                                BleLog.i("--->成功接收到MCU的确认包");
                                packageSendCallback.onSuccess();
                            }else {
                                BleLog.i("--->超时接收到MCU的确认包");
                            }
                        }

                    // MCU请求重发丢失的分包
                    } else if (packageDataCurrent.getMsgFlag() == 2) {
                        // Resend requests are handled on the handler thread, where AckStatusTask
                        // marks which fragments to send again.
                        handler.post(new AckStatusTask(packageDataCurrent));

                    //处理接收到的包
                    } else if (packageDataCurrent.getMsgFlag() == 0) {
                        // The buffer may already have been removed by clean or onDestroy, or by an
                        // earlier completion; the fragment is then ignored.
                        SparseArray<SparseArray<PackageData>> receivdCache = receivedPackages.get(packageDataCurrent.getDeviceMac());
                        if (receivdCache == null) {
                            continue;
                        }

                        Integer packageId = packageDataCurrent.getPackageId();

                        //收到的分包
                        SparseArray<PackageData> packetData = receivdCache.get(packageId);
                        if (packetData == null) {
                            continue;
                        }

                        // The expected count comes from the first buffered fragment, and
                        // completeness is judged by the number of distinct fragment numbers.
                        PackageData packageData = packetData.get(packetData.keyAt(0));
                        int packageTotal = packageData.getPackageTotal();
                        String mac = packageData.getDeviceMac();

                        // 分包接收完整
                        if (packageTotal == packetData.size()) {
                            // Both loops read fragment numbers 0 to total-1 as keys.
                            int messageLength = 0;
                            for (int i = 0; i < packageTotal; i++) {
                                PackageData curData = packetData.get(i);
                                messageLength += curData.getData().length;
                            }

                            // 数据完整，合并消息，向上层抛出消息
                            byte[] messageData = new byte[messageLength];
                            for (int i = 0; i < packageTotal; i++) {
                                PackageData curData = packetData.get(i);
                                // Each fragment lands at number × 17; for 40 bytes, fragments of
                                // 17, 17 and 6 bytes go to offsets 0, 17 and 34.
                                System.arraycopy(curData.getData(), 0, messageData, curData.getPackageNo() * 17, curData.getData().length);
                            }

                            // The order is ACK, then record the ID, then drop the buffer, then
                            // deliver; recording the ID lets a pending CheckLostTask see that the
                            // packet is done.
                            sendAckPackage(packageData.getPackageId(), packageData.getDeviceMac());
                            recordProcessedPackage(mac, packageId);
                            //删除接收缓存
                            receivdCache.delete(packageId);
                            notifyPackageReceived(mac, messageData);

                            //如果接收到所有分包，判断重发列表是否有该包的重发任务，如存在取消重发任务
                            SparseArray<CheckLostTask> checkTasksArray = checkTasks.get(packageDataCurrent.getDeviceMac());
                            // Cancels any pending lost-fragment check, since nothing is missing
                            // now.
                            if (checkTasksArray != null && checkTasksArray.get(packageId) != null) {
                                handler.removeCallbacks(checkTasksArray.get(packageId));
                                checkTasksArray.delete(packageId);
                            }
                        } else {
                            //开启超时检查任务,超时丢失发送处理
                            SparseArray<CheckLostTask> checkTasksArray = checkTasks.get(packageDataCurrent.getDeviceMac());
                            // The task is created from the first incomplete fragment seen for this
                            // ID, and later fragments reuse it.
                            CheckLostTask checkLostTask;
                            if (checkTasksArray == null) {
                                checkTasksArray = new SparseArray<>();
                                checkLostTask = new CheckLostTask(packageDataCurrent);
                                checkTasksArray.put(packageId, checkLostTask);
                                checkTasks.put(packageDataCurrent.getDeviceMac(), checkTasksArray);
                            } else {
                                checkLostTask = checkTasksArray.get(packageId);
                                if (checkLostTask == null) {
                                    checkLostTask = new CheckLostTask(packageDataCurrent);
                                    checkTasksArray.put(packageId, checkLostTask);
                                }
                            }

                            // 取消之前的检查任务，重新延时检查
                            handler.removeCallbacks(checkLostTask);
                            // Removing and then re-posting makes the check run checkDelay (200 ms)
                            // after the latest fragment, rather than after the first.
                            handler.postDelayed(checkLostTask, checkDelay);
                        }
                    }
                } catch (Exception e) {
                    BleLog.i(e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        /**
         * The ACK is a single one-byte fragment with flag 1 that carries the received packet ID
         * and goes through the normal send queue.
         */
        private void sendAckPackage(int packageId, String mac) {
            PackageData packageData = new PackageData();
            packageData.setMsgFlag(1);
            packageData.setAckType(0);
            packageData.setPackageNo(0);
            packageData.setPackageId(packageId);
            packageData.setPackageTotal(1);
            packageData.setPackageRemain(0);
            packageData.setDeviceMac(mac);
            packageData.setData(new byte[]{0x0});

            SparseArray<PackageData> dataBuf = new SparseArray<>();
            dataBuf.put(0, packageData);
            SparseArray<SparseArray<PackageData>> packet = sendPackages.get(mac);
            if (packet == null) {
                packet = new SparseArray<>();
                sendPackages.put(mac,packet);
            }
            // The offset keeps the ACK from replacing an outgoing data packet that has the same ID
            // in sendPackages.
            int ackId = packageId + ackIdOffset;
            packet.put(ackId, dataBuf);

            try {
                PackageID packageID = new PackageID(ackId, ICommand.CMD_DEVICE_INFO_QUREY, mac);
                packageIdQueue.put(packageID);
            } catch (Exception e) {
                BleLog.e(e.getMessage());
                e.printStackTrace();
            }
        }

        /**
         * Keeps only the 20 most recent completed IDs per device; older IDs drop off the front.
         */
        private void recordProcessedPackage(String mac, Integer packageId) {
            BleLog.i("--->processed package,mac:"+mac+" packageId:"+packageId);
            ArrayDeque<Integer> idDeque = processedPackageIds.get(mac);
            if (idDeque == null) {
                idDeque = new ArrayDeque<>();
                processedPackageIds.put(mac,idDeque);
            }
            idDeque.addLast(packageId);

            if (idDeque.size() > 20) {
                try {
                    idDeque.removeFirst();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            BleLog.i("--->processed package size:"+idDeque.size());
        }
    }

    //待重发数据包类
    public class ResendTask implements Runnable {
        /**
         * The ID and device of the first send whose ACK is being waited for.
         */
        public PackageID packageID;
        public int maxRetries = 2;
        public int retryDelay = 2000;


        /**
         * Started by SendThread after a first send has gone out.
         */
        public ResendTask(PackageID packageID) {
            this.packageID = packageID;
        }

        /**
         * Three rounds, each 2000 ms apart: whole resends at about 2 s and 4 s, then onError(1002)
         * at about 6 s if no ACK has removed the callback.
         */
        @Override
        public void run() {
            try {
                int retries = 0;
                while (retries <= maxRetries) {
                    Thread.sleep(retryDelay);

                    // When the device has no callback map, the round does nothing but still
                    // counts.
                    SparseArray<PackageSendCallback> callback = sendCallbacks.get(packageID.getMac());
                    if (callback != null) {
                        PackageSendCallback packageSendCallback = callback.get(packageID.getPackageId());

                        // A missing callback means the ACK already arrived, so the task stops.
                        if (packageSendCallback == null) {
                            return;
                        }

                        //重发失败，抛出异常
                        if (retries >= maxRetries) {
                            // Removing the callback after the error makes a later ACK log a
                            // timeout and skips any queued whole resend.
                            packageSendCallback.onError(1002);
                            BleLog.i("--->重发整包2次，超时删除：PackageSendCallback:"+packageSendCallback);
                            callback.remove(packageID.getPackageId());
                        } else {
                            //发送重发指令
                            BleLog.i("--->重发整包：packageId:"+packageID.getPackageId()+ " 重发次数:"+retries);
                            // Resends use the original packet ID, so the fragments stored in
                            // sendPackages are sent again.
                            PackageID resendId = new PackageID(packageID.getPackageId(), ICommand.DATA_TRANS_WITH_ACK,packageID.getMac());
                            packageIdQueue.put(resendId);
                        }
                    }
                    retries++;
                }
            } catch (Exception e) {
                BleLog.e(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    //检查丢失的分包并请求重发
    public class CheckLostTask implements Runnable {
        /**
         * The first fragment seen for this packet; its ID, total and MAC drive the check.
         */
        public PackageData packageData;

        public CheckLostTask(PackageData packageData) {
            this.packageData = packageData;
        }

        /**
         * Stops early if the packet was already completed, its buffer is gone, or all fragments
         * have arrived.
         */
        @Override
        public void run() {
            int packageId = packageData.getPackageId();
            int packageTotal = packageData.getPackageTotal();
            packageData.getPackageNo();
            String mac = packageData.getDeviceMac();

            ArrayDeque<Integer> idDeque = processedPackageIds.get(mac);
            if (idDeque!=null && idDeque.contains(packageId)) {
                return;
            }

            SparseArray<SparseArray<PackageData>> receivdCache = receivedPackages.get(mac);
            if (receivdCache == null) {
                return;
            }

            SparseArray<PackageData> receivdData = receivdCache.get(packageId);
            if (receivdData == null) {
                return;
            }

            // 分包接收完整
            if (receivdData.size() == packageTotal) {
                return;
            }

            // 请求重发第一个丢失的包
            for (int i = 0; i < packageTotal; i++) {
                // Finds the lowest missing fragment number and requests only that one each run;
                // the next arriving fragment reschedules the check.
                if (receivdData.get(i) == null) {
                    LinkedList<PackageData> resentPackage = resentPackages.get(mac);
                    if (resentPackage == null) {
                        resentPackage = new LinkedList<>();
                        resentPackages.put(mac, resentPackage);
                    }


                    // If a request for this exact fragment is still in the recent history, no
                    // second request is made and the check ends.
                    for (PackageData packageData : resentPackage) {
                        if (packageData.getDeviceMac().equals(mac) && packageData.getPackageId() == packageId && packageData.getPackageNo() == i) {
                            BleLog.i("---> Re send same package faild: mac" + mac + " packageId:" + packageId + " packageNo:" + i);
                            return;
                        }
                    }
                    // 发送重发请求包
                    PackageData lostRequest = new PackageData();
                    // Flag 2 marks a resend request; the missing fragment number tells the peer
                    // where to resume.
                    lostRequest.setMsgFlag(2);
                    lostRequest.setAckType(0);
                    lostRequest.setPackageNo(i);
                    lostRequest.setPackageId(packageId);
                    lostRequest.setPackageTotal(packageTotal);
                    // The remainder counts from the missing fragment itself, so a request for
                    // fragment 2 of 5 carries 3.
                    lostRequest.setPackageRemain(packageTotal - i);
                    lostRequest.setDeviceMac(mac);
                    lostRequest.setData(new byte[]{0x0});

                    SparseArray<PackageData> dataBuf = new SparseArray<>();
                    dataBuf.put(i, lostRequest);
                    SparseArray<SparseArray<PackageData>> receivd = sendPackages.get(mac);
                    if (receivd == null) {
                        receivd = new SparseArray<>();
                        sendPackages.put(mac, receivd);
                    }
                    // Requests are stored under ID + 2000 so they do not collide with data or ACK
                    // entries.
                    int resendId = packageId + resendIdOffset;
                    receivd.put(resendId, dataBuf);

                    try {
                        // Tagged so SendThread sends it once with no skip checks and no resend
                        // timer.
                        PackageID packageID = new PackageID(resendId, ICommand.DATA_TRANS_NO_ACK, mac);
                        packageIdQueue.put(packageID);
                    } catch (Exception e) {
                        BleLog.e(e.getMessage());
                        e.printStackTrace();
                    }

                    resentPackage.addLast(lostRequest);
                    // The history keeps the last 10 requests per device, so a fragment can be
                    // requested again only after it has dropped out.
                    if (resentPackage.size() > 10) {
                        resentPackage.removeFirst();
                    }
                    break;
                }
            }
        }
    }

    //处理MCU的重发请求，从丢失的分包开始重发
    public class AckStatusTask implements Runnable {
        /**
         * The device's resend request; its fragment number is the first fragment it lost.
         */
        public PackageData packageData;

        public AckStatusTask(PackageData packageData) {
            this.packageData = packageData;
        }

        /**
         * Example: with five fragments and fragment 2 lost, fragments 0 and 1 are marked sent and
         * 2 to 4 unsent, so SendThread writes only 2, 3 and 4.
         */
        @Override
        public void run() {
            try {
                Integer packageId = packageData.getPackageId();
                int lostPackageNo = packageData.getPackageNo();
                String mac = packageData.getDeviceMac();

                // If the packet was already ACKed and removed, nothing is queued.
                SparseArray<SparseArray<PackageData>> packetData = sendPackages.get(mac);
                SparseArray<PackageData> packet = packetData.get(packageId);
                if (packet != null) {
                    // Reads fragment numbers 0 to size-1 as keys, the layout splitPackages
                    // produces.
                    for (int i = 0; i < packet.size(); i++) {
                        PackageData curData = packet.get(i);
                        if (curData != null) {
                            if (i < lostPackageNo) {
                                curData.setHasSend(true);
                            }else {
                                curData.setHasSend(false);
                            }
                        }
                    }
                    // This tag makes SendThread skip fragments marked as sent.
                    PackageID packageID = new PackageID(packageId, ICommand.CMD_REPORT_WITH_ACK, mac);
                    packageIdQueue.put(packageID);
                }
            } catch (Exception e) {
                BleLog.i(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    //根据协议分包，每包最多17字节
    private int splitPackages(String mac, byte[] data, int packageId) {
        //数据包超过最大长度，丢弃
        if(data.length>255){
            // Data longer than 255 bytes is dropped: nothing is queued, so no ResendTask starts
            // for it.
            return 0;
        }

        int packageTotal;

        // Ceiling division: 34 bytes gives 2 fragments, 40 bytes gives 3.
        if (data.length % 17 == 0) {
            packageTotal = data.length / 17;
        } else {
            packageTotal = data.length / 17 + 1;
        }

        SparseArray<PackageData> dataBuf = new SparseArray<>();

        for (int i = 0; i < packageTotal; i++) {
            PackageData packageData = new PackageData();
            packageData.setDeviceMac(mac);
            packageData.setMsgFlag(0);
            packageData.setAckType(0);
            packageData.setPackageNo(i);
            packageData.setPackageId(packageId);
            packageData.setPackageTotal(packageTotal);
            packageData.setPackageRemain(packageTotal - (i + 1));

            int payloadLength = 17;
            // Only the last fragment can be shorter; for 40 bytes it is 40 - 34 = 6 bytes.
            if ((i + 1) * 17 > data.length) {
                payloadLength = data.length - i * 17;
            }

            byte[] payload = new byte[payloadLength];
            System.arraycopy(data, i * 17, payload, 0, payload.length);
            packageData.setData(payload);

            dataBuf.put(i, packageData);
        }

        try {
            SparseArray<SparseArray<PackageData>> packet = sendPackages.get(mac);
            if (packet == null) {
                packet = new SparseArray<>();
                sendPackages.put(mac, packet);
            }
            // Stored before queueing, so SendThread can always find the fragments for the ID it
            // takes.
            packet.put(packageId, dataBuf);
            // The MCU_OTA tag marks a first send, which makes SendThread start a ResendTask; empty
            // data queues zero fragments but still starts the timer.
            PackageID packageID = new PackageID(packageId,ICommand.MCU_OTA,mac);
            packageIdQueue.put(packageID);
        } catch (Exception e) {
            BleLog.e(e.getMessage());
            e.printStackTrace();
            return 0;
        }

        // Returns the packet ID on success and 0 on rejection or failure.
        return packageId;
    }


    /**
     * onSuccess runs on the receive thread when the ACK arrives; onError runs on a check-pool
     * thread with 1002 after the whole-message resends are used up.
     */
    public static interface PackageSendCallback {

        public void onSuccess();

        public void onError(int i);
    }

}
