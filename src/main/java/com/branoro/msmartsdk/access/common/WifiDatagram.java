/*
 * Models one LAN protocol packet and converts it to and from bytes. buildDatagram fills the fields
 * for an outgoing message, optionally AES-encrypts the body, and at once calls encodeToBytes. That
 * call stamps the current time, writes a 40-byte header, the body and a 16-byte signature slot,
 * and caches the result in rawBytes. parseDataBytes goes the other way, splitting a received
 * buffer into fields and decrypting the body. toBytes returns the cached bytes and encodes only
 * when nothing is cached.
 */
package com.branoro.msmartsdk.access.common;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 协议数据报文
 */
public final class WifiDatagram {

    /**
     * 报文未加密
     */
    public static final byte ENCRYPT_TYPE_NONE = 0;
    /**
     * 报文采用AES128加密
     */
    public static final byte ENCRYPT_TYPE_AES128 = 1;
    /**
     * 报文未签名
     */
    public static final byte SING_TYPE_NONE = 0;
    /**
     * 报文采用MD5签名
     */
    public static final byte SING_TYPE_MD5 = 1;

    /**
     * Process-wide counter shared by every caller of createMessageID, which hands out 1, 2, 3 and
     * so on. Past Integer.MAX_VALUE the AtomicInteger wraps to negative values.
     */
    public final static AtomicInteger MESSAGE_ID = new AtomicInteger(1);
    /**
     * 数据报文地址栏,长度=2byte
     */
    public byte[] header = new byte[]{0x5A, 0x5A};

    /**
     * 数据报文版本, 0x01
     */
    public byte version = 1;
    /**
     * 数据报文格式及安全类型.bit0-bit3 表示数据加密类型, bit4-bit6 表示数据签名类型  高四位为数据签名,最低位为数据加密
     */
    public byte signType;
    /**
     * encodeToBytes packs encryptType into the low nibble and signType, shifted left by four, into
     * the high nibble of one byte, so AES128 with MD5 writes 0x11.
     */
    public byte encryptType;

    /**
     * 数据包长度, 包指包头、数据、Checksum.
     */
    public short length;
    /**
     * 消息类型
     */
    public short msgType;
    /**
     * 消息标识ID
     */
    public int msgId;
    /**
     * 发送包的时间戳
     */
    public byte[] timestamp;
    /**
     * 设备号：6
     */
    public byte[] devId;
    /**
     * 服务响应等待超时时间
     */
    public byte[] respTimeout;
    /**
     * 设备服务层的数据类型为byte []，上层按照对应格式进行解析
     */
    public byte[] body;
    /**
     * 整个数据报文的签名
     */
    public byte[] signature;
    /**
     * 原始数据位
     */
    public byte[] rawBytes;
    /**
     * 原地址
     */
    public byte[] sourceMac = new byte[6];
    /**
     * 目标机器地址
     */
    public byte[] targetMac = new byte[6];

    public byte[] getBody() {
        return body;
    }

    /**
     * Renders devId as a hex string and passes it to Util.hexToDecString, the reverse direction of
     * the conversion buildDatagram applies to the device ID. devId must be set first.
     */
    public String getDevID() {
        return Util.hexToDecString(Util.bytesToHexString(devId));
    }

    public byte getEncryptType() {
        return encryptType;
    }

    public short getLength() {
        return length;
    }

    public int getMsgID() {
        return msgId;
    }

    public short getMsgType() {
        return msgType;
    }

    public byte[] getRespTimeout() {
        return respTimeout;
    }

    public byte getSignType() {
        return signType;
    }

    public byte[] getTimestamp() {
        return timestamp;
    }

    public void setEncryptType(byte encryptType) {
        this.encryptType = encryptType;
    }

    public void setMsgID(int msgId) {
        this.msgId = msgId;
    }

    public void setMsgType(short msgType) {
        this.msgType = msgType;
    }

    public void setRespTimeout(byte[] respTimeout) {
        this.respTimeout = respTimeout;
    }

    public void setDevID(byte[] devId) {
        this.devId = devId;
    }

    public void setTimestamp(byte[] timestamp) {
        this.timestamp = timestamp;
    }

