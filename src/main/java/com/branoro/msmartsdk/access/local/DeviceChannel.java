/*
 * Manages one TCP connection to a device identified by SN and ID, and relays its events and data
 * to registered callbacks. updateIpAndPort creates a DeviceSocket and connects it on a new thread.
 * On success a DeviceHeartbeat is attached and listeners hear onConnected; on failure the channel
 * closes and they hear onConnectFailed. Incoming bytes flow from socketListener to
 * notifyDataReceive, which parses them, feeds the heartbeat and passes datagrams that are not
 * heartbeat replies to the data receivers. A socket disconnect and a heartbeat failure both go
 * through handleDisconnected, which closes the socket and heartbeat before notifying listeners.
 */
package com.branoro.msmartsdk.access.local;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/*************************************************************
  * @Description: 设备连接通道类
***********************************************************/
public class DeviceChannel {
	public final String TAG = "DeviceChannel";
	
	public static final int DEFAULT_CONNECT_TIMEOUT = 3 * 1000; //default connect tcp timeout (ms)
	
	/** 设备连接回调 */
	public interface LanDeviceChannelListener {
		void onConnected(DeviceChannel deviceChannel);
		void onDisconnected(DeviceChannel deviceChannel);
		void onConnectFailed(DeviceChannel deviceChannel, int errorCode);
	}
	
	/** 设备通道数据接收监听器 */
	public interface LanDeviceChannelDataReceiver {
		void onReceiveData(DeviceChannel deviceChannel, WifiDatagram datagram);
	}
	
	public String deviceID;   //设备ID
	public final String deviceSN;   //设备SN
	public int connectTimeout;      //连接超时
	public String deviceIP;       //设备IP
	public int port;        //端口
	public DeviceSocket socket;   //内部TCP连接管理对象
	/**
	 * Volatile because it is replaced under the lock but read without it in notifyDataReceive,
	 * send and the heartbeat callback.
	 */
	public volatile DeviceHeartbeat heartbeat; //心跳对象。用于检测TCP连接是否断开
	public final Set<LanDeviceChannelListener> listeners;  //通道回调监听器
	public final Set<LanDeviceChannelDataReceiver> dataReceivers; //通道数据接收监听器
	
	/*************************************************************
	  * @Description: 初始化对象（此时发送给该通道的数据均会失败）
	  * @param deviceSN 设备SN号
	***********************************************************/
	public DeviceChannel(String deviceSN, String deviceID) {
		this.deviceID = deviceID;
		this.deviceSN = deviceSN;
		this.listeners = new CopyOnWriteArraySet<LanDeviceChannelListener>();
		this.dataReceivers = new CopyOnWriteArraySet<LanDeviceChannelDataReceiver>();
		connectTimeout = DEFAULT_CONNECT_TIMEOUT;
	}
	
	public DeviceSocket.DeviceChannelDataListener socketListener = new DeviceSocket.DeviceChannelDataListener() {
		@Override
		public void onDisconnected(DeviceSocket socket) {
			DeviceChannel.this.handleDisconnected();	
		}
		
		@Override
		public void onReceiveData(DeviceSocket socket, byte[] data) {
			DeviceChannel.this.notifyDataReceive(data);
		}
	};
	
	/** 连接成功 */
	private void handleConnected(){
		// Any previous heartbeat is destroyed first, so only one heartbeat monitors the current
		// socket.
		if (heartbeat != null) {
			heartbeat.destroy();
			heartbeat = null;
		}
		heartbeat = new DeviceHeartbeat(socket, deviceSN, deviceID);
		heartbeat.setHeartbeatListener(heartbeatListener);
		for(LanDeviceChannelListener listener : listeners ){
			listener.onConnected(this);
		}
	}
	
	/** 连接失败 */
	private void handleConnectFailed(int errCode){
		// Closing before notifying means listeners already see the channel as disconnected.
		close();
		for(LanDeviceChannelListener listener : listeners ){
			listener.onConnectFailed(this, errCode);
		}
	}
	
	/** 建立TCP连接(运行在工作线程) */
	private void connectSocket(DeviceSocket deviceSocket) {
		// Skips a socket that has been replaced or cleared since the thread started, and one that
		// is already mid-connect.
		if (socket == null || deviceSocket != socket || socket.isConnecting()) {
			return;
		}
		// Blocks for up to connectTimeout ms; 0 means success, and any other value is passed on as
		// the error code.
		int ret = deviceSocket.connect(connectTimeout);
		// Checked again because close or updateIpAndPort may have swapped the socket out during
		// the blocking connect; in that case no callbacks fire for the stale socket.
		if (socket == null || deviceSocket != socket) {
			return;
		}
		synchronized (this) {
			if (ret == 0) {
				handleConnected();
			} else {
				handleConnectFailed(ret);
			}
		}
	}
	
	/** 发送字节数据 */
	private synchronized boolean sendBytes(byte[] data){
		// Returns false when there is no socket or when the write fails.
		return socket != null && socket.sendData(data);
	}
	
