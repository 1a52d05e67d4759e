<<<<<<< HEAD
package com.ws.mesh.blemodule;

/**
 * Stand-in for the mesh module's native encoder (a vendor .so that no registry serves). It scrambles
 * a payload byte with the packet's key so that AdvPacket runs; the lamps that would read it are
 * devices and are not rebuilt here.
 */
public class JNI {

    public static byte getEnCodeByte(byte key, byte b) {
        return (byte) (b ^ key);
=======
/*
 * Stand-in for the ws.mesh BLE module's native helper (com.ws.mesh.blemodule.JNI), a vendor .so
 * that no registry serves. Its byte scrambling of the mesh advertising payload is native code;
 * this plain stand-in leaves each byte as it is.
 */
package com.ws.mesh.blemodule;

public class JNI {
    public static byte getEnCodeByte(byte key, byte data) {
        return data;
>>>>>>> start
    }
}