    public void setSignType(byte signType) {
        this.signType = signType;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public static int createMessageID() {
        return MESSAGE_ID.getAndIncrement();
    }

    /**
     * 创建报文
     *
     * @param bodyBytes   消息负载
     * @param messageType 消息类型
     * @param deviceID    发送设备号，发送给指定设备的ID
     * @return 报文对象
     */
    public static WifiDatagram buildDatagram(byte[] bodyBytes, short messageType, int messageID,
                                             String deviceID, boolean needSign, boolean needEncrypt) {

        // Returns null for an empty device ID and for any exception while building, so callers
        // must check the result.
        if (TextUtils.isEmpty(deviceID)) {
            return null;
        }
        try {
            WifiDatagram msg = new WifiDatagram();
            msg.encryptType = needEncrypt ? ENCRYPT_TYPE_AES128 : ENCRYPT_TYPE_NONE;
            msg.signType = needSign ? SING_TYPE_MD5 : SING_TYPE_NONE;

            msg.msgType = messageType;
            msg.msgId = messageID;

            // The device ID arrives as a decimal string and is turned into hex and then bytes.
            // Only the first six bytes are kept, and a shorter result leaves the remaining devId
            // bytes zero.
            byte[] buffer = Util.hexStringToBytes(Util.decToHexString(deviceID));

            msg.devId = new byte[6];
            int len = buffer.length < 6 ? buffer.length : 6;
            System.arraycopy(buffer, 0, msg.devId, 0, len);

            //响应超时,直接将respTimeout进行设置
            msg.respTimeout = new byte[2];

            // A null or empty body leaves msg.body null, which encodeToBytes treats as length
            // zero. Otherwise a copy is taken, so the caller's array is not stored, and it is
            // encrypted with eaes32WithoutKey when AES128 was requested.
            if (bodyBytes != null && bodyBytes.length > 0) {
                bodyBytes = Arrays.copyOfRange(bodyBytes, 0, bodyBytes.length);

                if (msg.encryptType == ENCRYPT_TYPE_AES128) {
                    msg.body = EncodeAndDecodeUtils.getInstance().eaes32WithoutKey(bodyBytes);
                } else {
                    msg.body = bodyBytes;
                }
            }

            // Encoding here fills rawBytes, length, timestamp and signature, so the returned
            // datagram is ready to send.
            msg.encodeToBytes();
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Eight bytes in reverse order. Indexes 7 and 6 hold the first and last two digits of the
     * year. Then come Calendar.MONTH (counting from zero), the day, Calendar.HOUR (12-hour clock),
     * the minute and the second. Index 0 holds the milliseconds cast to a byte, which keeps only
     * the low eight bits. Calendar.getInstance uses the default time zone.
     */
    public static byte[] getTimeStamp() {
        byte[] buffer = new byte[8];
        Calendar calendar = Calendar.getInstance();

        String year = String.valueOf(calendar.get(Calendar.YEAR));
        buffer[7] = (byte) Integer.parseInt(year.substring(0, 2));
        buffer[6] = (byte) Integer.parseInt(year.substring(2, 4));

        buffer[5] = (byte) calendar.get(Calendar.MONTH);
        buffer[4] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        buffer[3] = (byte) calendar.get(Calendar.HOUR);
        buffer[2] = (byte) calendar.get(Calendar.MINUTE);
        buffer[1] = (byte) calendar.get(Calendar.SECOND);
        buffer[0] = (byte) calendar.get(Calendar.MILLISECOND);

        return buffer;
    }


    /**
     * 解析二进制数据
     */
    public static WifiDatagram parseDataBytes(byte[] buffer) {
        if (buffer == null) {
            return null;
        }
        // 46 is the 40-byte header plus 6. Shorter buffers, and buffers not starting with 0x5A
        // 0x5A, return null.
        final int minLength = 46;


        if (buffer.length < minLength) {

            return null;
        }


        if (0x5A != buffer[0] || 0x5A != buffer[1]) {

            return null;
        }

        try {
            WifiDatagram wifiDatagram = new WifiDatagram();

            wifiDatagram.header = new byte[]{buffer[0], buffer[1]};
            wifiDatagram.version = buffer[2];
            wifiDatagram.encryptType = buffer[3];
            // signType keeps the high nibble in place rather than shifting it down, so an
            // MD5-signed packet gives 0x10 here, not SING_TYPE_MD5. The checks below only test it
            // against zero.
            wifiDatagram.signType = (byte) (wifiDatagram.encryptType & 0xF0);
            wifiDatagram.encryptType = (byte) (wifiDatagram.encryptType & 0x0F);
            // The length field is read but does not bound the body; the body size comes from the
            // buffer length alone.
            wifiDatagram.length = Util.byteToShort(new byte[]{buffer[4], buffer[5]});
            wifiDatagram.msgType = Util.byteToShort(new byte[]{buffer[6], buffer[7]});
            wifiDatagram.msgId = Util.bytesToInt(new byte[]{buffer[8], buffer[9], buffer[10], buffer[11]});
            wifiDatagram.timestamp = Arrays.copyOfRange(buffer, 12, 20);
            wifiDatagram.devId = Arrays.copyOfRange(buffer, 20, 26);
            wifiDatagram.respTimeout = new byte[]{buffer[26], buffer[27]};

            wifiDatagram.sourceMac = Arrays.copyOfRange(buffer, 28, 34);

            // 报文头占40字节，签名另占16字节
            int bodyLen = buffer.length - (wifiDatagram.signType != 0 ? 56 : 40);

            byte[] body = new byte[bodyLen];

            System.arraycopy(buffer, 40, body, 0, bodyLen);

            if (bodyLen > 0) {
                if (wifiDatagram.encryptType == ENCRYPT_TYPE_AES128) {
                    wifiDatagram.body = EncodeAndDecodeUtils.getInstance().daes32WithoutKey(body);

                } else {
                    wifiDatagram.body = body;
                }
            } else {
                wifiDatagram.body = null;
            }

            if (wifiDatagram.signType != 0) {
                byte[] sign = new byte[16];
                System.arraycopy(buffer, buffer.length - 16, sign, 0, 16);
                wifiDatagram.signature = sign;
            }

            // The received buffer itself is kept, so toBytes on a parsed datagram returns exactly
            // these bytes.
            wifiDatagram.rawBytes = buffer;

            return wifiDatagram;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * 数据序列化
     *
     * @return 报文字节流
     */
    public byte[] encodeToBytes() {

        // Layout: 0-1 header, 2 version, 3 encrypt/sign byte, 4-5 length, 6-7 msgType, 8-11 msgId,
        // 12-19 timestamp, 20-25 devId, 26-27 respTimeout, 28-33 sourceMac, 34-39 targetMac, then
        // the body, then 16 signature bytes. A 32-byte body gives 40 + 32 + 16 = 88.
        int bodyLength = (body == null) ? 0 : body.length;
        int signatureLength = 16;
        //报文总长度
        int totalLength = 12 + 8 + 6 + 2 + 6 + 6 + bodyLength + signatureLength;
        // The total is stored as a short. A body longer than 32711 bytes makes length negative,
        // and the allocation below then throws NegativeArraySizeException.
        this.length = (short) totalLength;

        // Each call takes a fresh timestamp, so encoding the same datagram twice gives different
        // bytes and, when signed, a different signature.
        this.timestamp = getTimeStamp();
        byte[] result = new byte[length];

        //头信息
        System.arraycopy(header, 0, result, 0, 2);
        int index = 2;
        //版本信息
        result[index++] = version;
        //加密信息
        result[index++] = (byte) (encryptType | (signType << 4));

        //数据报总长度
        byte[] buffer = Util.shortToByte(length);
        System.arraycopy(buffer, 0, result, index, 2);
        index += 2;
        //sType
        buffer = Util.shortToByte(msgType);
        System.arraycopy(buffer, 0, result, index, 2);
        index += 2;
        //requestId
        buffer = Util.intToBytes(msgId);
        System.arraycopy(buffer, 0, result, index, 4);
        index += 4;
        //时间戳
        System.arraycopy(timestamp, 0, result, index, 8);
        index += 8;

        //设备id
        buffer = devId;
        // devId and respTimeout must hold at least 6 and 2 bytes, and a null in either makes
        // arraycopy throw; buildDatagram and parseDataBytes both set them.
        System.arraycopy(buffer, 0, result, index, 6);
        index += 6;

        //超时时间
        System.arraycopy(respTimeout, 0, result, index, 2);
        index += 2;


        //原地址
        System.arraycopy(sourceMac, 0, result, index, 6);
        index += 6;

        //目标地址
        System.arraycopy(targetMac, 0, result, index, 6);
        index += 6;

        if (bodyLength > 0) {
            //数据
            System.arraycopy(body, 0, result, index, body.length);
            index += body.length;
        }

        // The 16 signature bytes are always reserved and stay zero unless signType is
        // SING_TYPE_MD5.
        signature = new byte[16];

        //MD5签名
        if (SING_TYPE_MD5 == signType) {
            // The MD5 covers everything written so far, header and body, but not the signature
            // slot. A digest shorter than 16 bytes leaves the rest of the slot zero.
            byte[] temp = Arrays.copyOfRange(result, 0, index);
            byte[] md5;
            md5 = EncodeAndDecodeUtils.getInstance().emd5WithoutKey(temp);
            buffer = md5;
            int len = buffer.length < 16 ? buffer.length : 16;
            System.arraycopy(buffer, 0, signature, 0, len);
        }

        if (signature != null) {
            //校验和
            System.arraycopy(signature, 0, result, result.length - 16, signature.length);
        }

        this.rawBytes = result;

        return rawBytes;
    }


    /**
     * 转换为字节数据
     *
     * @return 返回报文字节流
     */
    public byte[] toBytes() {
        // Once bytes are cached, later field changes are not reflected until encodeToBytes is
        // called directly.
        if (rawBytes == null || rawBytes.length == 0) {
            rawBytes = encodeToBytes();
        }
        return rawBytes;

    }


    /**
     * Depends only on the argument, not on this datagram's own msgType, and is true for 0x0044
     * alone.
     */
    public boolean needResponse(short msgType) {
        return msgType == 0x0044;
    }

}
