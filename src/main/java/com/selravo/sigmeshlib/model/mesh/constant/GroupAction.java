package com.selravo.sigmeshlib.model.mesh.constant;

/**
 * 分组动作: the code is sent as the packet's mode byte.
 */
public enum GroupAction {

    ADD(0x01),
    DELETE(0x00);

    public int code;

    GroupAction(int code) {
        this.code = code;
    }
}