	public DeviceHeartbeat.DeviceHeartbeatListener heartbeatListener = new DeviceHeartbeat.DeviceHeartbeatListener() {
		@Override
		public void onHeartbeatFailed(String devSN) {
			LogUtils.i(TAG,"onHeartbeatFailed devSN:"+ devSN);
			// Cleared before handleDisconnected, so close finds no heartbeat to destroy a second
			// time.
			if(heartbeat != null){
				heartbeat.destroy();
				heartbeat = null;
			}
			handleDisconnected();
		}
	};

	private void handleDisconnected() {
		LogUtils.d("notifyDisconnect");
		close();
		for(LanDeviceChannelListener listener : listeners ){
			listener.onDisconnected(this);
		}
	}

	/** 关闭 */
	public synchronized void close(){
		if(heartbeat != null){
			heartbeat.destroy();
			heartbeat = null;
		}
		if(socket != null) {
			socket.disconnect();
			socket = null;
		}
	}
	
	public int getConnectTimeout() {
		return connectTimeout;
	}

	/** 获取底层TCP连接 */
	public DeviceSocket getDeviceChannel() {
		return socket;
	}

	/** 获取设备ID */
	public String getDeviceID() {
		return deviceID;
	}

	/** 获取设备IP */
	public String getDeviceIP() {
		return deviceIP;
	}

	/** 获取设备端口 */
	public int getDevicePort() {
		return port;
	}

	/** 获取设备SN */
	public String getDeviceSN() {
		return deviceSN;
	}
	
	/** 是否已经连接 */
	public synchronized boolean isConnected() {
		return socket != null && socket.isConnected();
	}
	
	/** 通道数据接收通知 */
	public void notifyDataReceive(byte[] data){
		// Unparseable data is dropped before the heartbeat sees it.
		WifiDatagram wifiDatagram = WifiDatagram.parseDataBytes(data);
		if(wifiDatagram == null){
			LogUtils.e("error,wifiDatagram == null");
			return;
		}
		// Every valid datagram counts as activity for the heartbeat. Type -32645 heartbeat replies
		// stop there, and only other types reach the data receivers.
		if (heartbeat != null) {
			heartbeat.notifyDataReceive(data);
		}
		if (wifiDatagram.getMsgType() == -32645) {
			LogUtils.i("Heartbeat data!");
		}else{
			for(LanDeviceChannelDataReceiver receiver : dataReceivers){
				receiver.onReceiveData(this, wifiDatagram);
			}
		}
	}
	
	/** 注册数据接收监听器 */
	public boolean registerDeviceChannelDataReceiver(LanDeviceChannelDataReceiver receiver){
		return (receiver != null && dataReceivers.add(receiver));
	}
	
	/** 注册连接监听器 */
	public boolean registerDeviceChannelListener(LanDeviceChannelListener listener){
		return (listener != null && listeners.add(listener));
	}
	
	/** 解除数据接收监听器 */
	public boolean removeDeviceChannelDataReceiver(LanDeviceChannelDataReceiver receiver){
		return (receiver != null && dataReceivers.remove(receiver));
	}
	
	/** 解除连接监听器 */
	public boolean removeDeviceChannelListener(LanDeviceChannelListener listener){
		return (listener != null && listeners.remove(listener));
	}
	
	/** 通过TCP长连接发送数据 */
	public int send(WifiDatagram data) {
		// Returns -1 when not connected, for null input, when serializing gives null, or when the
		// write fails; otherwise returns the datagram's message ID.
		if(!isConnected() || data == null)
			return -1;
		byte[] bytes = data.toBytes();
		if(bytes == null)
			return -1;
		if(socket.sendData(bytes)){
			if (heartbeat != null) {
				// Outgoing traffic is reported to the heartbeat as well.
				heartbeat.notifyDataSend(bytes);
			}
			return data.getMsgID();
		}
		return -1;
	}
	
	/** 设置连接超时时间(ms) */
	public void setConnectTimeout(int millis){
		connectTimeout = millis;
	}
	
	/** 更新设备ID */
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	
	public void setHeartBeatEnable(boolean enable) {
		LogUtils.d("mDeviceHeartbeat:"+ heartbeat);
		if(heartbeat != null) {
			heartbeat.setHeartBeatEnable(enable);
		}
	}

	/** 通过设备IP和端口建立连接 */
	public synchronized void updateIpAndPort(String host, int port){
		// For the same host and port, an open socket just reruns handleConnected, which rebuilds
		// the heartbeat and notifies onConnected again, and a socket still connecting is left
		// alone. Any other case drops the current socket and starts a new one.
		if (socket != null) {
			if (TextUtils.equals(socket.getHost(), host) && socket.getPort() == port) {
				if (socket.isConnected()) {
					handleConnected();
					return;
				}
				if (socket.isConnecting()) {
					return;
				}
			}
			socket = null;
		}
		deviceIP = host;
		this.port = port;
		socket = new DeviceSocket(host, port);
		socket.setListener(socketListener);
		// Connecting runs off the caller's thread. The thread reads the socket field when it runs,
		// so it hands over whichever socket is current at that moment.
		new Thread(new Runnable() {
			@Override
			public void run() {
				connectSocket(socket);
			}
		}).start();
	}
}
