package com.selravo.sigmeshlib.model.mesh.constant

/** Adding a light to a group or removing it (the packet's mode byte = ordinal). */
enum class GroupAction {
    ADD, DELETE
}
