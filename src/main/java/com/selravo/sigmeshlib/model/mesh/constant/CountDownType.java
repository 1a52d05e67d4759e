package com.selravo.sigmeshlib.model.mesh.constant;

/**
 * 倒计时类型: the code is sent as the packet's mode byte, as CountDownEvent's values give it
 * (reverse 0x00, on 0xF0, off 0xF1); LOAD_SCENE also carries the scene to load.
 */
public enum CountDownType {

    REVERSE(0x00),
    ON(0xF0),
    OFF(0xF1),
    LOAD_SCENE(0xF2);

    public int code;

    public int sceneId;

    CountDownType(int code) {
        this.code = code;
    }

    public CountDownType setSceneId(int sceneId) {
        this.sceneId = sceneId;
        return this;
    }
}
