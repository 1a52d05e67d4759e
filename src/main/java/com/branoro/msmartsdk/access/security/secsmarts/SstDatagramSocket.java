/*
 * A UDP socket that runs every received packet through an SstPacketAnalyze after the normal
 * receive. When needEncrypt is set, it also rewrites outgoing packet data through the same
 * analyzer before sending. Each constructor creates its own analyzer, so analyzer state belongs to
 * one socket.
 */
package com.branoro.msmartsdk.access.security.secsmarts;

import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstPacketAnalyze;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class SstDatagramSocket extends DatagramSocket {

	/**
	 * False by default, so sends are left unwrapped until setNeedEncrypt(true) is called.
	 */
	public boolean needEncrypt;

	public SstPacketAnalyze packetAnalyze;

	public SstDatagramSocket(int port) throws SocketException {
		super(port);
		packetAnalyze = new SstPacketAnalyze();
	}

	public SstDatagramSocket(int port, InetAddress laddr)
			throws SocketException {
		super(port, laddr);
		packetAnalyze = new SstPacketAnalyze();
	}

	public SstDatagramSocket() throws SocketException {
		super();
		packetAnalyze = new SstPacketAnalyze();
	}

	public boolean isNeedEncrypt() {
		return needEncrypt;
	}

	@Override
	public void receive(DatagramPacket recvPacket) throws IOException {
		if (recvPacket == null) {
			throw new NullPointerException("recvPacket is null");
		}
		super.receive(recvPacket);

		// 进行数据解密
		packetAnalyze.udpPacketAnalyze(recvPacket);
	}

	@Override
	public void send(DatagramPacket sendPacket) throws IOException {
		if (sendPacket == null || sendPacket.getData() == null) {
			throw new NullPointerException("Data in packet is null");
		}

		// 判定是否属于设备请求
		InetAddress address;
			// Packets with no destination address are sent as given. For the others, the wrapped
			// bytes are built from the destination host address and port.
			if (needEncrypt
					&& (address = sendPacket.getAddress()) != null) {
				sendPacket.setData(packetAnalyze.msg2UdpSst(
						sendPacket.getData(), address.getHostAddress(),
						sendPacket.getPort()));
			}

		super.send(sendPacket);
	}

	public void setNeedEncrypt(boolean needEncrypt) {
		this.needEncrypt = needEncrypt;
	}

}
