package com.branoro.msmartsdk.gateway;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.branoro.basecore.ai.b2b.core.net.WifiStateBroadcastReceiver;
import com.branoro.basecore.ai.b2b.core.net.WifiStateChangeObserver;
import com.branoro.basecore.ai.b2b.core.udp.ByteUtils;
import com.branoro.basecore.ai.b2b.core.udp.UDPResult;
import com.branoro.basecore.ai.b2b.core.udp.UDPResultCallback;
import com.branoro.basecore.ai.b2b.core.udp.UDPSender;
import com.branoro.basecore.ai.b2b.core.util.WifiUtil;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.mqtt.MSmartMQTTUtils;
import com.branoro.msmartsdk.mqtt.MSmartServerManager;
import com.videogo.util.Base64;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

public class GatewayFindService extends Service{
	/**
	 * Static, so every instance and caller shares one listener list. It stays null until
	 * addUDPDataReceiver first creates it.
	 */
	public static List<UDPDataReceiver>   receivers;
	public final static String TAG="gwAction";
	/**
	 * Listener for discovery results: onReceive gets a map with keys mac and ip, and onError gets
	 * a new Exception carrying the UDP error's message.
	 */
	public interface UDPDataReceiver{
		public void onReceive(HashMap<String,String> data);
		public void onError(Exception ex);
	}
	public GatewayFindService() {
	}

