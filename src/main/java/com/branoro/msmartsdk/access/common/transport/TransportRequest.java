/*
 * Serializable description of one message to a device: target ID, request and response message
 * types, message ID, body, timeout in milliseconds, and sign, encrypt and response flags.
 * TransportHelper's TransportTask reads it to build the WifiDatagram and to decide whether to wait
 * for a reply. It also writes the actual message ID back through setMessageID.
 */
package com.branoro.msmartsdk.access.common.transport;

import java.io.Serializable;

/**
 * 发送请求
 */
public class TransportRequest implements Serializable {

    /**
     * 默认的响应超时
     */
    public static final int DEFAULT_REQUEST_TIMEOUT = 10000;
    public static final long serialVersionUID = -6498952559202990471L;
    /**
     * 目标设备ID
     */
    public String mDeviceID;
    /**
     * 消息类型
     */
    public short mMessageType;

    /**
     * 响应消息类型
     */
    public short mResponseMessageType;

    /**
     * 请求ID
     */
    public int mMessageID;

    /**
     * 数据
     */
    public byte[] mBodyData;

    /**
     * 超时时间
     */
    public int mTimeout;

    /**
     * 是否需要签名
     */
    public boolean mNeedSign;

    /**
     * 是否需要加密
     */
    public boolean mNeedEncrypt;

    /**
     * 是否需要应答
     */
    public boolean mNeedResponse;

    /**
     * 构造方法
     *
     * @param deviceID        设备ID
     * @param messageType     消息类型
     * @param reMessageType   响应消息类型
     * @param messageID       消息ID
     * @param bodyData        请求数据
     * @param responseTimeout 应答超时
     */
    public TransportRequest(String deviceID, short messageType, short reMessageType, int messageID, byte[] bodyData, int responseTimeout) {
        // This constructor does not set mNeedResponse, so it stays false and no reply is awaited
        // unless setNeedResponse(true) is called. Signing and encryption both default to on.
        this.mDeviceID = deviceID;
        this.mMessageType = messageType;
        this.mResponseMessageType = reMessageType;
        this.mMessageID = messageID;
        this.mBodyData = bodyData;
        this.mTimeout = responseTimeout;
        this.mNeedSign = true;
        this.mNeedEncrypt = true;
    }

    /**
     * 构造方法
     *
     * @param deviceID      设备ID
     * @param messageType   消息类型
     * @param reMessageType 响应消息类型
     * @param messageID     消息ID
     * @param bodyData      请求数据
     */
    public TransportRequest(String deviceID, short messageType, short reMessageType, int messageID, byte[] bodyData) {
        this.mDeviceID = deviceID;
        this.mMessageType = messageType;
        this.mResponseMessageType = reMessageType;
        this.mMessageID = messageID;
        this.mBodyData = bodyData;
        this.mTimeout = DEFAULT_REQUEST_TIMEOUT;
        // Masks to the unsigned 16-bit value and requires it to exceed 32768. Response type 0x8088
        // gives 32904 and waits, 0x0044 gives 68 and does not, and 0x8000 gives exactly 32768 and
        // does not.
        this.mNeedResponse = (0xFFFF & mResponseMessageType) > 32768;
        this.mNeedSign = true;
        this.mNeedEncrypt = true;
    }

    public byte[] getBodyData() {
        return mBodyData;
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    public int getMessageID() {
        return mMessageID;
    }

    public short getMessageType() {
        return mMessageType;
    }


    public short getResponseMessageType() {
        return mResponseMessageType;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public boolean isNeedEncrypt() {
        return mNeedEncrypt;
    }

    public boolean isNeedResponse() {
        return mNeedResponse;
    }

    public boolean isNeedSign() {
        return mNeedSign;
    }

    public void setBodyData(byte[] mBodyData) {
        this.mBodyData = mBodyData;
    }

    public void setDeviceID(String mDeviceId) {
        this.mDeviceID = mDeviceId;
    }

    public void setMessageID(int mMessageID) {
        this.mMessageID = mMessageID;
    }

    public void setMessageType(short mMessageType) {
        this.mMessageType = mMessageType;
    }

    public void setNeedEncrypt(boolean mNeedEncrypt) {
        this.mNeedEncrypt = mNeedEncrypt;
    }

    public void setNeedResponse(boolean mNeedResponse) {
        this.mNeedResponse = mNeedResponse;
    }

    public void setNeedSign(boolean mNeedSign) {
        this.mNeedSign = mNeedSign;
    }

    public void setTimeout(int mTimeout) {
        this.mTimeout = mTimeout;
    }
}
