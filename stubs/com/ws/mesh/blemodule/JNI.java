package com.ws.mesh.blemodule;

/**
 * Stand-in for the mesh module's native encoder (a vendor .so that no registry serves). It scrambles
 * a payload byte with the packet's key so that AdvPacket runs; the lamps that would read it are
 * devices and are not rebuilt here.
 */
public class JNI {

    public static byte getEnCodeByte(byte key, byte b) {
        return (byte) (b ^ key);
    }
}
