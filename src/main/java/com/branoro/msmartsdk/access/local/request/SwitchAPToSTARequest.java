package com.branoro.msmartsdk.access.local.request;

/**
 * Body of the command (message type 0x0081) that switches the appliance from its own access point
 * to station mode, so it joins the router it was given.
 */
public class SwitchAPToSTARequest
{
    public static final byte MODE_STA = 1;

    public byte mode = MODE_STA;

    public byte[] toBytes()
    {
        return new byte[]{mode};
    }
}
