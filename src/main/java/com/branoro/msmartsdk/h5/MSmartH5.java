package com.branoro.msmartsdk.h5;

/**
 * State the H5/weex pages share with the SDK: whether a page runs inside the SDK's own host, and
 * the local port the push channel listens on (told by event 4106), which gateways are given to
 * report back to.
 */
public class MSmartH5 {

    private static final MSmartH5 INSTANCE = new MSmartH5();

    public static MSmartH5 getInstance() {
        return INSTANCE;
    }

    private volatile boolean isInSdk;
    private volatile int port;

    public boolean isInSdk() {
        return isInSdk;
    }

    public void setIsInSdk(boolean isInSdk) {
        this.isInSdk = isInSdk;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
