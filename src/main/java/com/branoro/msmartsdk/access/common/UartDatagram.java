/*
 * Builds and parses device frames: encodeDataBytes fills the fields, computes the checksum and
 * lays out the bytes, and fromDataBytes splits a received frame back into fields. The layout is
 * 0xAA, length, device type, frame check, two zero bytes, message ID, version, protocol version,
 * message type, body, checksum.
 */
package com.branoro.msmartsdk.access.common;

import java.util.Random;

public class UartDatagram {
	
	public final static byte MSG_TYPE_DEV_CONTROL = 0x02;
	public final static byte MSG_TYPE_DEV_QUERY = 0x03;
	public final static byte MSG_TYPE_DEV_RUNNING_STATE_REPORT = 0x04;
	public final static byte MSG_TYPE_DEV_RUNNING_STATE_REPORT_NEED_RESPONSE = 0x05;
	public final static byte MSG_TYPE_DEV_ERROR_REPORT = 0x06;
	public final static byte MSG_TYPE_DEV_ERROR_REPORT_NEED_RESPONSE = 0x0A;
	public final static byte MSG_TYPE_DEV_GET_SN = 0x07;
	public final static byte MSG_TYPE_DEV_NET_CONNECTED = 0x0D;
	
	public final static byte MSG_TYPE_BASIC_INFO_QUERY = (byte)0xA0;
	
	public byte header;
	public byte length;
	public byte deviceType;
	public byte frameCheckCode;
	public byte msgID;
	public byte version;
	public byte protocolVersion;
	public byte msgType;
	public byte[] body;
	public byte checkCode;
	
	public byte[] dataBytes;
	
	public static final Random random = new Random();
	public byte[] getRawDataBytes(){
		return dataBytes;
	}
	
	public byte getHeader() {
		return header;
	}

	public byte getLength() {
		return length;
	}

	public byte getDeviceType() {
		return deviceType;
	}

	public byte getFrameCheckCode() {
		return frameCheckCode;
	}

	public byte getMsgID() {
		return msgID;
	}

	public byte getVersion() {
		return version;
	}

	public byte getProtocolVersion() {
		return protocolVersion;
	}

	public byte getMsgType() {
		return msgType;
	}

	public byte[] getBody() {
		return body;
	}

	public byte getCheckCode() {
		return checkCode;
	}


	public byte[] getDataBytes() {
		return dataBytes;
	}

	public void setMsgID(byte msgID) {
		this.dataBytes[6] = msgID;
		this.msgID = msgID;
	}

	/**
	 * nextInt(254) gives 0..253, so IDs run from 1 to 254 and are never 0 or 255.
	 */
	public static byte createMessageID() {
        return (byte)(random.nextInt(254) + 1);
    }

	private void computeCheckCode(){
		// Sums every field after the header, plus the body. The checksum is the two's-complement
		// negation, so those bytes and checkCode total 0 mod 256, and signed bytes don't change
		// that. E.g. length 0x0A, type 0x01, frame check 0x0B, ID 0x05 and message type 0x03 sum
		// to 30, giving 0xE2.
		int sum = length+deviceType+frameCheckCode+msgID+version+protocolVersion+msgType;
		if(this.body != null){
			for(byte b : body){
				sum+=b;
			}
		}
		
		this.checkCode = (byte)(~sum+1);
	}
	private void buildDataBytes(){
		byte header_ = header;
    	byte length_ = length;
    	byte deviceType_ = deviceType;
    	byte frameCheckCode_ = frameCheckCode;
    	byte[] fixedBytes_ = new byte[]{0,0}; //命令源 和 协议标示默认为0
    	byte msgID_ = msgID;
    	byte version_ = version;
    	byte protocolVersion_ = protocolVersion;
    	byte msgType_ = msgType;
    	byte[] body_ = body;
    	byte checkCode_ = checkCode;
			
	    // The frame is one byte longer than length. A 3-byte body gives length 13 and a 14-byte
	    // buffer, with the body at 10..12 and the checksum at 13.
	    int bufferSize = length_ + 1;
	    byte[] bs = new byte[bufferSize];
	    
	    bs[0] = header_;
	    bs[1] = length_;
	    bs[2] = deviceType_;
	    bs[3] = frameCheckCode_;
	    bs[4] = fixedBytes_[0];
	    bs[5] = fixedBytes_[1];
	    bs[6] = msgID_;
	    bs[7] = version_;
	    bs[8] = protocolVersion_;
	    bs[9] = msgType_;
	    
	    if(body_ != null){
	    	System.arraycopy(body_,0,bs,10,body_.length);
	    }
	    
	    bs[bufferSize-1] = checkCode_; 
	    
	    dataBytes = bs;
	}
	/**
	 * 
	 * @param body 主体
	 * @param msgType 消息类型
	 * @param deviceType 设备类型
	 * @param msgId 消息ID
	 * @return UartDatagram
	 */
	public static UartDatagram encodeDataBytes(byte[] body ,byte msgType , byte deviceType ,byte msgId){
		UartDatagram uartDatagram = new UartDatagram();
		uartDatagram.header = (byte)0xAA;
		// length is a signed byte, so the body may be at most 117 bytes. Beyond that, length turns
		// negative and buildDataBytes cannot allocate the buffer.
		uartDatagram.length = (byte) (body==null?10:10+body.length);
		uartDatagram.deviceType = deviceType;
		// The frame check is device type XOR length, e.g. 0x01 ^ 0x0A = 0x0B.
		uartDatagram.frameCheckCode = (byte)(uartDatagram.deviceType^uartDatagram.length);
		uartDatagram.msgID = msgId;
		uartDatagram.version = 0x00;
		uartDatagram.protocolVersion = 0x00;
		uartDatagram.msgType = msgType;
		uartDatagram.body = body;
		uartDatagram.computeCheckCode();
		uartDatagram.buildDataBytes();
		return uartDatagram;
	}
	
	public static UartDatagram fromDataBytes(byte[] rawDataBytes){

		// Eleven bytes is the shortest frame: header through message type, plus the checksum. Only
		// the size and the 0xAA header are checked before the fields are copied.
		if(rawDataBytes == null || rawDataBytes.length < 11 ){
			return null;
		}

		if((byte)0xAA != rawDataBytes[0]){
			return null;
		}

		UartDatagram uartDatagram = new UartDatagram();
		uartDatagram.header = rawDataBytes[0];
		uartDatagram.length = rawDataBytes[1];
		uartDatagram.deviceType = rawDataBytes[2];
		uartDatagram.frameCheckCode = rawDataBytes[3];
		uartDatagram.msgID = rawDataBytes[6];
		uartDatagram.version = rawDataBytes[7];
		uartDatagram.protocolVersion = rawDataBytes[8];
		uartDatagram.msgType = rawDataBytes[9];
		// The body is everything between index 10 and the last byte, so an 11-byte frame gives an
		// empty body; bytes 4 and 5 are not kept.
		byte[] bs = new byte[rawDataBytes.length-11];
		System.arraycopy(rawDataBytes, 10, bs, 0, rawDataBytes.length-11);
		uartDatagram.body = bs;
		uartDatagram.checkCode = rawDataBytes[rawDataBytes.length-1];
		// Keeps the caller's array rather than a copy, so setMsgID changes it too.
		uartDatagram.dataBytes = rawDataBytes;

		return uartDatagram;
	}
}
