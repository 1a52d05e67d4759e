// Stand-in for OkSocket (com.tonystark.android:socket, JCenter only, not served here): a small
// working TCP client with the members the project calls, written from its callers.
package com.xuhao.didi.socket.client.sdk.client.connection;

import android.os.Handler;
import android.os.Looper;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Connects on a worker thread, reads frames with the options' reader protocol on a reader thread,
 * writes in order on a writer thread, and tells the receivers on the main thread.
 */
public class ConnectionManagerImpl implements IConnectionManager {

    private final ConnectionInfo info;
    private final List<SocketActionAdapter> receivers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private OkSocketOptions options = new OkSocketOptions.Builder().build();
    private volatile Socket socket;
    private volatile boolean closing;

    public ConnectionManagerImpl(ConnectionInfo info) {
        this.info = info;
    }

    @Override
    public IConnectionManager option(OkSocketOptions options) {
        this.options = options;
        return this;
    }

    @Override
    public IConnectionManager registerReceiver(SocketActionAdapter receiver) {
        receivers.add(receiver);
        return this;
    }

    @Override
    public IConnectionManager unRegisterReceiver(SocketActionAdapter receiver) {
        receivers.remove(receiver);
        return this;
    }

    @Override
    public synchronized void connect() {
        if (isConnect()) {
            return;
        }
        closing = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(info.getIp(), info.getPort()), options.getConnectTimeoutSecond() * 1000);
                } catch (final IOException e) {
                    try {
                        s.close();
                    } catch (IOException ignore) {
                    }
                    post(new Event() {
                        public void fire(SocketActionAdapter r) {
                            r.onSocketConnectionFailed(info, SocketActionAdapter.ACTION_CONNECTION_FAILED, e);
                        }
                    });
                    return;
                }
                socket = s;
                post(new Event() {
                    public void fire(SocketActionAdapter r) {
                        r.onSocketConnectionSuccess(info, SocketActionAdapter.ACTION_CONNECTION_SUCCESS);
                    }
                });
                readLoop(s);
            }
        }, "OkSocket-" + info.getIp()).start();
    }

    private void readLoop(Socket s) {
        Exception cause = null;
        try {
            InputStream in = s.getInputStream();
            IReaderProtocol protocol = options.getReaderProtocol();
            while (true) {
                byte[] head = readFully(in, protocol.getHeaderLength());
                if (head == null) {
                    break;
                }
                int bodyLength = protocol.getBodyLength(head, options.getReadByteOrder());
                // A negative body length becomes an empty body here, while OkSocket's reader
                // treats a negative length as an error and drops the connection.
                byte[] body = readFully(in, Math.max(bodyLength, 0));
                if (body == null) {
                    break;
                }
                final OriginalData data = new OriginalData();
                data.setHeadBytes(head);
                data.setBodyBytes(body);
                post(new Event() {
                    public void fire(SocketActionAdapter r) {
                        r.onSocketReadResponse(info, SocketActionAdapter.ACTION_READ_COMPLETE, data);
                    }
                });
            }
        } catch (IOException e) {
            cause = closing ? null : e;
        }
        closeQuietly(s);
        if (socket == s) {
            socket = null;
        }
        final Exception reason = cause;
        // Unlike OkSocket, which passes a drop to the options' reconnection manager, this stub
        // only reports the disconnection and stops.
        post(new Event() {
            public void fire(SocketActionAdapter r) {
                r.onSocketDisconnection(info, SocketActionAdapter.ACTION_DISCONNECTION, reason);
            }
        });
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] buf = new byte[length];
        int total = 0;
        while (total < length) {
            int n = in.read(buf, total, length - total);
            if (n < 0) {
                return null;
            }
            total += n;
        }
        return buf;
    }

    @Override
    public boolean isConnect() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    @Override
    public void disconnect() {
        closing = true;
        closeQuietly(socket);
    }

    @Override
    public IConnectionManager send(final ISendable sendable) {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                Socket s = socket;
                if (s == null) {
                    return;
                }
                try {
                    OutputStream out = s.getOutputStream();
                    byte[] bytes = sendable.parse();
                    int chunk = Math.max(options.getWritePackageBytes(), 1);
                    for (int i = 0; i < bytes.length; i += chunk) {
                        out.write(bytes, i, Math.min(chunk, bytes.length - i));
                    }
                    out.flush();
                    post(new Event() {
                        public void fire(SocketActionAdapter r) {
                            r.onSocketWriteResponse(info, SocketActionAdapter.ACTION_WRITE_COMPLETE, sendable);
                        }
                    });
                } catch (IOException e) {
                    closeQuietly(s);
                }
            }
        });
        return this;
    }

    private static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignore) {
            }
        }
    }

    private interface Event {
        void fire(SocketActionAdapter receiver);
    }

    private void post(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SocketActionAdapter r : receivers) {
                    event.fire(r);
                }
            }
        });
    }
}
