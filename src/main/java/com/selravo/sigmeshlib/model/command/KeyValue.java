/*
 * Maps each key name to a fixed one-byte code, read through getKeyValue; the codes are given
 * directly, not derived.
 */
package com.selravo.sigmeshlib.model.command;

public enum KeyValue {

    ON(0x13),
    OFF(0x14),
    LEFT(0x33),
    RIGHT(0x34),
    UP(0x43),
    DOWN(0x44),
    MIX(0x23),
    COLD(0x45), WARM(0x35),
    COLOR(0x15),
    RGB(0x25),
    NIGHT(0x24);

    public int keyValue;

    KeyValue(int keyValue) {
        this.keyValue = keyValue;
    }

    public int getKeyValue() {
        return keyValue;
    }

}
