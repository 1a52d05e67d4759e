/*
 * Encodes an OTA update command. When offset is zero the body is the sub-command alone; otherwise
 * it is the sub-command followed by the offset as four big-endian bytes.
 */
package com.branoro.msmartsdk.access.local.request;

public class OTAUpdateRequest
{
    public byte subCommand;
    public int offset = 0;

    public byte[] toBytes()
    {
        byte[] arrayOfByte1 = null;
        if (this.offset == 0)
        {
            arrayOfByte1 = new byte[1];
            arrayOfByte1[0] = subCommand;
        }
        else
        {
            // For example, offset 0x00012345 gives {subCommand, 0x00, 0x01, 0x23, 0x45}, with the
            // most significant byte at index 1.
            arrayOfByte1 = new byte[5];
            arrayOfByte1[0] = subCommand;
            arrayOfByte1[4] = (byte)(0xFF & this.offset);
            arrayOfByte1[3] = (byte)(0xFF & this.offset >> 8);
            arrayOfByte1[2] = (byte)(0xFF & this.offset >> 16);
            arrayOfByte1[1] = (byte)(0xFF & this.offset >> 24);
        }
        return arrayOfByte1;
    }
}
