/*
 * Stand-in for the BluetoothKit BLE library (com.inuker.bluetooth.library), which this project
 * vendors under com.branoro.healthscale.library.inuker and which no registry here serves.
 * Written from the health-device code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.healthscale.library.inuker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.branoro.healthscale.library.inuker.connect.listener.BleConnectStatusListener;
import com.branoro.healthscale.library.inuker.connect.options.BleConnectOptions;
import com.branoro.healthscale.library.inuker.connect.response.BleConnectResponse;
import com.branoro.healthscale.library.inuker.connect.response.BleNotifyResponse;
import com.branoro.healthscale.library.inuker.connect.response.BleUnnotifyResponse;
import com.branoro.healthscale.library.inuker.connect.response.BleWriteResponse;
import com.branoro.healthscale.library.inuker.model.BleGattProfile;
import com.branoro.healthscale.library.inuker.model.BleGattService;
import com.branoro.healthscale.library.inuker.search.SearchRequest;
import com.branoro.healthscale.library.inuker.search.SearchResult;
import com.branoro.healthscale.library.inuker.search.response.SearchResponse;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * BLE client of the health devices: one search at a time, one GATT link per MAC, and on each
 * link one request (notify, unnotify, write) at a time in the order given. Every response and
 * event comes on the main thread.
 */
public class BluetoothClient {

    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;

    /** clearRequest type that drops every waiting request. */
    public static final int REQUEST_ALL = 0;

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long REQUEST_TIMEOUT = 5000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private final Map<String, Set<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private Search search;

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    // ---------------------------------------------------------------- search

