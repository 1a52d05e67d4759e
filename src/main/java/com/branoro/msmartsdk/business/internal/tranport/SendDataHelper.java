/*
 * Sends a byte payload to an appliance, choosing the route by the state of that appliance's
 * channel in the device pool. sendDevData uses the local channel when it is connected. Otherwise
 * it wraps the payload in a datagram, turns it into a decimal string, AES-128 encodes it with the
 * SDK data key, and sends it through the server manager. On both routes sendDevData returns the
 * generated message ID and reports to the optional callback, adding that ID to any error extras.
 * sendDevDataByLan and sendDevDataByWan each take one route only and return a session handle, or
 * null, instead of taking a callback.
 */
package com.branoro.msmartsdk.business.internal.tranport;

import android.os.Bundle;

import com.branoro.msmartsdk.access.B2BServerManager;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.response.DeviceTransparentResult;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportHelper;
import com.branoro.msmartsdk.access.common.transport.TransportRequest;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.common.transport.TransportSession;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.response.DataTransportResult;
import com.branoro.msmartsdk.access.local.response.DefaultDataResolver;
import com.branoro.msmartsdk.access.security.SecurityUtils;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public class SendDataHelper {

	public static final String LOG_TAG = "SendDataHelper";

	
	/**
	 * Returns -1 when no channel is registered for the ID, otherwise the message ID. The ID is
	 * returned before any reply arrives, so callers can match it to the "messageId" put into error
	 * extras.
	 */
	public static int sendDevData(final String applianceId, byte[] data,
			final MSmartDataCallback<byte[]> dataCallback) {
		DeviceChannel deviceChannel = DevicePoolManager
				.getInstance().getDeviceChannelByID(applianceId);
		if (deviceChannel == null) {
			LogUtils.e(LOG_TAG, "Error,sendDevData,deviceChannel == null");
			return -1;
		}
		// One ID serves the request and both callbacks; the local success path uses it to ignore
		// replies that belong to other messages.
		final int messageId = WifiDatagram.createMessageID();

		if (deviceChannel.isConnected()) {
			TransportRequest request = new TransportRequest(applianceId,
					(short) 32,
					(short)0x8020,
					messageId, data);
			new TransportHelper().transportData(deviceChannel, request,
					new DefaultDataResolver(DataTransportResult.class),
					new TransportCallback<DataTransportResult>() {
						@Override
						public void onResponseSuccess(TransportResponse<DataTransportResult> response) {
							if(dataCallback != null) {
								// A success with no datagram, or with a different message ID,
								// calls neither onComplete nor onError, so the caller hears
								// nothing for that reply.
								if(response.getWifiDatagram() != null && messageId == response.getWifiDatagram().getMsgID()) {
									dataCallback.onComplete(response.getResult().getData());
								}
							}
						}

						@Override
						public void onResponseFailure(int code, String errorMessage, Bundle extras) {
							if(dataCallback != null) {
								// The transport may pass null extras, so a fresh Bundle is made to
								// hold messageId.
								if (extras == null) {
									extras = new Bundle();
								}
								extras.putInt("messageId",messageId);
								dataCallback.onError(new MSmartErrorMessage(code,errorMessage,extras));
							}
						}
					});
		} else {
			// Not reachable on the local network: send the encrypted datagram through the cloud
			String encodeData = Util.bytesToDecString(WifiDatagram
					.buildDatagram(data, (short) 32, messageId,
							applianceId, false, false).toBytes());
			// The same data key from SDKContext is used to encode this request and to decode its
			// reply.
			B2BServerManager.deviceTransport(
					SecurityUtils
							.encodeAES128(encodeData, SDKContext.getInstance()
									.getDataKey()), applianceId,
					new MSmartDataCallback() {
						@Override
						public void onComplete(Object result) {
							// Undoes the request encoding in reverse order: AES-128 decode to a
							// decimal string, then back to raw bytes.
							byte[] originBytes = Util
									.decStringToBytes(SecurityUtils
											.decodeAES128(
                                                    (String) result, SDKContext
                                                    .getInstance().getDataKey()));
							LogUtils.d("Replay by wan request:"
									+ Util.bytesToSpaceHexString(originBytes));
							WifiDatagram wifiDatagram = WifiDatagram
									.parseDataBytes(originBytes);
							// If the bytes do not parse as a datagram, the callback gets null
							// instead of an error.
							byte[] responseBytes = null;
							if (wifiDatagram != null) {
								responseBytes = wifiDatagram.getBody();
							}
							if(dataCallback != null) {
								dataCallback.onComplete(responseBytes);
							}
							// After the callback runs, the raw reply bytes are also handed to the
							// channel, so its listeners see cloud replies as well.
							deviceChannel.notifyDataReceive(originBytes);
						}

						@Override
						public void onError(MSmartErrorMessage errorMessage) {
							if (dataCallback != null) {
								Bundle bundle = null;
								// Existing extras are reused, so messageId is added next to
								// whatever the cloud error already carried.
								if(errorMessage.getExtras() != null) {
									bundle = (Bundle) errorMessage.getExtras();
								}else {
									bundle = new Bundle();
								}
								bundle.putInt("messageId",messageId);
								errorMessage.setExtras(bundle);
                                dataCallback.onError(errorMessage);
							}
						}
					});
		}
		return messageId;
	}
	
	/**
	 * Returns null when the channel is missing or not connected. No callback is given, so results
	 * come only through the returned session.
	 */
	public static TransportSession<DataTransportResult> sendDevDataByLan(String applianceId,byte[] data) {
		DeviceChannel deviceChannel = DevicePoolManager
				.getInstance().getDeviceChannelByID(applianceId);

		TransportSession<DataTransportResult> session = null;
		if (deviceChannel != null && deviceChannel.isConnected()) {
			TransportRequest request = new TransportRequest(applianceId, (short) 32,
					(short)0x8020, WifiDatagram.createMessageID(), data);
			session = new TransportHelper().transportData(deviceChannel, request, new DefaultDataResolver(DataTransportResult.class),null);
		} 
		
		return session;
	}
	
	/**
	 * Returns null only when buildDatagram does; submitRequest(null) sends without a callback, so
	 * the reply is read from the returned session.
	 */
	public static HttpSession<DeviceTransparentResult> sendDevDataByWan(
			String applianceId, byte[] data) {
		WifiDatagram wifiDatagram = WifiDatagram.buildDatagram(data,
				(short) 32,
				WifiDatagram.createMessageID(), applianceId, false, false);
		if (wifiDatagram != null) {
			String encodeData = SecurityUtils.encodeAES128(
					Util.bytesToDecString(wifiDatagram.toBytes()),
					SDKContext.getInstance().getDataKey());
			return new DeviceRequest().getDevTransparentReqContext(encodeData,
					applianceId).submitRequest(null);
		}
		return null;
	}
	
}
