/*
 * Builds and parses framed command messages laid out as type byte, message ID byte, length byte,
 * parameter bytes, then one checksum byte. The checksum is the two's complement of the byte sum,
 * so all bytes of a valid frame add up to zero modulo 256.
 */
package com.branoro.doorlock.msmart.business.protocol;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.clj.fastble.utils.HexUtil;

public class Command implements ICommand{
    public byte commandType;
    public byte msgId;
    public byte[] parameter;

    @Override
    public byte[] assembleMessage() {
        // One extra byte beyond the length value holds the checksum; for a 1-byte parameter the
        // length is 4 and the array is 5 bytes, with parameters starting at index 3.
        byte[] message = new byte[getPackageLength()+1];

        message[0] = commandType;
        message[1] = msgId;
        message[2] = getPackageLength();

        if (parameter != null) {
            System.arraycopy(parameter, 0, message, 3, parameter.length);
        }
        message[getPackageLength()] = getChecksum();

        return message;
    }

    @Override
    public void extractBody(byte[] data) {
        // Sums every byte except the trailing checksum and negates it, so a valid frame reproduces
        // its last byte; fields are left untouched when it does not match.
        int calaChecksum=0x00;

        //计算校验和
        for(int i=0;i<data.length-1;i++){
            calaChecksum += data[i];
        }
        calaChecksum = (~calaChecksum+1);

        //校验
        if ((byte)calaChecksum == data[data.length-1]){
            setCommandType(data[0]);
            setMsgId(data[1]);
            // The parameter length is the frame length minus the three header bytes and the
            // checksum.
            byte[] param = new byte[data.length - 4];
            System.arraycopy(data, 3, param, 0, data.length - 4);
            setParameter(param);
        }else{
            BleLog.i("---> The received error data :"+ HexUtil.formatHexString(data));
        }
    }

    /**
     * Example: type 0x01, ID 0x02, length 4, parameter {0x05} sum to 12, and the result is
     * (byte)-12, which is 0xF4.
     */
    public byte getChecksum(){
        int checksum = 0;

        checksum += commandType;
        checksum += msgId;
        checksum += getPackageLength();

        if (parameter!=null) {
            for (int i = 0; i < parameter.length; i++) {
                checksum += parameter[i];
            }
        }

        return (byte)(~checksum+1);
    }

    @Override
    public byte getCommandType() {
        return commandType;
    }

    public byte getMsgId() {
        return msgId;
    }

    /**
     * The three header bytes are counted, but the checksum byte is not; the value is a signed
     * byte, so parameters must stay within 124 bytes.
     */
    public byte getPackageLength() {
        //一个字节
        byte packageLength = 3;

        if (parameter!=null)
            packageLength += parameter.length;

        return packageLength;
    }

    public byte[] getParameter() {
        return parameter;
    }

    @Override
    public void setCommandType(byte commandType) {
        this.commandType = commandType;
    }

    public void setMsgId(byte msgId) {
        this.msgId = msgId;
    }

    public void setParameter(byte[] parameter) {
        this.parameter = parameter;
    }
}
