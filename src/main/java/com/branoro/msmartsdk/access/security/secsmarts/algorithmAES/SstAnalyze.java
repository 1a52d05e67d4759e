/*
 * Reads fields from the fixed byte layout of a secured packet. The layout is a 6-byte header
 * (bytes 2-3 a big-endian length, byte 5 a command in the low nibble and a pad count in the high
 * nibble), then ciphertext, a 32-byte hash and, for UDP only, a trailing 16-byte id. The mode
 * string given at construction sets udpIdLength, which every offset measured from the tail
 * subtracts.
 */
package com.branoro.msmartsdk.access.security.secsmarts.algorithmAES;

public class SstAnalyze {

	public final int headLength;
	public int udpIdLength;
	public static final String ANALYZE_UDP = "udp";
	public static final String ANALYZE_TCP = "tcp";

	public SstAnalyze(String name) {
		this.headLength = 6;
		this.udpIdLength = 0;
		if (ANALYZE_UDP.equals(name)) {
			this.udpIdLength = 16;
		}
	}

	/**
	 * Rewrites the header's length field in place, minus udpIdLength; for example, 0x0040 (64)
	 * becomes 48 for UDP and stays 64 for TCP.
	 */
	public byte[] setLength(byte[] head) {
		byte[] temp = new byte[2];

		System.arraycopy(head, 2, temp, 0, 2);

		temp = intToBytes2(bytesToInt(temp, 0) - udpIdLength);
		System.arraycopy(temp, 0, head, 2, 2);
		return head;
	}

	public byte[] getHead(byte[] sstBuf) {
		byte[] head = new byte[headLength];
		System.arraycopy(sstBuf, 0, head, 0, headLength);

		return head;
	}

	public byte[] getCmd(byte[] head) {
		byte[] temp = new byte[1];
		System.arraycopy(head, headLength - 1, temp, 0, 1);
		return temp;
	}

	public byte[] getUdpID(byte[] sstBuf) {
		if (udpIdLength == 0)
			return null;
		byte[] id = new byte[16];
		System.arraycopy(sstBuf, sstBuf.length - udpIdLength, id, 0, udpIdLength);
		return id;
	}

	public int getLength(byte[] head) {

		byte[] temp = new byte[2];

		System.arraycopy(head, 2, temp, 0, 2);

		return (temp[0] << 8) & 0xff00 | (temp[1] & 0xff);
	}

	/**
	 * High nibble of byte 5, the number of filler bytes to drop; for example, 0xA6 gives 10.
	 */
	public int getAddNum(byte[] head) {
		return (byte) (((byte) (head[headLength - 1] >> 4)) & 0x0f);
	}

	/**
	 * Everything from offset 8 up to the id trailer, used for packets whose body is not encrypted.
	 */
	public byte[] getPlainText(byte[] sstBuf) {
		int plain_len = sstBuf.length - 8 - udpIdLength;
		byte[] plain = new byte[plain_len];
		System.arraycopy(sstBuf, 8, plain, 0, plain_len);
		return plain;
	}

	public byte[] getHash(byte[] sstBuf) {
		byte[] hash = new byte[32];
		System.arraycopy(sstBuf, sstBuf.length - udpIdLength - hash.length,
				hash, 0, 32);
		return hash;
	}

	/**
	 * Bytes between the header and the hash; for example, a 70-byte TCP packet yields 70-32-0-6 =
	 * 32 bytes.
	 */
	public byte[] getCipherText(byte[] sstBuf) {
		int cipher_len = sstBuf.length - 32 - udpIdLength - 6;
		byte[] cipher = new byte[cipher_len];
		System.arraycopy(sstBuf, 6, cipher, 0, cipher_len);
		return cipher;
	}

	/**
	 * Reads the big-endian counter from the first two bytes of decrypted data, giving 0 to 65535.
	 */
	public int getCount(byte[] sstBuf) {
		byte[] count = new byte[2];
		System.arraycopy(sstBuf, 0, count, 0, 2);
		return (count[0] << 8) & 0xff00 | (count[1] & 0xff);
	}

	public byte[] intToBytes2(int value) {

		// 由高位到低位
		byte[] buf = new byte[2];
		buf[0] = (byte) ((value >> 8) & 0xff);
		buf[1] = (byte) (value & 0xff);
		return buf;
	}

	public int bytesToInt(byte[] bytes, int index) {
		return (bytes[index] & 0xff) << 8 | (bytes[index + 1] & 0xff);
	}

}
