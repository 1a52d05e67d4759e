/*
 * Holds the values an AdvPacket.Builder sets and AdvPacket reads back when encoding.
 */
package com.selravo.sigmeshlib.model.command;

public class PacketParams {

    public byte flag;

    public int address;

    public Opcode opCode;

    public byte key;

    public byte mode;

    public byte value;

    public byte priority;
}
