package com.selravo.sigmeshlib.model.mesh.constant

/**
 * What happens when a count-down ends (the packet's mode byte = ordinal); LOAD_SCENE carries the
 * scene to recall.
 */
enum class CountDownType {
    REVERSE, ON, OFF, LOAD_SCENE;

    var sceneId: Int = 0
        private set

    fun setSceneId(sceneId: Int): CountDownType {
        this.sceneId = sceneId
        return this
    }
}
