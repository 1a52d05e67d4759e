/*
 * Builds the 13-byte payload for one advertised command from PacketParams. A Builder fills the
 * params, then encode() writes the address high byte, flag, mode, value, priority and opcode into
 * fixed positions of a template. It then passes six positions through the native JNI.getEnCodeByte
 * using the packet's key. LeBluetooth sends the result as manufacturer data.
 */
package com.selravo.sigmeshlib.model.command;

import com.ws.mesh.blemodule.JNI;

public class AdvPacket {


    public final int indexOpCode = 12;
    public final int indexPriority = 7;
    public final int indexValue = 6;
    public final int indexMode = 5;
    public final int indexFlag = 4;
    public final int indexAddrHi = 0;
    public final byte type = 0x03;

    /**
     * One template per packet, changed in place and returned directly by encode; positions not
     * named by the index fields keep their template values.
     */
    public byte[] data = new byte[]{0x00, 0x03, 0x00, 0x57, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x53, 0x57, 0x00};
    public PacketParams params;

    /**
     * Index 3 is encoded but not rewritten by encode, so it goes through getEnCodeByte again on
     * each call; index 0 is written but left plain.
     */
    public int[] encodeIndexes = new int[]{3, 4, 5, 6, 7, 12};

    public AdvPacket(PacketParams params) {
        this.params = params;
    }


    private byte[] toBytes(int i) {
        byte[] result = new byte[2];
        for (int j = 0; j < 2; j++) {
            // j=0 shifts by 8 and j=1 by 0, giving big-endian order: 0x1234 becomes {0x12, 0x34};
            // bits above 16 are dropped.
            result[j] = (byte) (i >> (8 - j * 8));
        }
        return result;
    }


    public byte[] encode() {
        data[indexAddrHi] = getAddress()[0];
        data[indexFlag] = getFlag();
        data[indexMode] = getMode();
        data[indexValue] = getValue();
        data[indexPriority] = getPriority();
        data[indexOpCode] = getOpCode();
        for (int encodeIndex : encodeIndexes) {
            data[encodeIndex] = JNI.getEnCodeByte(getEncodeKey(), data[encodeIndex]);
        }
        return data;
    }


    public byte getEncodeKey() {
        return params.key;
    }

    public byte getFlag() {
        // A flag of 0 is sent as 0xff, so 0 itself can't be sent.
        return params.flag == 0 ? (byte) 0xff : params.flag;
    }

    public byte getMode() {
        return params.mode;
    }

    public byte getValue() {
        return params.value;
    }

    public byte getPriority() {
        return params.priority;
    }

    public byte getOpCode() {
        // opCode must be set or this throws NullPointerException; only the low 8 bits are kept, so
        // PAIR's 0xE0 is sent as that bit pattern.
        return (byte) params.opCode.getOpCode();
    }


    public byte[] getAddress() {
        return toBytes(params.address);
    }


    /**
     * Every setter writes into one PacketParams; unset fields keep Java's default 0 or null.
     */
    public static class Builder {

        public PacketParams params;

        public Builder() {
            params = new PacketParams();
        }


        public Builder setFlag(byte flag) {
            params.flag = flag;
            return this;
        }

        public Builder setAddress(int addressHex) {
            params.address = addressHex;
            return this;
        }

        public Builder setOpCode(Opcode opcode) {
            params.opCode = opcode;
            return this;
        }

        public AdvPacket build() {
            return new AdvPacket(this.params);
        }

        public Builder setEncodeKey(byte encodeKey) {
            params.key = encodeKey;
            return this;
        }

        public Builder setMode(byte mode) {
            params.mode = mode;
            return this;
        }

        public Builder setValue(byte value) {
            params.value = value;
            return this;
        }

        public Builder setPriority(byte priority) {
            params.priority = priority;
            return this;
        }
    }


}
