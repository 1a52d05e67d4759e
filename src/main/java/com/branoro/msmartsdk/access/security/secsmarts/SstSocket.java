/*
 * A TCP socket that reads one framed message per receive call, sizing the body from the header.
 * Each incoming frame and each outgoing message passes through SstPacketAnalyze together with the
 * device bound to this socket. sstConnect must run before send or receive: it finds the device by
 * the remote IP and sets handShakeOver only after the legacy check or key exchange succeeds. close
 * clears this socket's TCP key in SstKeyManager before closing.
 */
package com.branoro.msmartsdk.access.security.secsmarts;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAnalyze;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstPacketAnalyze;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDevice;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDeviceManager;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstKeyManager;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstSetting;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SstSocket extends Socket {

	/**
	 * 从以 "ZZ" 开头的报文头中读取报文总长度，无效时返回 -1
	 */
	private int getLengthFromHeader(byte[] headerBytes) {
		if (headerBytes != null && headerBytes.length >= 6
				&& (headerBytes[0] & 0xFF) == 'Z'
				&& (headerBytes[1] & 0xFF) == 'Z') {
			// Bytes 4 and 5 hold the total frame length, low byte first: 0x20 and 0x01 give 0x0120
			// = 288.
			return (headerBytes[4] & 0xFF) | ((headerBytes[5] & 0xFF) << 8);
		} else {
			return -1;
		}
	}

	/**
	 * 读取指定长度的数据，流结束前未读到任何数据时返回 -1
	 */
	private int readBody(byte[] buf, int length) throws IOException {
		int total = 0;
		// One read may return fewer bytes than asked, so this loops. If the stream ends after
		// partial data, the partial count is returned and the caller uses only that many bytes.
		while (total < length) {
			int n = this.getInputStream().read(buf, total, length - total);
			if (n == -1) {
				return total == 0 ? -1 : total;
			}
			total += n;
		}
		return total;
	}

	/**
	 * socket关联的SstKeyManager
	 */
	public SstKeyManager keyManager;
	public SstDeviceManager deviceManager;

	public SstDevice device;

	public volatile boolean handShakeOver;

	public SstPacketAnalyze packetAnalyze;

	public int sendCount;

	public int recvCount;

	/**
	 * 创建未连接的套接字。
	 */
	public SstSocket() {
		handShakeOver = false;
		packetAnalyze = new SstPacketAnalyze();
		keyManager = SstKeyManager.getInstance();
		deviceManager = SstDeviceManager.getInstance();
	}

	/**
	 * 关闭此套接字。
	 * 
	 * @note SstSocket closed,so should clear the tcpKey in this socket, set the
	 *       handShakeOver flag = false
	 */
	@Override
	public void close() throws IOException {
		keyManager.clearTcpKeyBySocket(this);
		handShakeOver = false;
		super.close();
	}

	public int getRecvCount() {
		return recvCount;
	}

	public int getSendCount() {
		return sendCount;
	}

	public boolean isHandShakeOver() {
		return handShakeOver;
	}

	@SuppressLint("NewApi")
	public int receive(byte[] revBuf) throws IOException {
		// deviceSocket.receive
		if (revBuf == null || revBuf.length < SstSetting.HEAD_LENGTH) {
			LogUtils.e("revBuf == null || revBuf.length < SstSetting.HEAD_LENGTH");
			return 0;
		}

		// 取出消息头，根据消息头知道长度
		byte[] recvHead = new byte[SstSetting.HEAD_LENGTH];
		// The header is read with a single call and is not retried, so a short read returns 0 and
		// the bytes already read are not kept.
		int len = this.getInputStream().read(recvHead, 0, SstSetting.HEAD_LENGTH);
		if (len == -1) {
			LogUtils.d("receive len == -1, socket = " + this + " len = " + len);
			return -1;
		} else if (len < SstSetting.HEAD_LENGTH) {
			LogUtils.d("receive len <= SstSetting.HEAD_LENGTH, socket = " + this + " len = " + len);
			return 0;
		}

		byte[] recvBody;
		int bodyLen;

		if (packetAnalyze.isSstPackage(recvHead)) {
            SstAnalyze sstAnalyze = new SstAnalyze("tcp");
			// For SST frames this length counts only the body, so it is added to the header
			// length. A frame that would not fit in revBuf returns 0 before its body is read.
			int dataLen = sstAnalyze.getLength(recvHead);
			if (dataLen < 0) {
				LogUtils.e("receive invalid length, recvHead:" + Util.bytesToHexString2(recvHead));
				return 0;
			}
			int pkgLen = len + dataLen;
			if (pkgLen > revBuf.length) {
				// 数据长度不够
				LogUtils.d("recvBuf 数据长度不够，需要: " + revBuf.length + len);
				return 0;
			}

			bodyLen = dataLen;
			recvBody = new byte[bodyLen];
			bodyLen = readBody(recvBody, bodyLen);
			if (bodyLen < 0) {
				return -1;
			}
		} else {
			int headLength = getLengthFromHeader(recvHead);
			if (headLength != -1) {
				// Here the header value is the whole frame length, so the header is subtracted: a
				// value of 288 leaves 288 minus HEAD_LENGTH body bytes.
				bodyLen = headLength - len;
				if (bodyLen < 0) {
					LogUtils.e("receive invalid length, recvHead:" + Util.bytesToHexString2(recvHead));
					return 0;
				}
				int pkgLen = len + bodyLen;
				if (pkgLen > revBuf.length) {
					// 数据长度不够
					LogUtils.d("recvBuf 数据长度不够，需要: " + revBuf.length + len);
					return 0;
				}

				// 按照实际的body长度申请
				recvBody = new byte[bodyLen];
				bodyLen = readBody(recvBody, bodyLen);
				if (bodyLen < 0) {
					return -1;
				}
			} else {
				// An unrecognized header reads no body. A zero-filled buffer covering the rest of
				// revBuf is still handed to the analyzer below.
				LogUtils.e("receive invalid data, recvHead:" + Util.bytesToHexString2(recvHead));
				bodyLen = revBuf.length - len;
				recvBody = new byte[bodyLen];
			}
		}

		if (len > 0) {
			// 拼接到revBuf
			byte[] resultBytes = new byte[SstSetting.HEAD_LENGTH + bodyLen];
			System.arraycopy(recvHead, 0, resultBytes, 0, SstSetting.HEAD_LENGTH);

			System.arraycopy(recvBody, 0, resultBytes, SstSetting.HEAD_LENGTH, bodyLen);

			// 包解析
			byte[] recvBytes = packetAnalyze.tcpDataAnalyze(resultBytes, device, this, null);
			if (recvBytes != null && recvBytes.length > 0) {
				// 拷贝数据到revBuf
				System.arraycopy(recvBytes, 0, revBuf, 0, recvBytes.length);
				return recvBytes.length;
			} else {
				return 0;
			}
		} else {
			LogUtils.d("receive len <= 0, socket = " + this.hashCode());
			return bodyLen;
		}

	}

	public void send(byte[] sendBuf) throws IOException {
		if (null == sendBuf) {
			throw new IllegalArgumentException("Send message is null");
		}

		// 包组合
		// 如果返回长度不为空，则说明这般返回待发送字节；如果返回长度为空，说明告诉调用方法，不用发送数据了
		sendBuf = packetAnalyze.msg2TcpSst(this, sendBuf, device);

		// 数据发送
		if (sendBuf != null) {
			this.getOutputStream().write(sendBuf);
		} else {
			LogUtils.e("sendBuf is null");
		}
	}

	public synchronized void setHandShakeDone(boolean handShakeOver) {
		this.handShakeOver = handShakeOver;
	}

	public synchronized void setRecvCount(int recvCount) {
		// The value is stored modulo 65535, so 65535 becomes 0 and 65536 becomes 1.
		this.recvCount = recvCount % 65535;
	}

	/**
	 * 设置发送计数
	 */
	public synchronized void setSendCount(int sendCount) {
		LogUtils.d("socket = " + this.hashCode() + ". setSendCount = " + sendCount);
		this.sendCount = sendCount % 65535;
	}

	/**
	 * 连接 TCP.
	 * 
	 * @note If have handShake process, will do it here
	 */
	public boolean sstConnect(SocketAddress remoteAddr) throws IOException {
		this.setHandShakeDone(false);
		// A timeout of 0 makes connect wait with no time limit.
		return this.sstConnect(remoteAddr, 0);
	}

	public boolean sstConnect(SocketAddress remoteAddr, int timeout) throws IOException {
		this.setHandShakeDone(false);

		super.connect(remoteAddr, timeout);
		if (this.isConnected()) {
			// The cast requires remoteAddr to be an InetSocketAddress. The device is looked up by
			// the remote IP string, and an IP unknown to SstDeviceManager throws
			// SstException(115).
			String targetIP = ((InetSocketAddress) remoteAddr).getAddress().getHostAddress();
			this.device = deviceManager.getDeviceByIp(targetIP);
			LogUtils.d("sstwzs", "sstConnect deviceIp:" + targetIP + " Device:" + device);

			if (device == null) {
				throw new SstException(115);
			}
			// 判断是否需要握手
			LogUtils.d("sstwzs", "sstConnect isLegacy:" + device.isLegacy() + " status:" + device.getStatus());
			// Legacy devices skip the key exchange and are marked handshaken at once, but only
			// when SstSetting.SUPPORT_LEGACY allows them.
			if (device.isLegacy()) {
				if(!SstSetting.SUPPORT_LEGACY){
					throw new SstException(401);
				}

				this.setHandShakeDone(true);
				return this.isConnected();
			} else {
				switch (device.getStatus()) {
				case 0:
					break;
				case 1:
					LogUtils.d("Before KeyManager.getKeyByTcpSocket, socket = " + this.hashCode());
					// Status 1 requests a TCP key for this socket with argument 3. An empty key
					// returns false and leaves handShakeOver false while the socket stays
					// connected. Status 0 skips the request, and any other status throws.
					String tcpKey = keyManager.getKeyByTcpSocket(this, 3);
					LogUtils.d("End KeyManager.getKeyByTcpSocket, socket = " + this.hashCode());
					if (TextUtils.isEmpty(tcpKey)) {
						return false;
					}
					break;
				default:
					throw new SstException(400);
				}

				this.setHandShakeDone(true);
				return this.isConnected();
			}
		} else {
			LogUtils.d("连接失败");
			return false;
		}
	}
}
