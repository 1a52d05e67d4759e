package com.branoro.msmartsdk.access.local.request;

/**
 * Body of the reboot command (message type 0x0082) sent after a firmware upgrade.
 */
public class RebootRequest
{
    /**
     * 0 asks for a plain restart.
     */
    public byte rebootType = 0;

    public byte[] toBytes()
    {
        return new byte[]{rebootType};
    }
}
