/*
 * Maps each command type to the code that AdvPacket.getOpCode casts to a byte and writes at index
 * 12.
 */
package com.selravo.sigmeshlib.model.command;

public enum Opcode {

    KEY(0),
    SWITCH(1),
    BRIGHTNESS(2),
    CCT(3),
    COLOR(4),
    SCENE(5),
    GROUP_SET(6),
    COUNT_DOWN(7),
    SCHEDULE(8),
    GPIO(9),
    PAIR(0xE0),
    FACTORY(0xF0);

    public int code;

    Opcode(int code) {
        this.code = code;
    }

    public int getOpCode() {
        return code;
    }
}