	/**
	 * Returns null, so clients cannot bind to this service and can only start it.
	 */
	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Reads bytes up to the first zero as the ID text, decoded with the platform default charset;
	 * for example, bytes 31 32 33 00 give "123".
	 */
	public String parseDeviceId(byte[] data){
		int len=0;
		while(len<data.length&&data[len]!=0){
			len++;
		}
		// 没有结束符时返回空串
		if(len==data.length){
			len=0;
		}
		return new String(data,0,len);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Timber.tag(TAG).d("GatewayFindService onCreate");
		// Registered on each onCreate. onWifiConnected repeats the search with the same UDP
		// settings as onStartCommand each time a connection is made.
		WifiStateBroadcastReceiver.registerObserver(new WifiStateChangeObserver() {
			@Override
			public void onWifiConnected() {
				// Clears the previous gateway before searching, so values from the earlier network
				// are not kept while no reply has arrived.
				MSmartServerManager.getInstance().clearGatewayInfo();
				Timber.tag(TAG).d("onWifiConnected called in thread:"+Thread.currentThread().getName());
				UDPSender.getInstance()
						.setInstructions(buildFindRequest())
						.setReceiveTimeOut(5*1000)
						.setTargetPort(1908)
						.setLocalReceivePort(1909)
						.setTargetIp("255.255.255.255")
						.start(new UDPResultCallback() {
							@Override
							public void onStart() {
								Timber.tag(TAG).d("UDPResultCallback onStart called");
							}

							@Override
							public void onCompleted() {
								Timber.tag(TAG).d("UDPResultCallback onCompleted called");
								// In this path the sender is stopped once the exchange completes;
								// the onStartCommand path only logs completion.
								UDPSender.getInstance().stop();
							}

							@Override
							public void onError(Throwable throwable) {
								Timber.tag(TAG).d("UDPResultCallback onError called throwable="+throwable.getMessage());
								// Stops the sender, reports the message to each listener as a new
								// Exception, then clears the gateway info.
								UDPSender.getInstance().stop();
								if(receivers!=null){
									for(UDPDataReceiver receiver:receivers){
										receiver.onError(new Exception(throwable.getMessage()));
									}

								}
								MSmartServerManager.getInstance().clearGatewayInfo();
							}

							@Override
							public void onNext(UDPResult result) {
								Timber.tag(TAG).d("UDPResultCallback onNext called result=" + result.toString()+" in thread:"+Thread.currentThread().getName());
								// Any decoding or parsing failure inside handleResponse is only
								// logged, and the reply is dropped.
								handleResponse(result.getResultData());
							}
						});

			}

			@Override
			public void onWifiDisabled() {
				// Drops the stored gateway values when Wi-Fi is turned off.
				MSmartServerManager.getInstance().clearGatewayInfo();
			}

		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Timber.tag(TAG).e("GatewayFindService onDestroy");
		// Stops any search still running when the service is destroyed.
		UDPSender.getInstance().stop();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Timber.tag(TAG).d("GatewayFindService onStartCommand");
		// Broadcasts the request to port 1908 and receives replies on local port 1909, with a
		// 5-second receive timeout.
		UDPSender.getInstance()
				.setInstructions(buildFindRequest())
				.setReceiveTimeOut(5*1000)
				.setTargetPort(1908)
				.setLocalReceivePort(1909)
				.setTargetIp("255.255.255.255")
				.start(new UDPResultCallback() {
					@Override
					public void onStart() {
						Timber.tag(TAG).d("UDPResultCallback onStart called");
					}

					@Override
					public void onCompleted() {
						Timber.tag(TAG).d("UDPResultCallback onCompleted called");
					}

					@Override
					public void onError(Throwable throwable) {
						Timber.tag(TAG).d("UDPResultCallback onError called throwable="+throwable.getMessage());
						UDPSender.getInstance().stop();
						if(receivers!=null){
							for(UDPDataReceiver receiver:receivers){
								receiver.onError(new Exception(throwable.getMessage()));
							}

						}
						MSmartServerManager.getInstance().clearGatewayInfo();
					}

					@Override
					public void onNext(UDPResult result) {
						Timber.tag(TAG).d("UDPResultCallback onNext called result=" + result.toString()+" in thread:"+Thread.currentThread().getName());
						handleResponse(result.getResultData());
					}
				});
		// Returns the base Service result, so the restart policy is the framework default.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Builds 13 bytes which, read as handleResponse reads a reply, are big-endian ints 1, 2 and 13
	 * followed by one byte 1; 13 is the message's own length. The bytes are Base64-encoded,
	 * AES-encrypted and sent as the bytes of the resulting string.
	 */
	private byte[] buildFindRequest() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("RHcbEfk");
		buffer.append("0");
		// handleResponse derives its key the same way, so the request and the reply share this
		// key.
		String aesKey = MSmartMQTTUtils.encryptKey(buffer.toString());
		byte[] findMsg = new byte[]{
				0x0,0x0,0x0,0x1,
				0x0,0x0,0x0,0x2,
				0x0,0x0,0x0,0xD,
				0x1};
		String encoded = Base64.encode(findMsg);
		String encrypted = EncodeAndDecodeUtils.getInstance().encodeAES(encoded, aesKey);
		return encrypted.getBytes();
	}

	/**
	 * Reverses buildFindRequest: the reply bytes become a string, which is AES-decrypted with the
	 * same derived key and Base64-decoded into a binary record.
	 */
	private void handleResponse(byte[] response) {
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("RHcbEfk");
			buffer.append("0");
			String aesKey = MSmartMQTTUtils.encryptKey(buffer.toString());
			String decrypData = EncodeAndDecodeUtils.getInstance().decodeAES(new String(response), aesKey);
			byte[] sourceData = Base64.decode(decrypData);
			// Header of three 4-byte ints at offsets 0, 4 and 8; they are only logged.
			int version = ByteUtils.byte4ToInt(ByteUtils.subBytes(sourceData,0,4));
			int type = ByteUtils.byte4ToInt(ByteUtils.subBytes(sourceData,4,4));
			int totalen = ByteUtils.byte4ToInt(ByteUtils.subBytes(sourceData,8,4));
			Timber.tag(TAG).d("version=" + version+"; type="+type+"; totallen="+totalen);
			// Fixed fields after the header are device ID at bytes 12–26, MAC at 27–46 (only the
			// first 12 bytes are used) and IP at 47–66, so a full record is at least 67 bytes.
			byte[] deviceIdbs = ByteUtils.subBytes(sourceData,12,15);
			byte[] macbs = ByteUtils.subBytes(sourceData,27,20);
			byte[] ipbbs = ByteUtils.subBytes(sourceData,47,20);
			int len = 0;
			for(int i=0;i<ipbbs.length;i++){
				if(ipbbs[i]!=0){
					len++;
				}else{
					break;
				}
			}
			byte[] ipBs = ByteUtils.subBytes(ipbbs,0,len);
			String deviceId = parseDeviceId(deviceIdbs);
			String mac = new String(ByteUtils.subBytes(macbs,0,12));
			String ip = new String(ipBs);
			Timber.tag(TAG).d("mac="+mac);
			Timber.tag(TAG).d("ip="+ip);
			Timber.tag(TAG).d("deviceId="+deviceId);
			// An ID of "0" is ignored and stop is not called, so the search goes on.
			if("0".equals(deviceId)){
				return;
			}else{
				HashMap<String,String> deviceData = new HashMap<String, String>();
				deviceData.put("mac",mac);
				deviceData.put("ip",ip);
				// Stores the values before stopping the sender and notifying listeners, so a
				// listener that reads MSmartServerManager in onReceive sees them; the map itself
				// carries only mac and ip.
				MSmartServerManager.getInstance().setGatewayMac(mac);
				MSmartServerManager.getInstance().setGatewayIP(ip);
				MSmartServerManager.getInstance().setRouterSSID(WifiUtil.getInstance(this).getCurrentSSID());
				MSmartServerManager.getInstance().setDeviceId(deviceId);
				UDPSender.getInstance().stop();
				if(receivers!=null){
					for(UDPDataReceiver receiver:receivers){
						receiver.onReceive(deviceData);
					}

				}

			}

		}catch (Exception ex){
			Timber.tag(TAG).e(ex.getMessage());
		}

	}

	/**
	 * Creates the list on first use. A listener already present, judged by equals, is not added
	 * again.
	 */
	public static void addUDPDataReceiver(UDPDataReceiver receiver){
		if(receivers==null){
			receivers = new CopyOnWriteArrayList<UDPDataReceiver>();
		}

		if(!receivers.contains(receiver)){
			receivers.add(receiver);
		}

	}

	/**
	 * Does nothing when the list is null or the listener is absent; any exception is only logged.
	 */
	public static void removeUDPDataReceiver(UDPDataReceiver receiver){
		try{
			if(receivers!=null){
				receivers.remove(receiver);
			}

		}catch(Exception ex){
			Timber.tag(TAG).e(ex.getMessage());
		}


	}

}
