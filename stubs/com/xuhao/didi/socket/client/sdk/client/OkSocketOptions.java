// Stand-in for OkSocket (com.tonystark.android:socket, JCenter only, not served here): a small
// working TCP client with the members the project calls, written from its callers.
package com.xuhao.didi.socket.client.sdk.client;

import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.client.connection.AbsReconnectionManager;
import com.xuhao.didi.socket.client.sdk.client.connection.NoneReconnect;

import java.nio.ByteOrder;

/**
 * Connection options: reconnection, whether the connection is kept, connect time-out, write chunk
 * size and the frame reader.
 */
public class OkSocketOptions {

    /**
     * Defaults to NoneReconnect here, while OkSocket's default options use
     * DefaultReconnectManager. This stub's connection manager never reads this value, so a dropped
     * connection is never reopened.
     */
    private AbsReconnectionManager reconnectionManager = new NoneReconnect();
    private boolean connectionHolden = true;
    private int connectTimeoutSecond = 3;
    private int writePackageBytes = 100;
    /**
     * Null by default here, while OkSocket's default options supply DefaultNormalReaderProtocol.
     */
    private IReaderProtocol readerProtocol;
    private ByteOrder readByteOrder = ByteOrder.BIG_ENDIAN;

    public AbsReconnectionManager getReconnectionManager() {
        return reconnectionManager;
    }

    public boolean isConnectionHolden() {
        return connectionHolden;
    }

    public int getConnectTimeoutSecond() {
        return connectTimeoutSecond;
    }

    public int getWritePackageBytes() {
        return writePackageBytes;
    }

    public IReaderProtocol getReaderProtocol() {
        return readerProtocol;
    }

    public ByteOrder getReadByteOrder() {
        return readByteOrder;
    }

    public static class Builder {
        private final OkSocketOptions options = new OkSocketOptions();

        public Builder() {
        }

        public Builder(OkSocketOptions from) {
            options.reconnectionManager = from.reconnectionManager;
            options.connectionHolden = from.connectionHolden;
            options.connectTimeoutSecond = from.connectTimeoutSecond;
            options.writePackageBytes = from.writePackageBytes;
            options.readerProtocol = from.readerProtocol;
            options.readByteOrder = from.readByteOrder;
        }

        public Builder setReconnectionManager(AbsReconnectionManager manager) {
            options.reconnectionManager = manager;
            return this;
        }

        public Builder setConnectionHolden(boolean holden) {
            options.connectionHolden = holden;
            return this;
        }

        public Builder setConnectTimeoutSecond(int seconds) {
            options.connectTimeoutSecond = seconds;
            return this;
        }

        public Builder setWritePackageBytes(int bytes) {
            options.writePackageBytes = bytes;
            return this;
        }

        public Builder setReaderProtocol(IReaderProtocol protocol) {
            options.readerProtocol = protocol;
            return this;
        }

        public OkSocketOptions build() {
            return new Builder(options).options;
        }
    }
}
