/*
 * Models one Bluetooth packet as a 3-byte header plus payload, along with the device mac and a
 * sent flag used on the sending side. convertToPackageData unpacks raw bytes into the header
 * fields and a payload copy, and convertToByte packs the fields back using the same layout. Byte 0
 * holds a 2-bit message flag, a 2-bit ack type and a 4-bit group number. Byte 1 holds the package
 * id, and byte 2 holds the total count in its high nibble and the remaining count in its low
 * nibble.
 */
package com.branoro.doorlock.msmart.business.bean;

/**
 * 描述：蓝牙数据包
 */
public class PackageData {

    /**
     * 蓝牙包消息标识: 发送
     */
    public static final int MSG_FLAG_SEND = 0;
    /**
     * 蓝牙包消息标识: 确认
     */
    public static final int MSG_FLAG_CONFIRM = 1;
    /**
     * 蓝牙包消息标识: 重发
     */
    public static final int MSG_FLAG_RESEND = 2;

    /**
     * 蓝牙包头长度: 3个字节
     */
    public static final int PACAGE_HEAD_SIZE = 3;
    /**
     * 蓝牙包数据长度: 17个字节
     */
    public static final int PACAGE_DATA_SIZE = 17;

    /**
     * 消息标识
     */
    public int msgFlag;
    /**
     * ACK
     */
    public int ackType;
    /**
     * 表示组号
     */
    public int packageNo;
    /**
     * 包ID
     */
    public int packageId;
    /**
     * 分包总数
     */
    public int packageTotal;
    /**
     * 剩余分包数量
     */
    public int packageRemain;

    /**
     * 原始字节数据
     */
    public byte[] data;

    /**
     * 蓝牙设备mac
     */
    public String deviceMac;

    /**
     * 是否发送过
     */
    public boolean hasSend;

    /**
     * 设置 - 是否发送过
     *
     * @param hasSend
     */
    public void setHasSend(boolean hasSend) {
        this.hasSend = hasSend;
    }

    /**
     * 获取 - 是否发送过
     *
     * @return
     */
    public boolean isHasSend() {
        return hasSend;
    }

    /**
     * 设置 - 蓝牙mac
     *
     * @param deviceMac
     */
    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    /**
     * 获取 - 蓝牙mac
     *
     * @return
     */
    public String getDeviceMac() {
        return deviceMac;
    }

    /**
     * 设置 - 消息标识
     *
     * @param msgFlag
     */
    public void setMsgFlag(int msgFlag) {
        this.msgFlag = msgFlag;
    }

    /**
     * 获取 - 消息标识
     *
     * @return
     */
    public int getMsgFlag() {
        return msgFlag;
    }

    /**
     * 设置 - ACK
     *
     * @param ackType
     */
    public void setAckType(int ackType) {
        this.ackType = ackType;
    }

    /**
     * 获取 - ACK
     *
     * @return
     */
    public int getAckType() {
        return ackType;
    }

    /**
     * 设置 - 表示组号
     *
     * @param packageNo
     */
    public void setPackageNo(int packageNo) {
        this.packageNo = packageNo;
    }

    /**
     * 获取 - 表示组号
     *
     * @return
     */
    public int getPackageNo() {
        return packageNo;
    }

    /**
     * 设置 - 包ID
     *
     * @param packageId
     */
    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    /**
     * 获取 - 包ID
     *
     * @return
     */
    public int getPackageId() {
        return packageId;
    }

    /**
     * 设置 - 分包总数
     *
     * @param packageTotal
     */
    public void setPackageTotal(int packageTotal) {
        this.packageTotal = packageTotal;
    }

    /**
     * 获取 - 分包总数
     *
     * @return
     */
    public int getPackageTotal() {
        return packageTotal;
    }

    /**
     * 设置 - 剩余分包数量
     *
     * @param packageRemain
     */
    public void setPackageRemain(int packageRemain) {
        this.packageRemain = packageRemain;
    }

    /**
     * 获取 - 剩余分包数量
     *
     * @return
     */
    public int getPackageRemain() {
        return packageRemain;
    }

    /**
     * 设置 - 原始字节数据
     *
     * @param data
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * 获取 - 原始字节数据
     *
     * @return
     */
    public byte[] getData() {
        return data;
    }

    /**
     * 蓝牙数据包转换
     *
     * @param data 原始蓝牙数据
     * @return PackageData
     */
    public static PackageData convertToPackageData(byte[] data) {
        PackageData packageData = new PackageData();
        // Top two bits of byte 0 give a flag of 0 to 3. For example, 0x9A (1001 1010) gives
        // msgFlag 2, then (0x9A & 0x3F) >> 4 gives ackType 1, and 0x9A & 0x0F gives packageNo 10.
        packageData.setMsgFlag((data[0] & 0xC0) >> 6);
        packageData.setAckType((byte) ((data[0] & 0x3F) >> 4));
        packageData.setPackageNo(data[0] & 0x0F);
        // Java bytes are signed, so adding 256 maps negative values into 128..255. For example,
        // byte 0xF0 reads as -16 and becomes id 240.
        packageData.setPackageId(data[1] < 0 ? data[1] + 256 : data[1]);
        packageData.setPackageTotal(data[2] >> 4);
        // Low nibble of byte 2 is the remaining count, 0 to 15.
        packageData.setPackageRemain(data[2] & 0x0F);
        // The input must hold at least the 3 header bytes, otherwise the array size is negative
        // and allocation throws. Exactly 3 bytes yields an empty payload, and the payload is
        // always copied rather than shared with the input.
        byte[] dataRaw = new byte[data.length - 3];
        System.arraycopy(data, 3, dataRaw, 0, data.length - 3);
        packageData.setData(dataRaw);
        return packageData;
    }

    /**
     * 蓝牙数据包转换byte[]
     *
     * @return byte[]
     */
    public byte[] convertToByte() {
        // Requires a non-null payload. The output is the payload length plus the 3 header bytes.
        byte[] written = new byte[data.length + 3];
        // Fields are OR-ed without masking, so msgFlag, ackType and packageNo must already fit 2,
        // 2 and 4 bits. With values 2, 1 and 10 this gives 0x80 | 0x10 | 0x0A = 0x9A, which
        // matches the parsing example.
        written[0] = (byte) ((msgFlag << 6) | (ackType << 4) | (packageNo));
        // The cast keeps only the low 8 bits, so id 240 is stored as 0xF0 and parsed back as 240.
        written[1] = (byte) packageId;
        // Only packageRemain is masked to 4 bits, while packageTotal is shifted into the high
        // nibble.
        written[2] = (byte) ((packageTotal << 4) | (packageRemain & 0x0F));
        System.arraycopy(data, 0, written, 3, data.length);
        return written;
    }

    @Override
    public String toString() {
        // Leaves out the payload bytes and prints only the header fields and sender state.
        return "PackageData{" +
                "msgFlag=" + msgFlag +
                ", ackType=" + ackType +
                ", packageNo=" + packageNo +
                ", packageId=" + packageId +
                ", packageTotal=" + packageTotal +
                ", packageRemain=" + packageRemain +
                ", deviceMac='" + deviceMac + '\'' +
                ", hasSend=" + hasSend +
                '}';
    }
}
