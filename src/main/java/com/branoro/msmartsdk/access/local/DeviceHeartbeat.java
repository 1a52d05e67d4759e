/*
 * Watches a device socket for silence, sends heartbeat datagrams after a quiet period and reports
 * the device as failed when retries go unanswered. Every timer is a message on one main-looper
 * Handler, while packets are written on a pool thread. Callers report traffic through
 * notifyDataReceive and notifyDataSend, which rearm the timers, and heartbeatPending marks the
 * retry phase. Example: a heartbeat at 0 s with no reply leads to retries at 3, 5 and 6 s and a
 * failure report at 9 s.
 */
package com.branoro.msmartsdk.access.local;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.common.utils.LogUtils;

public class DeviceHeartbeat {

    public static final int MSG_CHECK_CONNECTION = 0x1001;
    public static final int MSG_SEND_HEARTBEAT = 0x1002;
    public static final int MSG_HEARTBEAT_TIMEOUT_CHECK = 0x1003;
    public static final int MSG_HEARTBEAT_RESPONSE = 0x1004;

    public static final int IDLE_TIMEOUT_MS = 10000;
    /**
     * Serves as the wait from any send to the timeout check, the delay of the last retry, and the
     * wait after that retry before failure is reported.
     */
    public static final int RESPONSE_TIMEOUT_MS = 3000;
    public static final int ARG_RETRY = 1;

    public final DeviceSocket socket;
    public final String deviceSn;
    public final String deviceId;
    /**
     * Stays null when the socket was not connected at construction; the callback, triggerHeartbeat
     * and the notify methods then do nothing.
     */
    public volatile Handler handler;
    /**
     * True from the timeout check until data arrives, failure is reported or destroy runs; while
     * set, idle checks are skipped and retries are sent.
     */
    public volatile boolean heartbeatPending;

    public boolean heartbeatEnabled = true;
    public DeviceHeartbeatListener listener;

