/*
 * Command contract with the one-byte type codes. The transport service also uses these codes as
 * priority tags on queued packet IDs, to say what kind of send each entry is.
 */
package com.branoro.doorlock.msmart.business.protocol;

public interface ICommand {
    byte CMD_DEVICE_CONTROL = 0x00;
    byte CMD_DEVICE_INFO_QUREY = 0x01;
    byte CMD_REPORT_NO_ACK = 0x02;
    byte CMD_REPORT_WITH_ACK = 0x03;
    byte DATA_TRANS_NO_ACK = 0x04;
    byte DATA_TRANS_WITH_ACK = 0x05;
    byte SECURITY_OPERATE = 0x06;
    byte MCU_OTA = 0x07;

    /**
     * 组装MSMS串口协议
     */
    byte[] assembleMessage();

    /**
     * 解析MSMS协议
     */
    void extractBody(byte[] data);

    byte getCommandType();

    void setCommandType(byte commandType);
}
