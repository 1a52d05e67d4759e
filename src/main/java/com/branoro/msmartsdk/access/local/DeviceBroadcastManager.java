/*
 * Discovers devices on the local network by repeatedly broadcasting a UDP scan request and turning
 * the replies into DeviceScanResult objects for registered listeners. startScanDevice starts a
 * HandlerThread whose looper runs scanCallback; each MSG_SCAN message sends a burst of four scan
 * packets and then reposts itself after scanInterval. Replies arrive through
 * mMulticastDataReceiver, which is registered with UDPDatagramManager for the two receive ports
 * and the send port. The scanning flag is shared between callers and the scan thread and gates the
 * loop; stopScanDevice clears it before removing the receivers and stopping the thread.
 */
package com.branoro.msmartsdk.access.local;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.local.request.DeviceScanRequest;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

/*************************************************************
  * @Description: 设备扫描管理类
***********************************************************/
public class DeviceBroadcastManager {
	public static final String BROADCAST_ADDRESS =  "255.255.255.255";
	
	public static final int DEFAULT_SCAN_INTERVAL = 2000;  //扫描间隔
	public static final int RESPONSE_TIMEOUT = 10000;      //响应超时
	public static final int SEND_PORT = 6445;              //默认扫描设备发送的目标端口
	public static final int RECEIVE_PORT = 7083;           //默认接收端口
	public static final int ALT_RECEIVE_PORT = 15000;      //备用接收端口
	
	public static final int MSG_SCAN = 0x01;
	/*************************************************************
	  * @Description: 设备发现监听器
	***********************************************************/
	public interface DeviceBroadcastListener {
		void onReceiveDevice(DeviceScanResult device);
		void onScanStart();
		void onScanComplete();
	}
	
	public static final DeviceBroadcastManager INSTANCE = new DeviceBroadcastManager();
	public DeviceBroadcastManager() {
	}
	
	public static DeviceBroadcastManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Volatile because it is written under the instance lock but read on the scan thread in
	 * scanCallback without that lock.
	 */
	public volatile boolean scanning;
	public HandlerThread scanThread;
	public Handler scanHandler;
	public int scanInterval = DEFAULT_SCAN_INTERVAL;
	/**
	 * A copy-on-write set lets listeners be added or removed while a notification loop iterates
	 * over it; duplicate registrations are ignored.
	 */
	public Set<DeviceBroadcastListener> listeners = new CopyOnWriteArraySet<DeviceBroadcastListener>();
	
	public final UDPDatagramManager.UDPDataReceiver mMulticastDataReceiver = new UDPDatagramManager.UDPDataReceiver() {

		@Override
		public void onReceiveUDPData(DatagramPacket udpPacket) {
			if(udpPacket == null){
				return;
			}
			// Trims the data to the received length, since the packet buffer may be larger than
			// the datagram.
			byte[] multicastData = java.util.Arrays.copyOf(udpPacket.getData(), udpPacket.getLength());
			WifiDatagram wifiDatagram = WifiDatagram.parseDataBytes(multicastData);
			if(wifiDatagram == null){
				LogUtils.e("wifiDatagram == null");
			}
			// Type 146 is the scan request type this class broadcasts itself, so packets of that
			// type are dropped here.
			if (wifiDatagram == null || wifiDatagram.getMsgType() == 146) {
				return;
			}
			// Only these three message types are treated as device replies; any other type is
			// logged and ignored.
			if(wifiDatagram.getMsgType() == -32646 ||
					wifiDatagram.getMsgType() == -32622 ||
					wifiDatagram.getMsgType() == 122){
				
			}else{
				LogUtils.i("not broad cast!");
				return;
			}
			DeviceScanResult device = DeviceScanResult.parseDataBytes(wifiDatagram.getBody());
			if(device == null){
				return;
			}
			// The device ID comes from the datagram header rather than the body, and it is
			// recorded with the MAC, IP and SN before listeners are told.
			device.setDeviceID(wifiDatagram.getDevID());
			SstInitManager.getInstance().initDeviceIdMacIp(device.getDecDeviceID(), Util.bytesToHexString(device.getDeviceMAC()), device.getDeviceIP(), device.getDeviceSN());
			for (DeviceBroadcastListener listener : listeners) {
				 listener.onReceiveDevice(device);
			}
		}

	};
	
	/** 注册设备状态监听器 */
	public boolean registerDeviceBroadcastListener(DeviceBroadcastListener listener) {
		// Returns false for null or for a listener that is already registered.
		return listener != null && listeners.add(listener);
	}

	/** 解除设备状态监听器 */
	public boolean removeDeviceBroadcastListener(DeviceBroadcastListener listener) {
		return listener != null && listeners.remove(listener);
	}
	