    public void search(SearchRequest request, final SearchResponse response) {
        stopSearch();
        final BluetoothAdapter adapter = adapter();
        final Search current = new Search(adapter, response);
        boolean started = adapter != null && adapter.isEnabled() && adapter.startLeScan(current);
        if (!started) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    response.onSearchStopped();
                }
            });
            return;
        }
        search = current;
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.onSearchStarted();
            }
        });
        handler.postDelayed(current.timeout, request.getDuration());
    }

    public void stopSearch() {
        Search current = search;
        if (current != null)
            current.finish(true);
    }

    private class Search implements BluetoothAdapter.LeScanCallback {
        final BluetoothAdapter adapter;
        final SearchResponse response;
        boolean done;
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                finish(false);
            }
        };

        Search(BluetoothAdapter adapter, SearchResponse response) {
            this.adapter = adapter;
            this.response = response;
        }

        void finish(final boolean canceled) {
            synchronized (this) {
                if (done)
                    return;
                done = true;
            }
            if (search == this)
                search = null;
            handler.removeCallbacks(timeout);
            adapter.stopLeScan(this);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (canceled) {
                        response.onSearchCanceled();
                    } else {
                        response.onSearchStopped();
                    }
                }
            });
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            final SearchResult result = new SearchResult(device, rssi, scanRecord);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (Search.this) {
                        if (done)
                            return;
                    }
                    response.onDeviceFounded(result);
                }
            });
        }
    }

    // ---------------------------------------------------------------- connection

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        synchronized (statusListeners) {
            Set<BleConnectStatusListener> set = statusListeners.get(mac);
            if (set == null) {
                set = new HashSet<>();
                statusListeners.put(mac, set);
            }
            set.add(listener);
        }
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        synchronized (statusListeners) {
            Set<BleConnectStatusListener> set = statusListeners.get(mac);
            if (set != null)
                set.remove(listener);
        }
    }

    private void notifyStatus(String mac, int status) {
        List<BleConnectStatusListener> list;
        synchronized (statusListeners) {
            Set<BleConnectStatusListener> set = statusListeners.get(mac);
            list = set == null ? new ArrayList<BleConnectStatusListener>() : new ArrayList<>(set);
        }
        for (BleConnectStatusListener listener : list) {
            listener.onConnectStatusChanged(mac, status);
        }
    }

    /**
     * Connects and discovers the services, trying 1 + retry times, each within the timeout.
     */
    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            postConnectResult(response, REQUEST_FAILED, null);
            return;
        }
        Connection old;
        synchronized (connections) {
            old = connections.remove(mac);
        }
        if (old != null)
            old.close();
        Connection connection = new Connection(adapter.getRemoteDevice(mac), options, response);
        synchronized (connections) {
            connections.put(mac, connection);
        }
        connection.attempt();
    }

    public void disconnect(String mac) {
        Connection connection;
        synchronized (connections) {
            connection = connections.get(mac);
        }
        if (connection != null)
            connection.disconnect();
    }

    public void refreshCache(String mac) {
        Connection connection = connection(mac);
        BluetoothGatt gatt = connection != null ? connection.gatt : null;
        if (gatt == null)
            return;
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            refresh.invoke(gatt);
        } catch (Exception ignored) {
            // the framework has no cache refresh here
        }
    }

    /**
     * In this stub the type is ignored, so every waiting request fails with REQUEST_FAILED
     * whatever type is passed. In BluetoothKit, a nonzero type such as a read or write request
     * constant clears only requests of that kind, and 0 clears them all.
     */
    public void clearRequest(String mac, int type) {
        Connection connection = connection(mac);
        if (connection != null)
            connection.clearRequests();
    }

    // ---------------------------------------------------------------- requests

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        notify(mac, service, character, BluetoothGattCharacteristic.PROPERTY_NOTIFY, response);
    }

    /**
     * @param type PROPERTY_NOTIFY (16) or PROPERTY_INDICATE (32): which one to switch on
     */
    public void notify(String mac, UUID service, UUID character, int type, BleNotifyResponse response) {
        byte[] value = (type & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
                && (type & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        enqueue(mac, new Request(Request.NOTIFY, service, character, value, response));
    }

    public void unnotify(String mac, UUID service, UUID character, int type, final BleUnnotifyResponse response) {
        enqueue(mac, new Request(Request.UNNOTIFY, service, character,
                BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, response));
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        write(mac, service, character, BluetoothGattCharacteristic.PROPERTY_WRITE, value, response);
    }

    /**
     * @param type the write properties allowed (PROPERTY_WRITE 8, PROPERTY_WRITE_NO_RESPONSE 4):
     *             with PROPERTY_WRITE the write waits for the device's answer
     */
    public void write(String mac, UUID service, UUID character, int type, byte[] value, BleWriteResponse response) {
        Request request = new Request(Request.WRITE, service, character, value, response);
        request.writeType = (type & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0
                && (type & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
                ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        enqueue(mac, request);
    }

    private Connection connection(String mac) {
        synchronized (connections) {
            return connections.get(mac);
        }
    }

    private void enqueue(String mac, Request request) {
        Connection connection = connection(mac);
        if (connection == null || !connection.connected) {
            request.finish(handler, REQUEST_FAILED);
            return;
        }
        connection.enqueue(request);
    }

    private void postConnectResult(final BleConnectResponse response, final int code, final BleGattProfile profile) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(code, profile);
            }
        });
    }

    private static class Request {
        static final int NOTIFY = 1;
        static final int UNNOTIFY = 2;
        static final int WRITE = 3;

        final int kind;
        final UUID service;
        final UUID character;
        final byte[] value;
        final Object response;
        int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        boolean finished;

        Request(int kind, UUID service, UUID character, byte[] value, Object response) {
            this.kind = kind;
            this.service = service;
            this.character = character;
            this.value = value;
            this.response = response;
        }

        void finish(Handler handler, final int code) {
            synchronized (this) {
                if (finished)
                    return;
                finished = true;
            }
            if (response == null)
                return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (response instanceof BleNotifyResponse) {
                        ((BleNotifyResponse) response).onResponse(code);
                    } else if (response instanceof BleUnnotifyResponse) {
                        ((BleUnnotifyResponse) response).onResponse(code);
                    } else if (response instanceof BleWriteResponse) {
                        ((BleWriteResponse) response).onResponse(code);
                    }
                }
            });
        }
    }

    private class Connection extends BluetoothGattCallback {
        final BluetoothDevice device;
        final String mac;
        final BleConnectOptions options;
        BleConnectResponse connectResponse;
        int attempts;
        volatile BluetoothGatt gatt;
        volatile boolean connected;
        boolean closed;
        final LinkedList<Request> queue = new LinkedList<>();
        Request current;
        final Map<String, BleNotifyResponse> notifyResponses = new HashMap<>();
        final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                retryOrFail();
            }
        };
        final Runnable requestTimeout = new Runnable() {
            @Override
            public void run() {
                completeCurrent(REQUEST_FAILED);
            }
        };

        Connection(BluetoothDevice device, BleConnectOptions options, BleConnectResponse response) {
            this.device = device;
            this.mac = device.getAddress();
            this.options = options != null ? options : new BleConnectOptions.Builder().build();
            this.connectResponse = response;
        }

        void attempt() {
            attempts++;
            handler.postDelayed(connectTimeout, options.getConnectTimeout());
            gatt = device.connectGatt(context, false, this);
            if (gatt == null) {
                handler.removeCallbacks(connectTimeout);
                retryOrFail();
            }
        }

        synchronized void retryOrFail() {
            if (closed || connected || connectResponse == null)
                return;
            handler.removeCallbacks(connectTimeout);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
            if (attempts <= options.getConnectRetry()) {
                attempt();
                return;
            }
            BleConnectResponse response = connectResponse;
            connectResponse = null;
            synchronized (connections) {
                if (connections.get(mac) == this)
                    connections.remove(mac);
            }
            postConnectResult(response, REQUEST_FAILED, null);
        }

        void disconnect() {
            BluetoothGatt g = gatt;
            if (g != null)
                g.disconnect();
            if (!connected)
                close();
        }

        synchronized void close() {
            closed = true;
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(requestTimeout);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
            clearRequests();
        }

        synchronized void clearRequests() {
            for (Request request : queue) {
                request.finish(handler, REQUEST_FAILED);
            }
            queue.clear();
        }

        synchronized void enqueue(Request request) {
            queue.add(request);
            if (current == null)
                next();
        }

        private synchronized void next() {
            current = queue.poll();
            if (current == null)
                return;
            BluetoothGatt g = gatt;
            BluetoothGattService service = g == null ? null : g.getService(current.service);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(current.character);
            boolean started = false;
            if (characteristic != null) {
                if (current.kind == Request.WRITE) {
                    characteristic.setValue(current.value);
                    characteristic.setWriteType(current.writeType);
                    started = g.writeCharacteristic(characteristic);
                } else {
                    boolean enable = current.kind == Request.NOTIFY;
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                    if (g.setCharacteristicNotification(characteristic, enable) && descriptor != null) {
                        if (enable) {
                            notifyResponses.put(key(current.service, current.character), (BleNotifyResponse) current.response);
                        } else {
                            notifyResponses.remove(key(current.service, current.character));
                        }
                        descriptor.setValue(current.value);
                        started = g.writeDescriptor(descriptor);
                    }
                }
            }
            if (!started) {
                completeCurrent(REQUEST_FAILED);
                return;
            }
            handler.postDelayed(requestTimeout, REQUEST_TIMEOUT);
        }

        synchronized void completeCurrent(int code) {
            handler.removeCallbacks(requestTimeout);
            Request done = current;
            current = null;
            if (done != null) {
                if (code != REQUEST_SUCCESS && done.kind == Request.NOTIFY)
                    notifyResponses.remove(key(done.service, done.character));
                done.finish(handler, code);
            }
            next();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (!g.discoverServices())
                    retryOrFail();
                return;
            }
            if (newState != BluetoothProfile.STATE_DISCONNECTED && status == BluetoothGatt.GATT_SUCCESS)
                return;
            if (connected) {
                connected = false;
                synchronized (connections) {
                    if (connections.get(mac) == this)
                        connections.remove(mac);
                }
                close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyStatus(mac, BleConnectStatusListener.STATUS_DISCONNECTED);
                    }
                });
            } else {
                retryOrFail();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            final BleConnectResponse response;
            synchronized (this) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    retryOrFail();
                    return;
                }
                handler.removeCallbacks(connectTimeout);
                connected = true;
                response = connectResponse;
                connectResponse = null;
            }
            List<BleGattService> services = new ArrayList<>();
            for (BluetoothGattService service : g.getServices()) {
                List<UUID> characters = new ArrayList<>();
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    characters.add(characteristic.getUuid());
                }
                services.add(new BleGattService(service.getUuid(), characters));
            }
            final BleGattProfile profile = new BleGattProfile(device.getName(), services);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyStatus(mac, BleConnectStatusListener.STATUS_CONNECTED);
                    if (response != null)
                        response.onResponse(REQUEST_SUCCESS, profile);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            completeCurrent(status == BluetoothGatt.GATT_SUCCESS ? REQUEST_SUCCESS : REQUEST_FAILED);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            completeCurrent(status == BluetoothGatt.GATT_SUCCESS ? REQUEST_SUCCESS : REQUEST_FAILED);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            final UUID service = characteristic.getService().getUuid();
            final UUID character = characteristic.getUuid();
            final byte[] value = characteristic.getValue();
            final BleNotifyResponse response;
            synchronized (this) {
                response = notifyResponses.get(key(service, character));
            }
            if (response == null)
                return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    response.onNotify(service, character, value);
                }
            });
        }
    }

    private static String key(UUID service, UUID character) {
        return service + "/" + character;
    }
}
