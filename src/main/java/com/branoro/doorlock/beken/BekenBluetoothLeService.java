/*
 * A bound Android service that owns one GATT connection to a remote BLE device and turns its
 * events into broadcast intents for the app. A client binds through LocalBinder, calls initialize
 * and then connect, starts discovery with testDiscoverService, and names a service and
 * characteristic with setServiceandCharacteristic before queuing writes. writeValue and
 * sendCommand append payloads to writeQueue, and processWriteQueue sends them one at a time,
 * guarded by the busy flag that gattCallback clears on write completion or disconnect. The other
 * write methods build fixed-layout frames and write them directly to hard-coded characteristics,
 * bypassing the queue. Reads, notifications and descriptor results come back as broadcasts
 * carrying hex strings.
 */
package com.branoro.doorlock.beken;

import android.annotation.SuppressLint;
import android.app.Service;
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
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds at most one BluetoothGatt in bluetoothGatt. closeGatt, reached from onUnbind, closes it
 * and sets it to null, so most methods below check it for null before use.
 */
public class BekenBluetoothLeService extends Service {
	
    /**
     * Source-retention annotation, so it leaves nothing in the compiled class. Its only constant
     * is TEST.
     */
    @Retention(RetentionPolicy.SOURCE)
    @SuppressLint("ShiftFlags")
    public @interface MessageType {
		public final static int TEST = 0;
    }

	public final static String LOG_TAG = BekenBluetoothLeService.class.getSimpleName();
	public BluetoothManager bluetoothManager;
	/**
	 * Static, so the value is shared by every instance and survives rebinding. processWriteQueue
	 * resolves the target from this field and characteristicUuid on every send, so both must be
	 * set through setServiceandCharacteristic before queued writes.
	 */
	public static UUID serviceUuid;
	public static UUID characteristicUuid;
	public BluetoothAdapter bluetoothAdapter;
	public BluetoothGatt bluetoothGatt;
	/**
	 * Recorded only after connectGatt returns a non-null object. connect compares against it to
	 * decide whether to reuse the existing bluetoothGatt.
	 */
	public String deviceAddress;
	/**
	 * Overwritten by every write path with the characteristic it last targeted.
	 */
	public BluetoothGattCharacteristic currentCharacteristic;
	/**
	 * FIFO of pending payloads. writeValue refuses to add when it already holds 100 entries.
	 */
	public Queue<byte[]> writeQueue = new LinkedList<>();
	/**
	 * Stored by setServiceandCharacteristic and branched on in processWriteQueue.
	 */
	public static int writeMode=0;
	public final static int MESSAGE_TYPE_NONE = 0;
	public final static int MESSAGE_TYPE_ONE = 1;
	public final static int MESSAGE_TYPE_TWO = 2;
	/**
	 * True from the moment processWriteQueue hands a payload to the stack until a write callback,
	 * a disconnect or clearQueue resets it. While it is true, processWriteQueue returns without
	 * sending.
	 */
	public boolean busy=false;
	/**
	 * Taken around changes to busy and the queue in the write callbacks, processWriteQueue and
	 * clearQueue.
	 */
	public Lock queueLock = new ReentrantLock();
	/**
	 * Filled through addHandler and removeHandler, which synchronize on the service.
	 * notifyHandlers posts to each entry.
	 */
	public final List<Handler> handlers = new ArrayList<>();
	/**
	 * The heart-rate UUID gets numeric decoding in broadcastCharacteristicUpdate. UUID_aaa and
	 * UUID_bbb are the target of the direct frame writers, and the OTA pair is used by
	 * writeOTAIdentfy and writeOTABlock.
	 */
	public final static UUID
			UUID_HEART_RATE_MEASUREMENT = UUID.fromString(SampleGattAttributes.HEART_RATE_MEASUREMENT),
			UUID_bbb=UUID.fromString(SampleGattAttributes.UUID_characteristic),
			UUID_aaa=UUID.fromString(SampleGattAttributes.UUID_service),
			UUID_OTA_SERVICE=UUID.fromString("f000ffc0-0451-4000-b000-000000000000"),
			UUID_IDENTFY=UUID.fromString("f000ffc1-0451-4000-b000-000000000000"),
			UUID_BLOCK=UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
	/**
	 * Receivers must register for these exact action strings. The EXTRA_ keys name the intent
	 * extras that broadcastCharacteristicUpdate and onDescriptorRead attach.
	 */
	public final static String
			ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED",
			ACTION_QUERY_SUCCESS="com.example.bluetooth.le.QUERY_SUCCESS",
			ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED",
			ACTION_DATA_WRITE_SUCCESS= "com.example.bluetooth.le.ACTION_DATA_WRITE_SUCCESS",
			ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED",
			ACTION_GATT_SERVICES_DISCOVERED_FAIL="com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_FAIL",
			ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE",
			EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA",
			EXTRA_DATA_BYTE="com.example.bluetooth.le.EXTRA_DATA_BYTE",
			EXTRA_UUID="com.example.bluetooth.le.EXTRA_UUID",
			ACTION_DATA_READ_FAIL="com.example.bluetooth.le.ACTION_DATA_READ_FAIL",
			ACTION_NOTIFY_SUCCESS="com.example.bluetooth.le.ACTION_NOTIFY_SUCCESS",
			ACTION_NOTIFY_FAIL="com.example.bluetooth.le.ACTION_NOTIFY_FAIL",
			ACTION_DATA_WRITE_FAIL="com.example.bluetooth.le.ACTION_DATA_WRITE_FAIL",
			ACTION_SET_BLOCK_INDEX_10="com.example.bluetooth.le.ACTION_SET_BLOCK_INDEX_10",
			ACTION_SET_BLOCK_INDEX_11="com.example.bluetooth.le.ACTION_SET_BLOCK_INDEX_11";

