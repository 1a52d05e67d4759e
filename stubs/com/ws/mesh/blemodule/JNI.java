/*
 * Stand-in for the ws.mesh BLE module's native helper (com.ws.mesh.blemodule.JNI), a vendor .so
 * that no registry serves. Its byte scrambling of the mesh advertising payload is native code;
 * this plain stand-in leaves each byte as it is.
 */
package com.ws.mesh.blemodule;

public class JNI {
    public static byte getEnCodeByte(byte key, byte data) {
        return data;
    }
}
