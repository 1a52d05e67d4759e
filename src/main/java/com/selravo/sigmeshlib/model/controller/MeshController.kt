package com.selravo.sigmeshlib.model.controller

import com.selravo.sigmeshlib.model.LeBluetooth
import com.selravo.sigmeshlib.model.command.AdvPacket
import com.selravo.sigmeshlib.model.command.Opcode
import com.selravo.sigmeshlib.model.mesh.constant.CountDownType
import com.selravo.sigmeshlib.model.mesh.constant.GroupAction
import com.selravo.sigmeshlib.model.mesh.constant.SceneAction

/**
 * Turns the light commands into mesh advertising packets (AdvPacket: target address, opcode,
 * mode, value) and advertises them through LeBluetooth. The flag byte carries this phone's
 * source address (low byte), so lights bound to it accept the commands.
 */
class MeshController private constructor() {

    private var srcAddress = 1

    fun setSrcAddress(src: Int) {
        srcAddress = src
    }

    private fun send(address: Int, opcode: Opcode, mode: Int = 0, value: Int = 0) {
        val packet = AdvPacket.Builder()
                .setAddress(address)
                .setOpCode(opcode)
                .setFlag(srcAddress.toByte())
                .setEncodeKey((srcAddress shr 8).toByte())
                .setMode(mode.toByte())
                .setValue(value.toByte())
                .setPriority(0)
                .build()
        LeBluetooth.getInstance().stopAdvertising()
        LeBluetooth.getInstance().startAdvertising(packet)
    }

    /** Pairs (true) or unpairs the light(s) at [address] with this phone. */
    fun sendBinding(bind: Boolean, address: Int) = send(address, Opcode.PAIR, value = if (bind) 1 else 0)

    fun sendGroupAction(action: GroupAction, group: Int) = send(group, Opcode.GROUP_SET, mode = action.ordinal, value = group)

    fun resetDevice(address: Int) = send(address, Opcode.FACTORY)

    /** Brightness 0–100. */
    fun setBrightness(brightness: Int, address: Int) = send(address, Opcode.BRIGHTNESS, value = brightness)

    /** Colour temperature 0 (warm) – 100 (cold). */
    fun setColorTemperature(colorTemperature: Int, address: Int) = send(address, Opcode.CCT, value = colorTemperature)

    fun setPower(on: Boolean, address: Int) = send(address, Opcode.SWITCH, value = if (on) 1 else 0)

    fun setGpio(pin: Int, high: Boolean, address: Int) = send(address, Opcode.GPIO, mode = pin, value = if (high) 1 else 0)

    fun sendSceneActionToGroup(action: SceneAction, sceneId: Int, group: Int) =
            send(group, Opcode.SCENE, mode = action.ordinal, value = sceneId)

    /** A scene command for every light (broadcast address 0xFFFF). */
    fun sendSceneAction(action: SceneAction, sceneId: Int) = send(BROADCAST, Opcode.SCENE, mode = action.ordinal, value = sceneId)

    /** Starts a count-down of [minutes] on [group]. */
    fun addGroupCountDown(type: CountDownType, minutes: Int, group: Int) =
            send(group, Opcode.COUNT_DOWN, mode = type.ordinal, value = minutes)

    /** Starts a count-down of [minutes] after which every light recalls type's scene. */
    fun addSceneCountDown(type: CountDownType, minutes: Int) =
            send(BROADCAST, Opcode.COUNT_DOWN, mode = (type.ordinal shl 4) or (type.sceneId and 0x0F), value = minutes)

    companion object {
        const val BROADCAST = 0xFFFF
        private val instance = MeshController()

        @JvmStatic
        fun getInstance(): MeshController = instance
    }
}