	/**
	 * Passed to connectGatt in connect, so it receives every event for bluetoothGatt. Each handled
	 * event becomes a broadcast or a log line.
	 */
	public final BluetoothGattCallback gattCallback = new BluetoothGattCallback(){
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications go out under the same action as successful reads. Receivers can tell
			// characteristics apart only through EXTRA_UUID.
			broadcastCharacteristicUpdate(ACTION_DATA_AVAILABLE, characteristic);
		}
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// A failed read sends no broadcast at all.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastCharacteristicUpdate(ACTION_DATA_AVAILABLE, characteristic);
			}
		}
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			characteristic.getValue();
			// The dispatch depends on write type and status. A successful NO_RESPONSE write
			// broadcasts INDEX_11, and a failed one broadcasts INDEX_10. A successful DEFAULT
			// write does nothing and leaves busy set. Any other combination broadcasts INDEX_10.
			// Where busy is cleared, the queue is not drained here, so the next entry waits for
			// the next processWriteQueue call.
			if(characteristic.getWriteType()==BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE && status==BluetoothGatt.GATT_SUCCESS){
				broadcastAction(ACTION_SET_BLOCK_INDEX_11);
				queueLock.lock();
				busy=false;
				queueLock.unlock();
			}else if(characteristic.getWriteType()==BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE && status!=BluetoothGatt.GATT_SUCCESS){
				broadcastAction(ACTION_SET_BLOCK_INDEX_10);
				queueLock.lock();
				busy=false;
				queueLock.unlock();
			}else if(characteristic.getWriteType()==BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT && status==BluetoothGatt.GATT_SUCCESS){
				// nothing to do for a successful default write
			}else {
				broadcastAction(ACTION_SET_BLOCK_INDEX_10);
				queueLock.lock();
				busy=false;
				queueLock.unlock();
			}
		}
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.e(LOG_TAG,"onConnectionStateChange");
			// Connecting only broadcasts. Service discovery is not started automatically, so the
			// client must call testDiscoverService after receiving ACTION_GATT_CONNECTED.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.e(LOG_TAG,"Connected to GATT server");
				broadcastAction(ACTION_GATT_CONNECTED);
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Clears busy so that a write outstanding at disconnect cannot block the queue
				// after reconnecting. Queued payloads are kept.
				busy=false;
				Log.e(LOG_TAG,"Disconnected from GATT server");
				broadcastAction(ACTION_GATT_DISCONNECTED);
			}
			else{
				Log.e(LOG_TAG,"other stage");
			}
		}
		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);
			// On success with a value, the bytes are formatted as uppercase hex, each followed by
			// a space. For example, {0x01, 0x00} becomes "01 00 ", which is sent in EXTRA_DATA
			// with ACTION_NOTIFY_SUCCESS. A null or empty value is reported as ACTION_NOTIFY_FAIL.
			if(status==BluetoothGatt.GATT_SUCCESS){
				final byte[] data = descriptor.getValue();
				if (data != null && data.length > 0) {
					final StringBuilder stringBuilder = new StringBuilder(data.length);
					for(byte byteChar : data)
						stringBuilder.append(String.format("%02X ", byteChar));
					Log.e(LOG_TAG,"onDescriptorRead "+stringBuilder.toString()+" ");
					Intent intent=new Intent(ACTION_NOTIFY_SUCCESS);
					intent.putExtra(EXTRA_DATA, stringBuilder.toString());
					sendBroadcast(intent);
				}else{
					Log.e(LOG_TAG,"onDescriptorRead data length wrong");
					broadcastAction(ACTION_NOTIFY_FAIL);
				}
			}else{
				Log.e(LOG_TAG,"onDescriptorRead is not success");
				broadcastAction(ACTION_NOTIFY_FAIL);
			}
		}
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			// The outcome is only logged and no broadcast is sent. Callers of
			// setCharacteristicNotification learn only whether the write was started.
			if(status==BluetoothGatt.GATT_SUCCESS){
				final byte[] data = descriptor.getValue();
				if (data != null && data.length > 0) {
					final StringBuilder stringBuilder = new StringBuilder(data.length);
					for(byte byteChar : data)
						stringBuilder.append(String.format("%02X ", byteChar));
					Log.e(LOG_TAG,"onDescriptorWrite "+stringBuilder.toString()+" ");
				}
			}else{
				Log.e(LOG_TAG,"onDescriptorWrite is not success");
			}
		}
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);
		}
		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			super.onReliableWriteCompleted(gatt, status);
			// busy must be cleared before processWriteQueue runs; otherwise that call would stop
			// at its busy check. The next entry is therefore sent before the success broadcast
			// goes out.
			queueLock.lock();
			busy = false;
			queueLock.unlock();
			processWriteQueue();
			broadcastAction(ACTION_DATA_WRITE_SUCCESS);
		}
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// After a success broadcast, getSupportedGattServices returns the discovered services.
			if (status == BluetoothGatt.GATT_SUCCESS)
				broadcastAction(ACTION_GATT_SERVICES_DISCOVERED);
			else {
				Log.e(LOG_TAG,"onServicesDiscovered received: "+ status);
				broadcastAction(ACTION_GATT_SERVICES_DISCOVERED_FAIL);
			}
		}

	};

	/**
	 * Sends an intent that carries only the action, with no extras.
	 */
	private void broadcastAction(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}
	/**
	 * Builds one intent per value in two formats. The heart-rate UUID yields a decimal number, and
	 * any other characteristic yields hex, raw bytes and its UUID.
	 */
	private void broadcastCharacteristicUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);
		if (UUID_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
			int flag = characteristic.getProperties();
			int format = -1;
			// Bit 0 of the characteristic's property flags picks 16-bit or 8-bit, and the value is
			// read at offset 1, skipping the first byte. For example, if UINT8 is chosen and the
			// value is {0x00, 0x48}, heartRate is 72 and EXTRA_DATA is "72".
			if ((flag & 0x01) != 0) {
				format = BluetoothGattCharacteristic.FORMAT_UINT16;
				Log.d(LOG_TAG, "Heart rate format UINT16.");
			} else {
				format = BluetoothGattCharacteristic.FORMAT_UINT8;
				Log.d(LOG_TAG, "Heart rate format UINT8.");
			}
			final int heartRate = characteristic.getIntValue(format, 1);
			Log.d(LOG_TAG, String.format("Received heart rate: %d", heartRate));
			intent.putExtra(EXTRA_DATA, String.valueOf(heartRate));
		} else {
			// The hex here has no separators, and a negative byte prints as its unsigned value.
			// For example, {0x0A, (byte)0xFF} becomes "0AFF". A null or empty value still sends
			// the intent, but with no extras.
			final byte[] data = characteristic.getValue();
			if (data != null && data.length > 0) {
				final StringBuilder stringBuilder = new StringBuilder(data.length);
				for(byte byteChar : data)
					stringBuilder.append(String.format("%02X", byteChar));
				intent.putExtra(EXTRA_DATA, stringBuilder.toString());
				intent.putExtra(EXTRA_DATA_BYTE, characteristic.getValue());
				intent.putExtra(EXTRA_UUID, characteristic.getUuid().toString());
			}
		}
		sendBroadcast(intent);
	}

	/**
	 * Posts one message with the given what code to each registered handler. Returns whether any
	 * handler was registered.
	 */
	private boolean notifyHandlers(final int what) {
		if (!handlers.isEmpty()) {
			for (int count = 0; count < handlers.size(); count++) {
				final Handler handler = handlers.get(count);
				final Message message = handler.obtainMessage(what);
				message.sendToTarget();
			}
		}
		return !handlers.isEmpty();
	}
	/**
	 * Same as the overload above, but data travels as the message's obj.
	 */
	private boolean notifyHandlers(final int what, final Object data) {
		if (!handlers.isEmpty()) {
			for (int count = 0; count < handlers.size(); count++) {
				final Handler handler = handlers.get(count);
				final Message message = handler.obtainMessage(what, data);
				message.sendToTarget();
			}
		}
		return !handlers.isEmpty();
	}

	/**
	 * Returned from onBind, so a client in the same process gets the service instance directly and
	 * calls its methods.
	 */
	public class LocalBinder extends Binder {
		public BekenBluetoothLeService getService() {
			return BekenBluetoothLeService.this;
		}
	}


	/**
	 * Sends at most one queued payload per call and does not loop. Later entries go out only when
	 * this is called again.
	 */
	private void processWriteQueue(){
		// With no connection, the oldest payload is dropped and busy is cleared. Each call made
		// while disconnected therefore discards one entry instead of keeping it for a later
		// connection.
		if(bluetoothGatt==null){
			busy=false;
			writeQueue.poll();
			return;
		}
		if(busy){
			Log.e(LOG_TAG,"isBusy");
			return;
		}
		if(writeQueue.size()==0)
			return;
		if(bluetoothGatt!=null){
			// If the service or characteristic is missing, the method returns with the entry still
			// queued and busy still false.
			BluetoothGattService mBluetoothGattService=bluetoothGatt.getService(serviceUuid);
			if(mBluetoothGattService!=null) {
				currentCharacteristic = mBluetoothGattService.getCharacteristic(characteristicUuid);
				if(currentCharacteristic==null) {
					Log.e(LOG_TAG, "mBluetoothGattCharateristic is null");
					return;
				}
				// The lock covers setting busy, polling and starting the write, so clearQueue
				// cannot run between them. The payload is removed before writeCharacteristic. If
				// that call returns false, the payload is gone and busy stays true until a
				// callback, a disconnect or clearQueue resets it.
				queueLock.lock();
				busy=true;
				Log.e(LOG_TAG,"isWrite set true");
				// With the NO_RESPONSE write type, completion arrives in the first two branches of
				// onCharacteristicWrite, which clear busy.
				if (writeMode == 0) {
					currentCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				}else{
					currentCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				}
				currentCharacteristic.setValue(writeQueue.poll());
				boolean test = bluetoothGatt.writeCharacteristic(currentCharacteristic);
				queueLock.unlock();
				if(!test) {
					Log.e(LOG_TAG,"false write");
				}
			}else{
				Log.e(LOG_TAG,"get service fail");
			}
		}
	}

	/**
	 * After this, bluetoothGatt is null. The next connect then skips the reuse branch and opens a
	 * fresh connection.
	 */
	private void closeGatt(){
		Log.e(LOG_TAG,"close");
		if(bluetoothGatt==null)
			return;
		bluetoothGatt.close();
		bluetoothGatt=null;
	}

	public final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Unbinding closes the connection. A client that binds again must call connect again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		closeGatt();
		Log.e(LOG_TAG,"onUnBind call");
		return super.onUnbind(intent);
	}

	/**
	 * Requires setServiceandCharacteristic first. While characteristicUuid is null, the toString
	 * call throws NullPointerException.
	 */
	public String getCharacteristicUUID(){
		return characteristicUuid.toString();
	}

	/**
	 * The result arrives asynchronously in onServicesDiscovered. The boolean from discoverServices
	 * only says whether discovery was started.
	 */
	public void testDiscoverService(){
		Log.e(LOG_TAG,"DiscoverService");
		if(bluetoothGatt!=null){
			if(bluetoothGatt.discoverServices()){
				Log.e(LOG_TAG,"discoverServices success");
			}else{
				Log.e(LOG_TAG,"discoverServices fail");
			}
		}
	}

	/**
	 * Returns null when there is no connection. Otherwise it returns the services found by the
	 * last discovery.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (bluetoothGatt == null) return null;
		return bluetoothGatt.getServices();
	}
	/**
	 * Must succeed before connect, which rejects a null adapter. The manager is cached, but the
	 * adapter is fetched again on every call.
	 */
	public boolean initialize() {
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				Log.e(LOG_TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		bluetoothAdapter = bluetoothManager.getAdapter();
		if(bluetoothAdapter==null){
			Log.e(LOG_TAG,"Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}
	/**
	 * Returns true only when a connection attempt was started. The outcome arrives later through
	 * onConnectionStateChange.
	 */
	public boolean connect(final String address) {
		if (bluetoothAdapter == null || address == null) {
			Log.e(LOG_TAG,"BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// For the same address with a live bluetoothGatt, the object is reused: it is disconnected
		// and then reconnected, and no new GATT client is created. The result of connect() is
		// returned.
		if (deviceAddress != null && address.equals(deviceAddress) && bluetoothGatt != null) {
			Log.e(LOG_TAG,"Trying to use an existing mBluetoothGatt for connection.");
			bluetoothGatt.disconnect();
			if (bluetoothGatt.connect())
				return true;
			else
				return false;
		}
		final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.e(LOG_TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// autoConnect is false, so this is a direct connection attempt. deviceAddress is updated
		// only when a GATT object was returned.
		bluetoothGatt = device.connectGatt(this, false, gattCallback);
		if (bluetoothGatt != null) {
			Log.e(LOG_TAG,"Trying to create a new connection.");
			deviceAddress = address;
			if (bluetoothGatt.connect())
				return true;
		}
		return false;
	}
	/**
	 * Keeps the bluetoothGatt object so that connect can reuse it. Only onUnbind closes it.
	 * Completion is reported as ACTION_GATT_DISCONNECTED.
	 */
	public void disconnect() {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(LOG_TAG, "BluetoothAdapter not initialized");
			return;
		}
		Log.e(LOG_TAG,"disconnect");
		bluetoothGatt.disconnect();
	}
	/**
	 * Both steps are needed. setCharacteristicNotification only routes updates locally, and the
	 * write to the Client Characteristic Configuration descriptor, 0x2902, makes the remote side
	 * send them. The return value says whether the descriptor write was started.
	 */
	public boolean setCharacteristicNotification(
		BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(LOG_TAG, "BluetoothAdapter not initialized");
			return false;
		}
		Log.e(LOG_TAG,characteristic.getUuid().toString());
		bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
		if(enabled){
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			return bluetoothGatt.writeDescriptor(descriptor);
		}else{
			descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			return bluetoothGatt.writeDescriptor(descriptor);
		}
	}
	/**
	 * Same as setCharacteristicNotification, but enabling writes the indication value. Disabling
	 * writes the notification-disable value, which is the same two zero bytes that turn
	 * indications off.
	 */
	public boolean setCharacteristicIndication(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(LOG_TAG, "BluetoothAdapter not initialized");
			return false;
		}
		Log.e(LOG_TAG,characteristic.getUuid().toString());
		bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
		if(enabled){
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
			return bluetoothGatt.writeDescriptor(descriptor);
		}else{
			descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			return bluetoothGatt.writeDescriptor(descriptor);
		}
	}
	/**
	 * With 100 entries already queued, the next payload is logged and dropped, and the caller is
	 * not told.
	 */
	public void writeValue(byte[] hexValues){
		if(writeQueue.size()<100){
			writeQueue.add(hexValues);
			processWriteQueue();
		}else{
			Log.e(LOG_TAG,"queue is full");
		}
	}
	/**
	 * For example, command "A1FF" with length 4 gives a 2-byte buffer, with charIndex taking the
	 * values 0 and 2, producing {0xA1, 0xFF}. With length 5, the buffer is still 2 bytes and the
	 * last character is ignored. A non-hex pair throws NumberFormatException. This adds to the
	 * queue without the 100-entry check that writeValue applies.
	 */
	public void sendCommand(String command, int length){
		// parses the first length hex characters of command, two per byte
		byte[] buffer=new byte[length/2];
		for(int charIndex=0, byteIndex=0; charIndex<length-1 && byteIndex<length; byteIndex++, charIndex+=2){
			buffer[byteIndex]=(byte)Integer.parseInt(command.subSequence(charIndex, charIndex+2).toString(),16);
		}
		writeQueue.add(buffer);
		processWriteQueue();
	}
	/**
	 * Writes static fields, so the choice applies to every instance and outlasts unbinding.
	 */
	public void setServiceandCharacteristic(UUID service,UUID characteristic,int writeType){
		serviceUuid=service;
		characteristicUuid=characteristic;
		writeMode=writeType;
	}
	/**
	 * Discards all pending payloads and clears busy. The next writeValue therefore sends at once,
	 * even if a write is still outstanding.
	 */
	public void clearQueue(){
		queueLock.lock();
		writeQueue.clear();
		busy=false;
		queueLock.unlock();
		Log.e(LOG_TAG,"clean done2");
	}
	/**
	 * The contains check keeps each handler at most once, so it receives one message per
	 * notifyHandlers call.
	 */
	public synchronized void addHandler(Handler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}
	public synchronized void removeHandler(Handler handler) {
		if (handlers.contains(handler)) {
			handlers.remove(handler);
		}
	}

	/**
	 * nodeid must have at least 5 characters. Characters 0-1 and 3-4 are parsed as hex, and
	 * character 2 is skipped. For example, "1A:2B" gives node {0x1A, 0x2B}. The frame is 0x10,
	 * node[0], node[1], 0x01, then 0x01 when action is 0 and 0x00 otherwise. It is written
	 * directly, bypassing writeQueue and busy.
	 */
	public void oneNodeLightOnOff(String nodeid, int action) {
		byte[] node=new byte[2];
		node[0]=(byte)Integer.parseInt(nodeid.subSequence(0, 2).toString(),16);
		node[1]=(byte)Integer.parseInt(nodeid.subSequence(3, 5).toString(),16);
    	if (bluetoothGatt!=null) {
            BluetoothGattService mBluetoothGattService=bluetoothGatt.getService(UUID_aaa);
            if(mBluetoothGattService!=null){
            	Log.e(LOG_TAG,"get service");
		         BluetoothGattCharacteristic mBluetoothGattCharateristic = mBluetoothGattService.getCharacteristic(UUID_bbb);
		         this.currentCharacteristic=mBluetoothGattCharateristic;
		         if(mBluetoothGattCharateristic==null){
		        	 Log.e(LOG_TAG,"mBluetoothGattCharateristic is null");
		        	 return;
		         }
		         Log.e(LOG_TAG,"not null");
		         mBluetoothGattCharateristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		         if(action==0)
		        	 mBluetoothGattCharateristic.setValue(new byte[]{(byte)0x10,node[0],node[1],(byte)0x01,(byte)0x01});
		         else
		        	 mBluetoothGattCharateristic.setValue(new byte[]{(byte)0x10,node[0],node[1],(byte)0x01,(byte)0x00});
		         boolean test = bluetoothGatt.writeCharacteristic(mBluetoothGattCharateristic);
		         if(!test){
		        	 Log.e(LOG_TAG,"false");
		         }
            }
    	}
	}

	/**
	 * Parses nodeid as in oneNodeLightOnOff and writes the 3-byte frame 0x06, node[0], node[1]
	 * directly to UUID_bbb.
	 */
	public void queryGroupList(String nodeid){
		byte[] node=new byte[2];
		node[0]=(byte)Integer.parseInt(nodeid.subSequence(0, 2).toString(),16);
		node[1]=(byte)Integer.parseInt(nodeid.subSequence(3, 5).toString(),16);
		if (bluetoothGatt!=null) {
			BluetoothGattService mBluetoothGattService=bluetoothGatt.getService(UUID_aaa);
			if(mBluetoothGattService!=null){
				Log.e(LOG_TAG,"get service");
				BluetoothGattCharacteristic mBluetoothGattCharateristic = mBluetoothGattService.getCharacteristic(UUID_bbb);
				this.currentCharacteristic=mBluetoothGattCharateristic;
				if(mBluetoothGattCharateristic==null){
					Log.e(LOG_TAG,"mBluetoothGattCharateristic is null");
					return;
				}
				mBluetoothGattCharateristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				mBluetoothGattCharateristic.setValue(new byte[]{(byte)0x06,node[0],node[1]});
				boolean test = bluetoothGatt.writeCharacteristic(mBluetoothGattCharateristic);
				if(!test){
					Log.e(LOG_TAG,"false");
				}
			}
		}
	}

	/**
	 * Writes the caller's bytes unchanged to UUID_bbb, outside the queue.
	 */
	public void RemoveAddGroup(byte[] bufferData){
		if (bluetoothGatt!=null) {
			BluetoothGattService mBluetoothGattService=bluetoothGatt.getService(UUID_aaa);
			if(mBluetoothGattService!=null){
				BluetoothGattCharacteristic mBluetoothGattCharateristic = mBluetoothGattService.getCharacteristic(UUID_bbb);
				this.currentCharacteristic=mBluetoothGattCharateristic;
				if(mBluetoothGattCharateristic==null){
					Log.e(LOG_TAG,"mBluetoothGattCharateristic is null");
					return;
				}
				mBluetoothGattCharateristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				mBluetoothGattCharateristic.setValue(bufferData);
				boolean test = bluetoothGatt.writeCharacteristic(mBluetoothGattCharateristic);
				if(!test){
					Log.e(LOG_TAG,"false");
				}
			}
		}
	}

	/**
	 * Writes the fixed frame {0x01, 0xFF, 0xFF}. Setting the value before the write type is
	 * harmless, because both are set before writeCharacteristic.
	 */
	public void QueryCommand(){
		if (bluetoothGatt!=null) {
			BluetoothGattService mBluetoothGattService=bluetoothGatt.getService(UUID_aaa);
			if(mBluetoothGattService!=null) {
				BluetoothGattCharacteristic mBluetoothGattCharateristic = mBluetoothGattService.getCharacteristic(UUID_bbb);
				this.currentCharacteristic=mBluetoothGattCharateristic;
				if(mBluetoothGattCharateristic==null){
					Log.e(LOG_TAG,"mBluetoothGattCharateristic is null");
					return;
				}
				mBluetoothGattCharateristic.setValue(new byte[]{1,-1,-1});
				mBluetoothGattCharateristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				boolean test = bluetoothGatt.writeCharacteristic(mBluetoothGattCharateristic);
				if(!test) {
					Log.e(LOG_TAG,"false write");
				}else{
					Log.e(LOG_TAG,"true write");
				}
			}else{
				Log.e(LOG_TAG,"get service fail");
			}
		}
	}

	/**
	 * Returns true only when the stack accepted the write. It returns false when there is no
	 * connection, when the service or characteristic is missing, or when the write is refused.
	 * Completion then reaches onCharacteristicWrite, which broadcasts INDEX_11 or INDEX_10 and
	 * clears the same busy flag the queue uses.
	 */
	public boolean writeOTAIdentfy(byte[] buffer) {
		if (bluetoothGatt != null) {
			BluetoothGattService mBluetoothGattService = bluetoothGatt.getService(UUID_OTA_SERVICE);
			if (mBluetoothGattService != null) {
				BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothGattService.getCharacteristic(UUID_IDENTFY);
				this.currentCharacteristic = mBluetoothGattCharacteristic;
				if (mBluetoothGattCharacteristic == null) {
					Log.e(LOG_TAG, "mBluetoothGattCharateristic is null");
					return false;
				}
				mBluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				mBluetoothGattCharacteristic.setValue(buffer);
				boolean test = bluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic);
				if (!test) {
					Log.e(LOG_TAG, "false write");
					return false;
				}
				return true;
			} else {
				Log.e(LOG_TAG, "get service fail");
			}
		}
		return false;
	}

	/**
	 * Unlike the no-argument overload, this leaves busy unchanged. The calling thread sleeps in 10
	 * ms steps until writeQueue reports empty. It then logs buffer as spaced hex and writes it
	 * directly to UUID_bbb.
	 */
	public void clearQueue(byte[] buffer){
		queueLock.lock();
		writeQueue.clear();
		queueLock.unlock();
		Log.e(LOG_TAG,"clean done");
		while(writeQueue.size()!=0)
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		StringBuilder stringBuilder=new StringBuilder(buffer.length);
		for(byte byteChar : buffer)
			stringBuilder.append(String.format("%02X ", byteChar));
		Log.e(LOG_TAG,stringBuilder.toString());

		if (bluetoothGatt!=null) {
			BluetoothGattService mBluetoothGattService=bluetoothGatt.getService(UUID_aaa);
			if(mBluetoothGattService!=null) {
				BluetoothGattCharacteristic mBluetoothGattCharateristic = mBluetoothGattService.getCharacteristic(UUID_bbb);
				this.currentCharacteristic=mBluetoothGattCharateristic;
				if(mBluetoothGattCharateristic==null){
					Log.e(LOG_TAG,"mBluetoothGattCharateristic is null");
					return;
				}
				mBluetoothGattCharateristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				mBluetoothGattCharateristic.setValue(buffer);
				boolean test = bluetoothGatt.writeCharacteristic(mBluetoothGattCharateristic);
				if(!test) {
					Log.e(LOG_TAG,"false write");
				}
			}else{
				Log.e(LOG_TAG,"get service fail");
			}
		}
	}
	
	/**
	 * Call only while bluetoothGatt is set. The result arrives in onDescriptorRead as
	 * ACTION_NOTIFY_SUCCESS or ACTION_NOTIFY_FAIL.
	 */
	public void readDescriptor(BluetoothGattDescriptor descriptor){
		bluetoothGatt.readDescriptor(descriptor);
	}
	/**
	 * Same flow as writeOTAIdentfy but targets UUID_BLOCK. A refused write returns false without
	 * logging.
	 */
	public boolean writeOTABlock(byte[] buffer) {
		if (bluetoothGatt != null) {
			BluetoothGattService mBluetoothGattService = bluetoothGatt.getService(UUID_OTA_SERVICE);
			if (mBluetoothGattService != null) {
				BluetoothGattCharacteristic mBluetoothGattCharateristic = mBluetoothGattService.getCharacteristic(UUID_BLOCK);
				this.currentCharacteristic = mBluetoothGattCharateristic;
				if (mBluetoothGattCharateristic == null) {
					Log.e(LOG_TAG, "mBluetoothGattCharateristic is null");
					return false;
				}
				mBluetoothGattCharateristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				mBluetoothGattCharateristic.setValue(buffer);
				boolean test = bluetoothGatt.writeCharacteristic(mBluetoothGattCharateristic);
				if (!test) {
					return false;
				}
				return true;
			} else {
				Log.e(LOG_TAG, "get service fail");
			}
		}
		return false;
	}

}