    public DeviceHeartbeat(DeviceSocket socket,String deviceSn,String deviceId) {
        this.socket = socket;
        this.deviceSn = deviceSn;
        this.deviceId = deviceId;
        // Monitoring starts only for a socket that is already connected here; connecting the
        // socket later does not start it for this object.
        if (socket != null && socket.isConnected()) {
            Handler.Callback callback = new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // A timer that fires after the socket drops schedules nothing further, which
                    // ends the cycle.
                    if (!socket.isConnected()) {
                        return true;
                    }
                    if (handler == null) {
                        return true;
                    }
                    switch (msg.what) {
                        case MSG_CHECK_CONNECTION:
                            if (!heartbeatPending) {
                                triggerHeartbeat();
                            }
                            break;
                        case MSG_SEND_HEARTBEAT:
                            if (heartbeatPending) {
                                // Each retry passes through notifyDataSend, which also queues a
                                // timeout check that the pending flag turns into a no-op.
                                triggerHeartbeat();
                                if (msg.arg1 == ARG_RETRY) {
                                    //如果是重试的心跳,那么发送心跳后等待RESPONSE_TIMEOUT_MS毫秒如果还没顺序接收到心跳那么认为设备已经离线(无回复的心跳延迟消息,将被取消)
                                    handler.sendEmptyMessageDelayed(MSG_HEARTBEAT_RESPONSE, RESPONSE_TIMEOUT_MS);
                                }
                            }
                            break;
                        case MSG_HEARTBEAT_TIMEOUT_CHECK:
                            //如果接收到延迟心跳消息,尝试重新发送心跳
                            if (!heartbeatPending) {
                                heartbeatPending = true;
                                handler.sendEmptyMessage(MSG_SEND_HEARTBEAT);
                                //2秒以后再次发送重试的心跳
                                handler.sendEmptyMessageDelayed(MSG_SEND_HEARTBEAT, 2000);
                                //3秒后发送最后一次重试的心跳,之后仍无回复则尝试失败
                                Message hBeatMsg = handler.obtainMessage(MSG_SEND_HEARTBEAT, ARG_RETRY, 0);
                                handler.sendMessageDelayed(hBeatMsg, RESPONSE_TIMEOUT_MS);
                            }
                            break;
                        case MSG_HEARTBEAT_RESPONSE:
                            //如果是延迟接收的重发心跳也无回复,那么尝试失败
                            if (listener != null) {
                                // The retry phase ends here only when a listener is set; the idle
                                // check queued by the 6 s retry then starts a fresh heartbeat at
                                // 16 s.
                                listener.onHeartbeatFailed(deviceSn);
                                heartbeatPending = false;
                            }
                            break;
                    }
                    return true;
                }
            };
            handler = new Handler(Looper.getMainLooper(), callback);
            //启动首次检测连接任务
            handler.removeMessages(MSG_CHECK_CONNECTION);
            handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECTION, IDLE_TIMEOUT_MS);
        } else {
            LogUtils.e("Socket not connected!");
        }

    }

    /**
     * 发送心跳
     */
    private void triggerHeartbeat() {
        if (handler != null) {
            byte[] heartBeatData = buildHeartbeatPacket();

            // Handed to a pool thread because this runs on the main thread, where Android rejects
            // network I/O.
            sendDataAsync(heartBeatData);

            notifyDataSend(null);
        }

    }

    /**
     * 在线程池中异步发送数据
     */
    private void sendDataAsync(final byte[] data) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if(socket.isConnected()){
                    socket.sendData(data);
                }
            }
        });
    }

    /**
     * 构造心跳数据
     */
    private byte[] buildHeartbeatPacket() {
        //构建wifi数据报,数据类型123为心跳
        WifiDatagram datagram = WifiDatagram.buildDatagram(new byte[0],
                (short) 123,
                0,
                deviceId, true, false);

        // A null datagram surfaces as IllegalArgumentException out of triggerHeartbeat.
        if (datagram == null) {
            throw new IllegalArgumentException();
        }

        return datagram.toBytes();
    }


    /**
     * 停止心跳检测并清除监听
     */
    public void destroy() {
        heartbeatPending = false;
        listener = null;
        if (handler != null) {
            handler.removeMessages(MSG_HEARTBEAT_RESPONSE);
            handler.removeMessages(MSG_HEARTBEAT_TIMEOUT_CHECK);
            handler.removeMessages(MSG_SEND_HEARTBEAT);
            handler.removeMessages(MSG_CHECK_CONNECTION);
        }
    }

    /**
     * 在接收到数据后会重新定时检测心跳
     */
    public void notifyDataReceive(byte[] data) {
        // Any incoming data counts as a reply: it ends the retry phase, cancels queued retries and
        // the failure message, and queues an idle check 10 s out.
        if (handler != null && heartbeatEnabled) {
            heartbeatPending = false;
            handler.removeMessages(MSG_HEARTBEAT_RESPONSE);
            handler.removeMessages(MSG_HEARTBEAT_TIMEOUT_CHECK);
            handler.removeMessages(MSG_SEND_HEARTBEAT);
            handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECTION, IDLE_TIMEOUT_MS);
        }
    }

    /**
     * 在发送数据后会重新定时检测心跳
     */
    public void notifyDataSend(byte[] data) {
        if (handler != null && heartbeatEnabled) {
            // Runs for every send, not only heartbeats, so any data that gets no reply within 3 s
            // also starts the retry sequence.
            handler.sendEmptyMessageDelayed(MSG_HEARTBEAT_TIMEOUT_CHECK, RESPONSE_TIMEOUT_MS);
            handler.removeMessages(MSG_CHECK_CONNECTION);
            handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECTION, IDLE_TIMEOUT_MS);
        }
    }


    public void setHeartBeatEnable(boolean enable) {
        heartbeatEnabled = enable;
        // Re-enabling schedules nothing until the next send or receive notification.
        if (!heartbeatEnabled) {
            handler.removeMessages(MSG_HEARTBEAT_RESPONSE);
            handler.removeMessages(MSG_HEARTBEAT_TIMEOUT_CHECK);
            handler.removeMessages(MSG_CHECK_CONNECTION);
            handler.removeMessages(MSG_SEND_HEARTBEAT);
        }
    }


    public void setHeartbeatListener(DeviceHeartbeatListener listener) {
        this.listener = listener;
    }


    public interface DeviceHeartbeatListener {
        void onHeartbeatFailed(String deviceSn);
    }

}
