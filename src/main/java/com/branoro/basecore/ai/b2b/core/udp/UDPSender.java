/*
 * Lazily created singleton that holds send settings and at most one UDPThread. start stops any
 * running thread, copies the current settings into a new one and launches it, so setter calls made
 * afterwards only affect the next start.
 */
package com.branoro.basecore.ai.b2b.core.udp;

/**
 * UDP 收发入口: 设置参数后 start 启动一个 UDPThread,stop 结束它。
 * start 要在有 Looper 的线程(如主线程)上调用,回调在该线程执行。
 */
public class UDPSender {

    private static UDPSender sInstance;

    private byte[] instructions;
    /**
     * Defaults are a 10 000 ms receive timeout, target port 9988, local port 8899 and the limited
     * broadcast address.
     */
    private long receiveTimeOut = 10 * 1000;
    private int targetPort = 9988;
    private int localReceivePort = 8899;
    private String targetIp = "255.255.255.255";
    private UDPThread udpThread;

    public static UDPSender getInstance() {
        if (sInstance == null) {
            synchronized (UDPSender.class) {
                if (sInstance == null) {
                    sInstance = new UDPSender();
                }
            }
        }
        return sInstance;
    }

    /**
     * Each setter returns this, so settings can be chained before start.
     */
    public UDPSender setInstructions(byte[] instructions) {
        this.instructions = instructions;
        return this;
    }

    public UDPSender setReceiveTimeOut(long receiveTimeOut) {
        this.receiveTimeOut = receiveTimeOut;
        return this;
    }

    public UDPSender setTargetPort(int targetPort) {
        this.targetPort = targetPort;
        return this;
    }

    public UDPSender setLocalReceivePort(int localReceivePort) {
        this.localReceivePort = localReceivePort;
        return this;
    }

    public UDPSender setTargetIp(String targetIp) {
        this.targetIp = targetIp;
        return this;
    }

    /**
     * 停掉正在运行的线程后按当前参数启动新的收发线程
     */
    public synchronized UDPSender start(UDPResultCallback callback) {
        // Stopping first keeps the single udpThread field pointing at the only live thread.
        stop();
        UDPThread thread = new UDPThread();
        thread.setInstructions(instructions);
        thread.setReceiveTimeOut(receiveTimeOut);
        thread.setTargetPort(targetPort);
        thread.setReceivePort(localReceivePort);
        thread.setTargetIp(targetIp);
        thread.getCallback(callback);
        udpThread = thread;
        thread.start();
        return this;
    }

    public synchronized void stop() {
        if (udpThread != null) {
            udpThread.stopThread();
            udpThread = null;
        }
    }

    public boolean isRunning() {
        // True only while a thread has been started, has not been stopped here, and reports itself
        // as running.
        return udpThread != null && udpThread.isRunning();
    }
}
