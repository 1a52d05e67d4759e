/*
 * Sends a TransportRequest over a DeviceChannel on AsyncTask's thread pool and returns a
 * TransportSession holding the task and the caller's callback. Each call wraps the request in a
 * TransportTask. Its transport method builds and sends a WifiDatagram and, when a reply is
 * expected, registers itself on the channel. It then blocks on a CountDownLatch until a matching
 * reply, a disconnect or the timeout. Timeouts and other exceptions become TransportResponse
 * objects with numeric codes instead of propagating. The generic overload passes result, progress
 * and cancellation to the session on the main thread; the Void overload overrides only
 * doInBackground.
 */
package com.branoro.msmartsdk.access.common.transport;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TransportHelper {

    /**
     * 发送数据
     */
    public TransportSession<Void> transportData(final DeviceChannel deviceChannel, final TransportRequest request, TransportCallback<Void> callback) {

        // No resolver is given, so buildResponse never converts a reply here, and the response
        // carries only a code, a message and the datagram.
        final TransportTask<Void> transportTask = new TransportTask<>(deviceChannel, request, null);
        final TransportSession<Void> session = new TransportSession<>();

        AsyncTask<Void, Bundle, TransportResponse<Void>> asyncTask = new AsyncTask<Void, Bundle, TransportResponse<Void>>() {

            @Override
            protected TransportResponse<Void> doInBackground(Void... params) {

                TransportResponse<Void> result;

                try {
                    result = transportTask.transport();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                    // In this overload a non-timeout failure gets code 4611; the generic overload
                    // uses 4608 for the same case.
                    result = new TransportResponse<>(4610, "Timeout", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = new TransportResponse<>(4611, "Transport failed", null);
                }
                return result;
            }
        };

        // The session gets the task and the callback before execute, so both are in place before
        // the background work can finish.
        session.setAsyncTask(asyncTask);
        session.setCallback(callback);

        // THREAD_POOL_EXECUTOR lets several transports wait on their latches at once instead of
        // queuing behind each other on AsyncTask's serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return session;
    }

    /**
     * 发送数据
     */
    public <T> TransportSession<T> transportData(final DeviceChannel deviceChannel, final TransportRequest request, final TransportResultResolver<T> resultResolver, TransportCallback<T> callback) {

        final TransportTask<T> transportTask = new TransportTask<>(deviceChannel, request, resultResolver);
        final TransportSession<T> session = new TransportSession<>();

        AsyncTask<Void, Bundle, TransportResponse<T>> asyncTask = new AsyncTask<Void, Bundle, TransportResponse<T>>() {

            @Override
            protected TransportResponse<T> doInBackground(Void... params) {
                TransportResponse<T> result = null;
                try {
                    result = transportTask.transport();
                } catch (TimeoutException e) {
                    result = new TransportResponse<>(4610, "Timeout", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = new TransportResponse<>(4608, "Transport failed", null);
                }
                // A cancelled task discards its result. Android then calls onCancelled instead of
                // onPostExecute, and onCancelled tells the session.
                if (isCancelled()) {
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(TransportResponse<T> tResult) {
                // Runs on the main thread after doInBackground; deliverResult drops a null result.
                deliverResult(tResult);
            }

            @Override
            protected final void onProgressUpdate(Bundle... values) {
                deliverProgress(values);
            }

            /**
             * 发送结果
             */
            protected void deliverResult(TransportResponse<T> result) {
                if (result != null) {
                    session.notifyResult(result);
                }
            }

            // Only the first Bundle of a progress batch is forwarded to the session.
            protected final void deliverProgress(Bundle... progress) {
                if (progress != null && progress.length > 0) {
                    session.notifyProgress(progress[0]);
                }

            }

            @Override
            protected void onCancelled() {
                session.notifyCancelled();
            }
        };

        session.setAsyncTask(asyncTask);
        session.setCallback(callback);

        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return session;
    }


    /**
     * 发送数据任务
     *
     * @param <T>
     */
    public class TransportTask<T> implements Callable<TransportResponse<T>>, DeviceChannel.LanDeviceChannelListener, DeviceChannel.LanDeviceChannelDataReceiver {

        public final TransportRequest request;
        public final TransportResultResolver<T> resolver;
        /**
         * Copied from the request at construction, so changing the request's flag afterwards does
         * not affect this task.
         */
        public final boolean needResponse;

        /**
         * waiting gates onReceiveData and onDisconnected, so data arriving while it is false is
         * ignored.
         */
        public volatile boolean waiting;
        public volatile int messageId;
        public CountDownLatch latch;
        /**
         * Set by onReceiveData before the latch is released, so transport reads it only after
         * await returns true.
         */
        public WifiDatagram response;
        /**
         * onDisconnected sets this to null, and transport checks it after the wait to report a
         * disconnect.
         */
        public DeviceChannel channel;

        public TransportTask(DeviceChannel channel, final TransportRequest request, final TransportResultResolver<T> resolver) {
            this.channel = channel;
            this.request = request;
            this.resolver = resolver;
            this.needResponse = request.isNeedResponse();
            this.messageId = request.getMessageID();
        }

        public TransportResponse<T> transport() throws Exception {
            // A null or disconnected channel returns code 4612 before any datagram is built.
            if (channel == null || !channel.isConnected()) {
                return buildResponse(4612, "Device not connected!", null);
            }

            WifiDatagram tx = WifiDatagram.buildDatagram(request.getBodyData(), request.getMessageType(), request.getMessageID(),
                    request.getDeviceID(), request.isNeedSign(), request.isNeedEncrypt());

            if (tx == null) {
                return buildResponse(4608, "Transport failed", null);
            }
            // The datagram was built with the request's message ID, so this stores the same value.
            // It is written back to the request and is the ID that replies must carry.
            messageId = tx.getMsgID();

            //设置请求ID
            request.setMessageID(messageId);

            //发送数据
            int result = channel.send(tx);

            if (result > 0) {
                if (needResponse) {
                    try {
                        // The latch and listeners are set up after send returns, and waiting is
                        // set last, so onReceiveData ignores data until registration is complete.
                        latch = new CountDownLatch(1);
                        channel.registerDeviceChannelListener(this);
                        channel.registerDeviceChannelDataReceiver(this);

                        waiting = true;

                        // The timeout is in milliseconds; the default of 10000 blocks for up to
                        // ten seconds. true means onReceiveData or onDisconnected counted down.
                        // false throws TimeoutException, which the AsyncTask turns into code 4610.
                        if (latch.await(request.getTimeout(), TimeUnit.MILLISECONDS)) {

                            // A null channel here means onDisconnected released the latch, not a
                            // reply.
                            if (channel == null) {
                                return buildResponse(TransportResponse.ERROR_CODE_DISCONNECT, "Device disconnected", null);

                            }
                            return buildResponse(TransportResponse.SUCCESS, "Success", response);
                        } else {
                            throw new TimeoutException("RequestTimeout");
                        }
                    } finally {
                        // 断开时通道已置空且监听已移除
                        if (channel != null) {
                            channel.removeDeviceChannelListener(this);
                            channel.removeDeviceChannelDataReceiver(this);
                        }
                        waiting = false;
                    }
                } else {
                    //若无响应的包，创建默认response
                    response = WifiDatagram.buildDatagram(null, request.getMessageType(), messageId, request.mDeviceID, false, false);
                    // The placeholder datagram has no body, no signature and no encryption, and
                    // keeps the same type and ID. It goes to buildResponse, so a resolver, if
                    // present, is asked to parse it too.
                    return buildResponse(TransportResponse.SUCCESS, "Transport success!", response);
                }

            }
            return buildResponse(4611, "Message id is valid!", null);
        }

        @Override
        public TransportResponse<T> call() throws Exception {
            return transport();
        }


        /**
         * 构建响应
         */
        private TransportResponse<T> buildResponse(final int code, final String msg, final WifiDatagram datagram) {
            // With both a datagram and a resolver, the code is kept but the message comes from
            // resolver.getErrorMsg(). A resolver exception or a null result turns the response
            // into code 4611 with the exception's message. Otherwise code and msg are used as
            // given; the disconnect and failure paths pass no datagram, so they skip the resolver.
            TransportResponse<T> response;
            if (datagram != null && resolver != null) {
                try {
                    T result = resolver.resolverRespData(datagram);
                    response = new TransportResponse<>(code, resolver.getErrorMsg(), datagram);

                    if (result != null) {
                        response.setResult(result);
                    } else {
                        throw new IllegalArgumentException("Resolver failed!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    response = new TransportResponse<>(4611, e.getMessage(), datagram);
                }
            } else {
                response = new TransportResponse<>(code, msg, datagram);
            }
            return response;
        }

        @Override
        public void onReceiveData(DeviceChannel channel, WifiDatagram message) {
            if (waiting && latch != null && message != null) {

                // Only datagrams of the expected response type count. Type -32632 (0x8088
                // unsigned) is accepted whatever its message ID. Any other type must carry this
                // task's messageId; a mismatch is logged and the wait continues.
                if (message.getMsgType() == request.getResponseMessageType()) {
                    int msgId = message.getMsgID();
                    if (message.getMsgType() == -32632) {
                        response = message;
                        latch.countDown();
                    } else {


                        if (msgId == messageId) {

                            response = message;
                            latch.countDown();
                        } else {
                            LogUtils.e("MsgID error,getMsgID:" + msgId + " mMessageID:" + messageId);
                        }
                    }
                }
            }
        }

        @Override
        public void onConnected(DeviceChannel deviceChannel) {

        }

        @Override
        public void onConnectFailed(DeviceChannel deviceChannel, int i) {

        }

        @Override
        public void onDisconnected(DeviceChannel deviceChannel) {

            // Releases the waiting thread, unregisters the task and sets channel to null.
            // transport then reports ERROR_CODE_DISCONNECT, and its finally block skips the
            // removal already done here. Nothing happens when no reply is awaited.
            if (waiting && latch != null) {
                latch.countDown();
                channel.removeDeviceChannelDataReceiver(this);
                channel.removeDeviceChannelListener(this);
                waiting = false;
                channel = null;
            }
        }
    }
}
