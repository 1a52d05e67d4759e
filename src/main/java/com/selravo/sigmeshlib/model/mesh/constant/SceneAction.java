package com.selravo.sigmeshlib.model.mesh.constant;

/**
 * 场景动作: the code is sent as the packet's mode byte.
 */
public enum SceneAction {

    SET(0x01),
    DELETE(0x02),
    LOAD(0x03);

    public int code;

    SceneAction(int code) {
        this.code = code;
    }
}
