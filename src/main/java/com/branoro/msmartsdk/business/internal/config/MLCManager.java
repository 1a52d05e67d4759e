/*
 * Encodes the connected Wi-Fi network's BSSID, the SSID, the password and two random values into
 * two repeating signal streams. One is a list of multicast group addresses under 239.x.x.x and the
 * other a list of broadcast datagram lengths, so each data byte travels as an address octet or a
 * length rather than as payload. startSendMulticast checks its input and the Wi-Fi state, stores
 * the caller's callback, cancels any running send and submits a new SendPacketTask. The task's
 * constructor builds both lists and reports through that callback. Its call loop then sends one
 * multicast datagram at a time, with a 10 ms sleep between sends, until the session is cancelled.
 */
package com.branoro.msmartsdk.business.internal.config;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.common.task.AsyncTaskCallback;
import com.branoro.msmartsdk.common.task.AsyncTaskHelper;
import com.branoro.msmartsdk.common.task.AsyncTaskResult;
import com.branoro.msmartsdk.common.task.AsyncTaskSession;
import com.branoro.msmartsdk.common.task.CallableTask;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MLCManager implements IMLCManager {

	public final static String TAG = MLCManager.class.getSimpleName();

	/**
	 * 广播端口
	 */
	public final static int BROADCAST_PORT = 0x3A99;
	/**
	 * 广播地址
	 */
	public final static String BROADCAST_ADDRESS = "255.255.255.255";
	/**
	 * socket多播端口
	 */
	public final static int MULTICAST_PORT = 5500;
	/**
	 * 数据发送回调
	 */
	public MSmartDataCallback<Void> callback;
	/**
	 * 本地多播端口
	 */
	public final static int MULTICAST_LOCAL_PORT = 0x4d2;

	/**
	 * 任务管理器
	 */
	public AsyncTaskHelper taskHelper;
	/**
	 * 发送组播数据包任务session
	 */
	public AsyncTaskSession taskSession;

	public MLCManager() {
		initTaskHelper();
	}

	@Override
	public void startSendMulticast(String password, String ssid, int[] random, MSmartDataCallback<Void> mSmartCallback) {
		Util.notNull(mSmartCallback, "startSendMulticast callBack");

		// An empty or null password and a null random array are rejected by exception, not through
		// the callback. ssid may be null or empty, which yields zero-length SSID data. random
		// needs at least two entries, because random[0] and random[1] are read when building both
		// lists.
		if (TextUtils.isEmpty(password) || random == null) {
			throw new InvalidParameterException("params is invalid!");
		}

		// Without Wi-Fi there is no BSSID to encode, so the call fails with error 4876 and leaves
		// any running send untouched.
		if (!NetworkMonitor.getInstance().getWifiMonitor().isWifiConnected()) {
			LogUtils.e(TAG, "start send msc failed : wifi is not connected");
			mSmartCallback.onError(new MSmartErrorMessage(4876, "wifi is not connected", null));
			return;
		}

		// The callback must be stored before the task is built, because the SendPacketTask
		// constructor reports through this field. Cancelling first makes a new start replace the
		// previous send rather than add to it.
		this.callback = mSmartCallback;
		stopSendMulticast();
		startSendTask(password, ssid, random);
	}

	@Override
	public void stopSendMulticast() {
		LogUtils.i(TAG, "stop send multicast ");
		//cancel send task
		if (taskSession != null) {
			// Cancelling the session is what ends the sending loop in SendPacketTask.call. Nothing
			// happens when no task was ever started.
			taskSession.cancelTask();
		}
	}

	/**
	 * 发送MLC数据包任务
	 */
	public class SendPacketTask extends CallableTask<Integer, Void> {
		/**
		 * Pause between consecutive multicast sends in call, which caps sending at about 100
		 * datagrams per second.
		 */
		public static final int SEND_INTERVAL_MS = 10;
		public static final String CHARSET_NAME = "UTF-8";

		/**
		 * Unsigned byte values 0..255 of the BSSID, SSID and password. Each CRC array holds a
		 * CRC16 as [low byte, high byte].
		 */
		public int[] bssidBytes;
		public int[] ssidCodes;
		public int ssidLength;
		public int[] ssidCrc;
		public int[] passwordCodes;
		public int passwordLength;
		public int[] passwordCrc;
		public int[] random;
		public ArrayList<String> multicastAddresses;
		public ArrayList<Integer> broadcastData;
		public MulticastSocket multicastSocket;
		public DatagramSocket broadcastSocket;

		public InetAddress address;
		public Iterator broadcastIterator;
		public Iterator multicastIterator;
		/**
		 * Written by onCancel and read by the loop in call, which may run on different threads,
		 * hence atomic.
		 */
		public AtomicBoolean cancelled = new AtomicBoolean(false);

		/**
		 * Runs on the caller's thread before the task is submitted, so every callback here fires
		 * synchronously inside startSendMulticast. onComplete means the data is built, not that
		 * anything was sent.
		 */
		public SendPacketTask(String password, String ssid, int[] random) {
			try {
				// Both strings are encoded as UTF-8, so a non-ASCII character adds several bytes,
				// and every length below counts bytes, not characters.
				if (!TextUtils.isEmpty(ssid)) {
					byte[] ssids = ssid.getBytes(CHARSET_NAME);
					int ssidLength = ssids.length;

					ssidCodes = new int[ssidLength];
					for (int index = 0; index < ssidLength; index++) {
						// toUnsigned maps Java's signed bytes to 0..255, e.g. -1 becomes 255.
						ssidCodes[index] = toUnsigned(ssids[index]);
					}

					this.ssidLength = ssidLength;
					ssidCrc = calcCrc16(ssids, ssidLength);
				} else {
					ssidCodes = new int[0];
					this.ssidCrc = new int[0];
				}

				byte[] passwords = password.getBytes(CHARSET_NAME);
				int passwordLength = passwords.length;

				passwordCodes = new int[passwordLength];
				for (int index = 0; index < passwordLength; index++) {
					passwordCodes[index] = toUnsigned(passwords[index]);
				}

				this.passwordLength = passwordLength;
				passwordCrc = calcCrc16(passwords, passwordLength);
			} catch (UnsupportedEncodingException e) {
				callback.onError(new MSmartErrorMessage(4873, "UnsupportedEncodingException", null));
				LogUtils.e(TAG, "create SendPacketTask failed : " + e.toString());
			}

			// The BSSID is split into six numbers that become octets of the three BSSID multicast
			// addresses.
			String bssid = NetworkMonitor.getInstance().getWifiMonitor().getConnectWifiInfo().getBSSID();

			// On a missing BSSID the error 4872 is reported and neither list is built.
			if (TextUtils.isEmpty(bssid)) {
				LogUtils.e(TAG, "SendPacketTask create failed ! bssid is null! please check the network!");
				callback.onError(new MSmartErrorMessage(4872, "bssid is null,please check the network", null));
				return;
			}

			bssidBytes = parseMac(bssid);
			this.random = random;

			buildMulticastAddresses();
			buildBroadcastData();

			callback.onComplete(null);
			LogUtils.i(TAG, "start send MLC packet :  random: " + Util.intArrayToHexString(this.random));
		}

		/**
		 * @return 多播地址
		 */
		private String buildAddress(int a, int b, int c) {
			return "239." + a + "." + b + "." + c;
		}

		/**
		 * 发送长度为data的广播数据包
		 */
		private void sendBroadcast(int data) {
			// The value is the datagram's length, not its content: a zero-filled buffer of that
			// many bytes goes to the broadcast address on BROADCAST_PORT, so 0x106 sends 262
			// bytes.
			if (data < 0) {
				data += 256;
			}

			try {
				// The socket is created lazily and reused. Any failure closes and nulls it so the
				// next call builds a new one, and the error is only logged.
				if (broadcastSocket == null) {
					broadcastSocket = new DatagramSocket();
					broadcastSocket.setReuseAddress(true);// 设置重用
				}
				byte[] sendDataBuf = new byte[data];

				DatagramPacket dp = new DatagramPacket(sendDataBuf, sendDataBuf.length,
						InetAddress.getByName(BROADCAST_ADDRESS), BROADCAST_PORT);

				broadcastSocket.send(dp);

			} catch (SocketException e) {
				closeBroadcastSocket();
				LogUtils.e(TAG, "create broadcast socket failed : " + e.getMessage());
			} catch (UnknownHostException e) {
				closeBroadcastSocket();
				LogUtils.e(TAG, "create broadcast socket failed : " + e.getMessage());
			} catch (IOException e) {
				closeBroadcastSocket();
				LogUtils.e(TAG, "create broadcast socket failed : " + e.getMessage());
			}
		}

		/**
		 * 发送组播
		 *
		 * @param multicastAddress 组播地址
		 */
		private void sendMulticast(String multicastAddress) {
			// Without the property the payload is a single byte, and only the destination group
			// address carries data.
			byte[] senderBJbytes = "a".getBytes();
			try {
				// setting msmartsdk.mlc.multicast: a host taking the datagrams in place of the groups, each then
				// carrying its group address (a receiver cannot read a datagram's destination)
				String host = System.getProperty("msmartsdk.mlc.multicast");
				if (host != null) {
					senderBJbytes = multicastAddress.getBytes();
				}
				address = InetAddress.getByName(host != null ? host : multicastAddress);
				// Bound once to MULTICAST_LOCAL_PORT and reused for every send. The error handlers
				// below close and null it so the next send rebinds.
				if (multicastSocket == null) {
					multicastSocket = new MulticastSocket(MULTICAST_LOCAL_PORT);
				}
				DatagramPacket dgPacket = new DatagramPacket(senderBJbytes, senderBJbytes.length, address, MULTICAST_PORT);
				multicastSocket.send(dgPacket);

			} catch (UnknownHostException e) {
				closeMulticastSocket();
				LogUtils.e(TAG, "send multicast failed : " + e.toString());
			} catch (SocketException e) {
				closeMulticastSocket();
				LogUtils.e(TAG, "send multicast failed : " + e.toString());
			} catch (IOException e) {
				closeMulticastSocket();
				LogUtils.e(TAG, "send multicast failed : " + e.toString());
			}
		}

		/**
		 * create data packet
		 */
		private void buildBroadcastData() {
			// The header frame holds 6, 0x0e, 4 and 4, then the password length, SSID length and
			// both random values each ORed with 0x100. It ends with a CRC8 over 0x04 and those
			// four values. ORing with 0x100 moves a data byte into 256..511.
			broadcastData = new ArrayList<Integer>();
			broadcastData.add(6);
			broadcastData.add(0x0e);
			broadcastData.add(4);
			broadcastData.add(4);
			broadcastData.add(0x100 | passwordLength);
			broadcastData.add(0x100 | ssidLength);
			broadcastData.add(0x100 | random[0]);
			broadcastData.add(0x100 | random[1]);

			// Casting to byte keeps only the low eight bits of each length and random value.
			int crc = calcCrc8(new byte[]{0x04, (byte) passwordLength, (byte) ssidLength, (byte) random[0], (byte) random[1]});
			broadcastData.add(crc);

			List<ArrayList<Integer>> packets1 = new ArrayList<ArrayList<Integer>>();
			if (ssidLength != 0) {
				// Count of four-byte SSID packets, rounded up: 5 bytes give 2, 8 give 2, 4 give 1.
				int packetCount = (ssidLength % 4 != 0 | ssidLength / 4 == 0) ? ssidLength / 4 + 1 : ssidLength / 4;
				for (int i = 0; i < packetCount; i++) {
					ArrayList<Integer> packet = new ArrayList<Integer>();
					packet.add(6);
					packet.add(0x0e);
					// SSID packet i carries the header 0x08 | (i << 4) twice, giving 0x08, 0x18,
					// 0x28 and so on. The same header is the first of the five bytes fed to its
					// CRC8.
					int packetHeader = 0x08 | (i << 4);
					packet.add(packetHeader);
					packet.add(packetHeader);
					byte[] buf = new byte[5];
					buf[0] = (byte) packetHeader;
					for (int j = 0; j < 4; j++) {
						// Only the last packet of a length not divisible by four is padded.
						// Missing bytes are sent as 0x100 and count as 0 in the CRC, so a 5-byte
						// SSID's second packet carries byte 4 and three pads.
						if ((ssidLength % 4 != 0) && (i == packetCount - 1)) {
							if (i * 4 + j >= ssidLength) {
								packet.add(0x100);
								buf[j + 1] = 0;
							} else {
								packet.add(ssidCodes[i * 4 + j] | 0x100);
								buf[j + 1] = (byte) ssidCodes[i * 4 + j];
							}
						} else {
							packet.add(ssidCodes[i * 4 + j] | 0x100);
							buf[j + 1] = (byte) ssidCodes[i * 4 + j];
						}
					}
					packet.add(calcCrc8(buf));

					packets1.add(packet);
				}

			}

			List<ArrayList<Integer>> packets2 = new ArrayList<ArrayList<Integer>>();
			// Same rounding as for the SSID. startSendMulticast rejects an empty password, so on
			// that path at least one packet is built.
			int packetCount = (passwordLength % 4 != 0 | passwordLength / 4 == 0) ? passwordLength / 4 + 1 : passwordLength / 4;
			for (int i = 0; i < packetCount; i++) {
				ArrayList<Integer> packet = new ArrayList<Integer>();
				packet.add(6);
				packet.add(0x0e);
				// Password headers start one step higher, at 0x14, 0x24 and so on, with 0x04
				// rather than 0x08 in the low bits.
				int packetHeader = 0x04 | ((i + 1) << 4);
				packet.add(packetHeader);
				packet.add(packetHeader);
				byte[] buf = new byte[5];
				buf[0] = (byte) packetHeader;
				for (int j = 0; j < 4; j++) {
					if ((passwordLength % 4 != 0) && (i == packetCount - 1)) {
						if (i * 4 + j >= passwordLength) {
							packet.add(0x100);
							buf[j + 1] = 0;

						} else {
							packet.add(passwordCodes[i * 4 + j] | 0x100);
							buf[j + 1] = (byte) passwordCodes[i * 4 + j];

						}
					} else {
						packet.add(passwordCodes[i * 4 + j] | 0x100);
						buf[j + 1] = (byte) passwordCodes[i * 4 + j];

					}
				}
				packet.add(calcCrc8(buf));

				packets2.add(packet);
			}

			int packetsLength1 = packets1.size();
			int packetsLength2 = packets2.size();
			List<ArrayList<Integer>> packets3 = new ArrayList<ArrayList<Integer>>();
			// Interleaves the two packet lists. For 2 SSID and 3 password packets the order is s0,
			// p0, s1, p1, p2.
			for (int i = 0; i < ((packetsLength1 > packetsLength2) ? packetsLength1 : packetsLength2); i++) {
				if (i < packets1.size()) {
					packets3.add(packets1.get(i));
				}
				if (i < packets2.size()) {
					packets3.add(packets2.get(i));
				}
			}
			for (ArrayList<Integer> list : packets3) {
				broadcastData.addAll(list);
			}

			// sendNextBroadcast rewinds this iterator when it is exhausted, so the whole frame
			// repeats.
			broadcastIterator = broadcastData.iterator();

			LogUtils.i(TAG, "init broadcast data list success ");
		}

		/**
		 * 创建组播地址
		 */
		private void buildMulticastAddresses() {
			multicastAddresses = new ArrayList<String>();
			multicastAddresses.add(buildAddress(8, this.bssidBytes[1], this.bssidBytes[0]));

			multicastAddresses.add(buildAddress(9, this.bssidBytes[3], this.bssidBytes[2]));

			multicastAddresses.add(buildAddress(10, this.bssidBytes[5], this.bssidBytes[4]));

			multicastAddresses.add(buildAddress(0, this.ssidLength, this.ssidLength));

			if (ssidLength != 0) {
				// Pairs of SSID bytes, rounded up, each sent as 239.(32 + pair).(second).(first).
				// For codes c0 c1 c2, pair 0 gives 239.32.c1.c0, and the odd last pair gives
				// 239.33.0.c2.
				int packetCount = (ssidLength % 2 != 0 | ssidLength / 2 == 0) ? ssidLength / 2 + 1 : ssidLength / 2;
				int firstByte = 0;
				int secondByte = 0;
				for (int i = 0; i < packetCount; i++) {
					for (int j = 0; j < 2; j++) {
						if ((ssidLength % 2 != 0) && (i == packetCount - 1)) {
							if (i * 2 + j < ssidLength) {
								firstByte = ssidCodes[i * 2 + j];
							} else {
								secondByte = 0;
							}
						} else {
							secondByte = ssidCodes[i * 2 + j];
							firstByte = ssidCodes[i * 2];
						}
					}
					multicastAddresses.add(buildAddress(i + 32, secondByte, firstByte));
				}
				// CRC16 of the SSID bytes, with the high byte in the third octet and the low byte
				// in the fourth.
				multicastAddresses.add(buildAddress(96, ssidCrc[1], ssidCrc[0]));

			} else {
				multicastAddresses.add(buildAddress(96, 0, 0));
			}

			multicastAddresses.add(buildAddress(8, this.bssidBytes[1], this.bssidBytes[0]));

			multicastAddresses.add(buildAddress(9, this.bssidBytes[3], this.bssidBytes[2]));

			multicastAddresses.add(buildAddress(10, this.bssidBytes[5], this.bssidBytes[4]));

			multicastAddresses.add(buildAddress(16, passwordLength, passwordLength));

			multicastAddresses.add(buildAddress(17, 0, 0));

			multicastAddresses.add(buildAddress(18, random[0], random[0]));

			multicastAddresses.add(buildAddress(19, random[1], random[1]));

			if (passwordLength != 0) {
				// Password pairs use group 64 + pair with the same byte placement as the SSID,
				// though here firstByte holds the later byte. Codes p0 p1 p2 give 239.64.p1.p0
				// then 239.65.0.p2.
				int packetCount = (passwordLength % 2 != 0 | passwordLength / 2 == 0) ? passwordLength / 2 + 1 : passwordLength / 2;
				int firstByte = 0;
				int secondByte = 0;
				for (int i = 0; i < packetCount; i++) {
					for (int j = 0; j < 2; j++) {
						if ((passwordLength % 2 != 0) && (i == packetCount - 1)) {
							if (i * 2 + j < passwordLength) {
								secondByte = passwordCodes[i * 2 + j];
							} else {
								firstByte = 0;
							}
						} else {
							firstByte = passwordCodes[i * 2 + j];
							secondByte = passwordCodes[i * 2];
						}
					}
					multicastAddresses.add(buildAddress(i + 64, firstByte, secondByte));
				}
				multicastAddresses.add(buildAddress(112, passwordCrc[1], passwordCrc[0]));

			}
			multicastIterator = multicastAddresses.iterator();
		}

		private void sleep(int ms) throws InterruptedException {
			Thread.sleep(ms);
		}

		private int toUnsigned(byte b) {
			return (b < 0 ? b + 256 : b);
		}

		/**
		 * Reads each colon-separated part as hex, so "0a" gives 10. Fewer than six parts leave the
		 * rest 0, more than six throw ArrayIndexOutOfBoundsException, and a part that is not hex
		 * throws NumberFormatException.
		 */
		private int[] parseMac(String macStr) {
			int[] mac = new int[6];
			String[] parts = macStr.split(":");
			for (int i = 0; i < parts.length; i++) {
				mac[i] = Integer.parseInt(parts[i], 16);
			}
			return mac;
		}

		/**
		 * Wraps to the start of the list at its end, so the address sequence repeats for as long
		 * as call keeps looping.
		 */
		private void sendNextMulticast() {
			if (!multicastIterator.hasNext()) {
				multicastIterator = multicastAddresses.iterator();
			}
			sendMulticast((String) multicastIterator.next());
		}

		/**
		 * Same wrap-around over broadcastData, with each value becoming one datagram length.
		 */
		private void sendNextBroadcast() {
			if (!broadcastIterator.hasNext()) {
				broadcastIterator = broadcastData.iterator();
			}
			sendBroadcast((Integer) broadcastIterator.next());
		}

		/**
		 * 关闭广播socket
		 */
		private void closeBroadcastSocket() {
			if (broadcastSocket != null) {
				if (broadcastSocket.isConnected()) {
					broadcastSocket.disconnect();
				}
				broadcastSocket.close();
				broadcastSocket = null;
			}
			LogUtils.d(TAG, "close broadcast socket");
		}

		/**
		 * 关闭多播socket
		 */
		private void closeMulticastSocket() {
			if (multicastSocket != null) {
				if (multicastSocket.isConnected()) {
					multicastSocket.disconnect();
				}
				multicastSocket.close();
				multicastSocket = null;
			}
			LogUtils.d(TAG, "close multicast socket");
		}

		@Override
		public void onCancel() {
			super.onCancel();
			// Sets the flag read by the loop in call, which stops after its current send and
			// sleep.
			cancelled.set(true);
		}

		@Override
		public AsyncTaskResult<Void> call() {
			try {
				// An interrupt during the sleep also ends sending. Either way the task reports
				// success with no value.
				while (!cancelled.get()) {
					sendNextMulticast();
					sleep(SEND_INTERVAL_MS);
				}
			} catch (InterruptedException e) {
			}

			return getSuccessTaskResult(null, null);
		}
	}

	/**
	 * @return crc8校验
	 */
	private int calcCrc8(byte[] data) {
		// Bitwise CRC8 shifting right with polynomial 0x8c, starting from 0. The final step forces
		// bit 0 to 1, so the result is always odd, in 1..255.
		int key = 0;
		for (byte datum : data) {
			int d = datum & 0xff;
			key ^= d;
			for (int i = 0; i < 8; i++) {
				if ((key & 0x01) != 0) {
					key = (key >> 1) ^ 0x8c;
				} else {
					key >>= 1;
				}
			}
		}
		return (key & 0xfe) | 1;
	}

	/**
	 * @param length 参与校验的字节数
	 * @return crc16校验
	 */
	private int[] calcCrc16(byte[] data, int length) {
		int crc = 0;
		for (int i = 0; i < length; i++) {
			// CRC16 over the first length bytes, MSB first, polynomial 0x1021, starting from 0.
			// Negative bytes sign-extend here, but only bits above 15 differ and left shifts never
			// bring them down, so the mask below leaves the unsigned result.
			crc ^= (data[i] << 8);
			for (int j = 0; j < 8; j++) {
				if ((crc & 0x8000) != 0) {
					crc = ((crc << 1) ^ 0x1021);
				} else {
					crc <<= 1;
				}
			}
		}
		crc &= 0xffff;
		// Returned as [low byte, high byte]. buildMulticastAddresses writes index 1 into the third
		// octet.
		return new int[]{crc & 0xff, (crc >> 8) & 0xff};
	}

	/**
	 * 发送MLC数据包任务
	 *
	 * @param password 密码
	 * @param ssid     SSID
	 * @param random   随机数
	 */
	private void startSendTask(final String password, final String ssid, final int[] random) {
		// The task is built here on the caller's thread, and its session is kept so
		// stopSendMulticast can cancel it. This callback only logs cancellation and ignores the
		// task's success result.
		taskSession = taskHelper.submitTask(new SendPacketTask(password, ssid, random), new AsyncTaskCallback<Void>() {

			@Override
			public void onComplete(Void nullValue) {
			}

			@Override
			public void onTaskCancelled() {
				super.onTaskCancelled();
				LogUtils.w(TAG, " send mlc packet task is cancelled! ");
			}
		});
	}

	private void initTaskHelper() {
		taskHelper = new AsyncTaskHelper(false);
	}

}
