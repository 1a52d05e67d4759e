package com.selravo.sigmeshlib.model.controller;

import com.selravo.sigmeshlib.model.LeBluetooth;
import com.selravo.sigmeshlib.model.command.AdvPacket;
import com.selravo.sigmeshlib.model.command.Opcode;
import com.selravo.sigmeshlib.model.mesh.constant.CountDownType;
import com.selravo.sigmeshlib.model.mesh.constant.GroupAction;
import com.selravo.sigmeshlib.model.mesh.constant.SceneAction;

import java.util.Random;

/**
 * Builds one AdvPacket a command and advertises it through LeBluetooth. The packet's address is the
 * target group (0: every lamp not yet grouped), the flag a sequence number so that a lamp drops a
 * repeat, the encode key a fresh random byte, and bytes 8 and 9 the source address the lamps are
 * bound to.
 */
public class MeshController {

    public static final int INDEX_SRC_HI = 8;
    public static final int INDEX_SRC_LO = 9;

    private static MeshController instance;

    private final Random random = new Random();
    private int srcAddress = 1;
    private int sequence;

    public static MeshController getInstance() {
        if (instance == null) {
            synchronized (MeshController.class) {
                if (instance == null) {
                    instance = new MeshController();
                }
            }
        }
        return instance;
    }

    public void setSrcAddress(int srcAddress) {
        this.srcAddress = srcAddress;
    }

    public int getSrcAddress() {
        return srcAddress;
    }

    public void sendBinding(Boolean bind, int group) {
        send(Opcode.PAIR, group, bind ? 1 : 0, 0, 0);
    }

    public void sendGroupAction(GroupAction action, int group) {
        send(Opcode.GROUP_SET, group, action.code, 0, 0);
    }

    public void resetDevice(int group) {
        send(Opcode.FACTORY, group, 0, 0, 0);
    }

    public void setBrightness(int brightness, int group) {
        send(Opcode.BRIGHTNESS, group, 0, brightness, 0);
    }

    public void setColorTemperature(int colorTemperature, int group) {
        send(Opcode.CCT, group, 0, colorTemperature, 0);
    }

    public void setPower(boolean isOn, int group) {
        send(Opcode.SWITCH, group, 0, isOn ? 1 : 0, 0);
    }

    public void setGpio(int pin, boolean isOn, int group) {
        send(Opcode.GPIO, group, pin, isOn ? 1 : 0, 0);
    }

    public void sendSceneActionToGroup(SceneAction action, int sceneId, int group) {
        send(Opcode.SCENE, group, action.code, sceneId, 0);
    }

    public void sendSceneAction(SceneAction action, int sceneId) {
        send(Opcode.SCENE, 0, action.code, sceneId, 0);
    }

    /**
     * @param time the count-down in minutes
     */
    public void addGroupCountDown(CountDownType type, int time, int group) {
        send(Opcode.COUNT_DOWN, group, type.code, time, 0);
    }

    public void addSceneCountDown(CountDownType type, int time) {
        send(Opcode.COUNT_DOWN, 0, type.code, time, type.sceneId);
    }

    /**
     * Builds the packet and advertises it, ending the advertising of the one before.
     */
    public synchronized AdvPacket send(Opcode opcode, int group, int mode, int value, int priority) {
        sequence = sequence % 254 + 1;
        AdvPacket packet = new AdvPacket.Builder()
                .setOpCode(opcode)
                .setAddress(group)
                .setFlag((byte) sequence)
                .setEncodeKey((byte) (random.nextInt(255) + 1))
                .setMode((byte) mode)
                .setValue((byte) value)
                .setPriority((byte) priority)
                .build();
        packet.data[INDEX_SRC_HI] = (byte) (srcAddress >> 8);
        packet.data[INDEX_SRC_LO] = (byte) srcAddress;
        LeBluetooth.getInstance().stopAdvertising();
        LeBluetooth.getInstance().startAdvertising(packet);
        return packet;
    }
}
