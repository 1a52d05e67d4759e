/*
 * Holds a device type, a message ID, a message type and an optional body for one command to a
 * device. toBytes turns these into a framed byte array by handing them to
 * UartDatagram.encodeDataBytes. All four fields are public and have setters, so the bytes reflect
 * whatever values are present when toBytes is called.
 */
package com.branoro.msmartsdk.access.local.request;

import com.branoro.msmartsdk.access.common.UartDatagram;

public class DeviceCommandRequest
{

    /** 设备类型 **/
    public byte mDeviceType;
    public byte mMessageID;
    /** 消息类型 **/
    public byte mMessageType;
    /** 消息体数据 **/
    public byte[] mBodyData;

    public DeviceCommandRequest(byte deviceType, byte messageID, byte messageType)
    {
        this.mDeviceType = deviceType;
        this.mMessageID = messageID;
        this.mMessageType = messageType;
    }

    public DeviceCommandRequest(byte deviceType, byte messageID, byte messageType, byte[] bodyData)
    {
        this.mDeviceType = deviceType;
        this.mMessageID = messageID;
        this.mMessageType = messageType;
        this.mBodyData = bodyData;
    }

    public byte[] getBodyData()
    {
        return mBodyData;
    }

    public byte getDeviceType()
    {
        return this.mDeviceType;
    }

    public byte getMessageID() {
        return mMessageID;
    }

    public byte getMessageType() {
        return mMessageType;
    }

    public void setBodyData(byte[] bodyData)
    {
        this.mBodyData = bodyData;
    }

    public void setDeviceType(byte deviceType)
    {
        this.mDeviceType = deviceType;
    }

    public void setMessageType(byte mMessageType) {
        this.mMessageType = mMessageType;
    }

    public void setMessageID(byte mMessageID) {
        this.mMessageID = mMessageID;
    }

    public byte[] toBytes()
    {

        // The arguments go in the order body, message type, device type, message ID. The body is
        // passed on as is, so it is still null when the three-argument constructor was used and
        // setBodyData was never called. A null datagram from the encoder makes this method return
        // null instead of a byte array.
        UartDatagram uartDatagram = UartDatagram.encodeDataBytes(this.mBodyData, mMessageType, mDeviceType,mMessageID);
        if (uartDatagram != null)
            return uartDatagram.getRawDataBytes();
        return null;
    }
}
