/*
 * Holds compile-time constants for the secsmarts code: one-byte command codes and a version byte,
 * counter bounds, block, hash, header and message sizes, a receive timeout, a buffer length, a
 * broadcast address and two device status codes.
 */
package com.branoro.msmartsdk.access.security.secsmarts.utils;

public class SstSetting {

    public static final byte TCP_DATA_CMD = 0x3;  //对端收到此指令执行接收并上传数据到应用层
    public static final byte CIPHERSND_CMD = 0x6; //收到后对应用层数据进行加密发送
    public static final byte PLAINSND_CMD = 0xF;  //对应用层数据不加密发送
    public static final byte RESPONSE_CMD = 0x1;  //N元组交互响应(暂时不用)
    public static final byte VERSION = 0x20; //当前协议版本V2.0
    public static final int  SST_START_CNT = 0xFFFFFFFF;//当前校验收发数起始值为-1
    public static final int  MAX_TCP_CNT = 0xFFFF; //0xFFFF 以上sst无法正常收发数据
    public static final int  MAX_UDP_CNT = 0xFFFA; //0xFFFA 以上sst无法对UDP广播消息做解密校验
    public static final int  NO_USED_UDP_CNT = 0xFFFF; //0xFFFF=》sst通道2不使用广播鉴权
    public static final int  CNT_RETATION_OFFSET = 65500;
    /**
     * SstUtil.sm3BlockPadding and sm4BlockPadding round data lengths up to multiples of
     * SM3BLOCKSIZE and SM4BLOCKSIZE respectively.
     */
    public static final int  SM3BLOCKSIZE = 64;
    public static final int  SM4BLOCKSIZE = 16;
    public static final int  HASH_LENGTH = 32;
    public static final int  AES_BLOCK_LENGTH = 16;
    public static final int  HEAD_LENGTH = 8;
    public static final int  KAMSG_LENGTH = 32;
    public static final int  KA_RECVTIMEOUT = 5000;
    public static final int  HAND_SHACK_RECV_BUF_LEN = 128;
    public static final int  UDPID_LENGTH = 16; //UDP广播消息中，ID字段的最大长度
    public static final String BROADCAST_IP = "255.255.255.255";

    /**
     * Declared as a boxed Boolean, so reading it in a condition unboxes it.
     */
    public static final Boolean  SUPPORT_LEGACY = true; //是否支持扫到老未激活设备

    public static final int DEVICE_STATUS_AP = 0;
    public static final int DEVICE_STATUS_STATION = 1;
}
