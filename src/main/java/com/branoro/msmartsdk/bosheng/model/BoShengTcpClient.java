/*
 * Sends one byte payload to a TCP peer and returns the peer's reply as a string. Sending opens a
 * connection first when none is live, then writes once the connect succeeds. Incoming frames are
 * cut using a four-byte little-endian length header. One shared adapter receives all socket
 * events: connect events go to the callback of the latest connect call, and replies go to the
 * request callback stored by the latest send. After each reply the connection is closed.
 */
package com.branoro.msmartsdk.bosheng.model;

import com.branoro.msmartsdk.bosheng.bean.MessageBean;
import com.branoro.msmartsdk.bosheng.callback.BoShengConnectCallback;
import com.branoro.msmartsdk.bosheng.callback.BoshengRequestCallback;
import com.branoro.msmartsdk.bosheng.utils.BoshengErrorCode;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;
import com.xuhao.didi.socket.client.sdk.client.connection.NoneReconnect;

import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class BoShengTcpClient {

    /**
     * Passed to OkSocket as the connect timeout, in seconds.
     */
    public static final int CONNECT_TIMEOUT_SECONDS = 20;
    public static final String TAG = BoShengTcpClient.class.getSimpleName();
    public BoShengConnectCallback connectCallback;
    /**
     * Overwritten by every send, so a reply is reported to the latest caller under the latest
     * requestId.
     */
    public BoshengRequestCallback requestCallback;
    public IConnectionManager connectionManager;
    public int requestId;
    public OkSocketOptions socketOptions;
    public ConnectionInfo connectionInfo;

    public void connect(String ip, int port, BoShengConnectCallback callback) {
        try {
            connectCallback = callback;
            connectionInfo = new ConnectionInfo(ip, port);
            OkSocketOptions.Builder builder;
            // No automatic reconnection, a 20-second connect timeout and a 2048-byte write package
            // size.
            socketOptions = new OkSocketOptions.Builder()
                    .setReconnectionManager(new NoneReconnect())
                    .setConnectionHolden(false)
                    .setConnectTimeoutSecond(CONNECT_TIMEOUT_SECONDS)
                    .setWritePackageBytes(2048)
                    .build();
            // A second builder starts from those options so the reader protocol can be added.
            builder = new OkSocketOptions.Builder(socketOptions);
            // Each frame has a 4-byte header giving the body length, low byte first; header bytes
            // 0x10 0x00 0x00 0x00 give a 16-byte body.
            builder.setReaderProtocol(new IReaderProtocol() {
                @Override
                public int getHeaderLength() {
                    return 4;
                }

                @Override
                public int getBodyLength(byte[] header, ByteOrder byteOrder) {
                    // The byteOrder argument is not consulted; the length is always read
                    // little-endian.
                    return bytesToInt(header, 0);
                }
            });
            // The receiver is registered before connect() so the connection success or failure
            // event reaches the adapter.
            connectionManager = OkSocket.open(connectionInfo).option(builder.build());
            connectionManager.registerReceiver(socketActionAdapter);
            connectionManager.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disConnected() {
        // Calling this before any connection, or after one has closed, does nothing.
        if (connectionManager != null && connectionManager.isConnect()) {
            connectionManager.disconnect();
        }
    }

    /**
     * byte[] 转换成int值
     * byte 为小端，int 为大端
     * 例：byte[] 1 2 3 4 转换成 int 0x04 0x03 0x02 0x01
     *
     * @param bytes  待转换的byte
     * @param offset 偏移量
     */
    public int bytesToInt(byte[] bytes, int offset) {
        // Reads four bytes starting at offset; an array shorter than offset plus 4 throws
        // ArrayIndexOutOfBoundsException.
        return (bytes[offset] & 0xff) | ((bytes[1 + offset] & 0xff) << 8) | ((bytes[2 + offset] & 0xff) << 16) | ((bytes[3 + offset] & 0xff) << 24);
    }

    public void send(final int requestId, String ip, int port, final byte[] data, final BoshengRequestCallback callback) {
        // Stored before connecting so the adapter's read handler can report the reply.
        this.requestId = requestId;
        this.requestCallback = callback;

        // The ip and port are used only here; an existing connection is reused regardless of its
        // address.
        if (connectionManager == null || !connectionManager.isConnect()) {
            LogUtils.d(TAG + " setPlayStatus connect");
            connect(ip, port, new BoShengConnectCallback() {
                @Override
                public void onConnected(String connectFailedInfo) {
                    // Runs from the adapter after connect() has assigned the new
                    // connectionManager.
                    MessageBean bean = new MessageBean(data);
                    connectionManager.send(bean);
                }

                @Override
                public void onDisConnected(String connectFailedInfo) {
                    callback.onDisConnected(connectFailedInfo);
                }

                @Override
                public void onConnectionFailed(String connectFailedInfo) {
                    // Reads the field, not the parameter, so a later send's id is reported if one
                    // has replaced it.
                    callback.onFailure(BoShengTcpClient.this.requestId, connectFailedInfo);
                }
            });
        } else {
            // Decodes the payload with the platform default charset for logging only.
            String dd = new String(data, 0, data.length);
            LogUtils.d(TAG + " setPlayStatus send message = " + dd);
            MessageBean bean = new MessageBean(data);
            connectionManager.send(bean);
        }
    }

    public SocketActionAdapter socketActionAdapter = new SocketActionAdapter() {
        @Override
        public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
            super.onSocketConnectionSuccess(info, action);
            LogUtils.d(TAG, "onSocketConnectionSuccess() action = " + action);
            // This goes to the callback from the most recent connect call.
            connectCallback.onConnected(action);
        }

        @Override
        public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
            super.onSocketConnectionFailed(info, action, e);
            LogUtils.d(TAG, "onSocketConnectionFailed() action = " + action);
            // Builds a JSON failure message with errorCode and errorMsg, where errorMsg is the
            // action string.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("errorCode", BoshengErrorCode.TYPE_CONNECT_FAILED_ERROR.getErrorCode());
                jsonObject.put("errorMsg", action);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            connectCallback.onConnectionFailed(jsonObject.toString());
        }

        @Override
        public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
            super.onSocketDisconnection(info, action, e);
            LogUtils.d(TAG, "onSocketDisconnection() action = " + action);
            connectCallback.onDisConnected(action);
        }

        @Override
        public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
            super.onSocketReadResponse(info, action, data);
            LogUtils.d(TAG, "onSocketReadResponse() action = " + action + ", data = " + data.getBodyBytes());
            try {
                // Decodes the body with the default charset, re-encodes it as UTF-8 and decodes
                // again; on a UTF-8 default this leaves the text unchanged.
                String realString = new String(data.getBodyBytes());
                String s = new String(realString.getBytes("utf-8"));
                requestCallback.onSuccess(requestId, s);
            } catch (UnsupportedEncodingException e) {
                requestCallback.onFailure(requestId, e.getMessage());
            }
            // Closing after every reply means a later send normally takes the connect branch
            // again. The resulting disconnection event also reaches the onDisConnected of the
            // callback from the last connect.
            disConnected();
        }


        @Override
        public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
            super.onSocketWriteResponse(info, action, data);
            LogUtils.d(TAG, "onSocketWriteResponse() action = " + action + ", data = " + data.parse());
        }

        @Override
        public void onPulseSend(ConnectionInfo info, IPulseSendable data) {
            super.onPulseSend(info, data);
            LogUtils.d(TAG, "onPulseSend() data = " + data.parse());
        }
    };

}