	/**
	 * A call made while not scanning sets up the thread, the handler and the receivers, and
	 * reports the send port through event 4106, or event 4105 if the primary receive port fails to
	 * bind. Every call, including repeats during a scan, rechecks both receive sockets and
	 * restarts the loop at once.
	 */
	public synchronized void startScanDevice() {
		if(!scanning){
			scanThread = new HandlerThread("ScanDeviceThread");
			scanThread.start();
			scanHandler = new Handler(scanThread.getLooper(), scanCallback);
			boolean ret = UDPDatagramManager.getInstance().registerUDPDataReceiver(RECEIVE_PORT, mMulticastDataReceiver);
			LogUtils.d("startScanDevice ret:" + ret);
			if(!ret){
				MSmartEvent sdkEvent = new MSmartEvent(4105, "upd port bind failed");
				MSmartEventCenter.getInstance().dispatchSDKEvent(sdkEvent);
			}

			UDPDatagramManager.getInstance().registerUDPDataReceiver(ALT_RECEIVE_PORT, mMulticastDataReceiver);
			UDPDatagramManager.getInstance().registerSendPortDataReceiver(mMulticastDataReceiver);

			int port = UDPDatagramManager.getInstance().getSendPort();
			Bundle bundle = new Bundle();
			bundle.putInt("port", port);
			MSmartEvent sdkEvent = new MSmartEvent(4106, "upd port:" + port, bundle);
			MSmartEventCenter.getInstance().dispatchSDKEvent(sdkEvent);
			scanInterval = DEFAULT_SCAN_INTERVAL;
			scanning = true;
		}
		UDPDatagramManager.getInstance().checkSocketStatus(RECEIVE_PORT, mMulticastDataReceiver);
		UDPDatagramManager.getInstance().checkSocketStatus(ALT_RECEIVE_PORT, mMulticastDataReceiver);
		// Removing any pending MSG_SCAN first keeps a single scan loop running instead of chaining
		// a second one.
		scanHandler.removeMessages(MSG_SCAN);
		scanHandler.sendEmptyMessage(MSG_SCAN);
	}

	public synchronized void stopScanDevice() {
		if(scanning){
			// Cleared first so that a message already queued or running does not schedule another
			// scan.
			scanning = false;
			UDPDatagramManager.getInstance().removeUDPDataReceiver(RECEIVE_PORT, mMulticastDataReceiver);
			UDPDatagramManager.getInstance().removeUDPDataReceiver(ALT_RECEIVE_PORT, mMulticastDataReceiver);
			UDPDatagramManager.getInstance().closeSendUDPPort();
			// Interrupting wakes the thread from the sleeps in sendScanPackets, which then returns
			// false, and quit stops its looper.
			scanThread.interrupt();
			scanThread.quit();  
			scanHandler = null;
		}
	}

	public final Handler.Callback scanCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// 发送扫描包
			if(scanning){
				if(msg.what == MSG_SCAN){
					notifyScanStart();
					sendScanPackets();
					notifyScanComplete();
					// The handler is null once stopScanDevice has run, so nothing more is
					// scheduled.
					if(scanHandler != null) {
						scanHandler.sendEmptyMessageDelayed(MSG_SCAN, scanInterval);
					}
				}
			}
			return true;
		}
	};
	
	private void notifyScanStart(){
		for (DeviceBroadcastListener listener : listeners) {
			 listener.onScanStart();
		}
	}
	
	private void notifyScanComplete(){
		for (DeviceBroadcastListener listener : listeners) {
			 listener.onScanComplete();
		}
	}
	
	/** 发送内部设备扫描广播包 */
	private boolean sendScanPackets(){
		// Sends the same packet four times with pauses of 200, 400, 600 and 800 ms, so one burst
		// takes about 2000 ms plus send time. An interrupt or an address lookup failure returns
		// false.
		try {
			DatagramPacket packet = buildScanPacket();
			UDPDatagramManager.getInstance().sendDatagram(packet, false);
			TimeUnit.MILLISECONDS.sleep(200);
			UDPDatagramManager.getInstance().sendDatagram(packet, false);
			TimeUnit.MILLISECONDS.sleep(400);
			UDPDatagramManager.getInstance().sendDatagram(packet, false);
			TimeUnit.MILLISECONDS.sleep(600);
			UDPDatagramManager.getInstance().sendDatagram(packet, false);
			TimeUnit.MILLISECONDS.sleep(800);
			return true;
		} catch (InterruptedException | UnknownHostException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/** 构建设备扫描包 */
	private DatagramPacket buildScanPacket() throws UnknownHostException {
		// Wraps the request body as message type 146 with ID 0, encrypted and compressed, and
		// stamps it with a 10000 ms response timeout; a failed build raises
		// IllegalArgumentException.
		byte[] body = new DeviceScanRequest().toBytes();
		short msgType = (short) 146;
		int msgId = 0;
		String sourceId = Utils.createDeviceId(null, null);
		boolean encrypt = true;
		boolean compress = true;
		WifiDatagram wifiDatagram = WifiDatagram.buildDatagram(body, msgType, msgId, sourceId, encrypt, compress);
		if(wifiDatagram == null)
			throw new IllegalArgumentException("");
		// 设置超时时间(10s)
		wifiDatagram.setRespTimeout(Util.intToBytes(RESPONSE_TIMEOUT));
		byte[] broadcastData = wifiDatagram.toBytes();
		// Targets the broadcast address that UDPDatagramManager derives from the app context, on
		// SEND_PORT 6445.
		InetAddress address = UDPDatagramManager.getBroadcastAddress(SDKContext.getInstance().getContext());
		return UDPDatagramManager.createDatagramPacket(broadcastData, address, SEND_PORT);
	}
}
