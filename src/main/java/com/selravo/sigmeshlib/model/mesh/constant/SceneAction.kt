package com.selravo.sigmeshlib.model.mesh.constant

/** Storing, deleting or recalling a scene (the packet's mode byte = ordinal). */
enum class SceneAction {
    SET, DELETE, LOAD
}
