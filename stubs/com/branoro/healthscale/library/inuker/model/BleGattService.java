/*
 * Stand-in for the BluetoothKit BLE library (com.inuker.bluetooth.library), which this project
 * vendors under com.branoro.healthscale.library.inuker and which no registry here serves.
 * Written from the health-device code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.healthscale.library.inuker.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One discovered service and the UUIDs of its characteristics.
 */
public class BleGattService {

    private final UUID uuid;
    private final List<UUID> characters;

    public BleGattService(UUID uuid, List<UUID> characters) {
        this.uuid = uuid;
        this.characters = characters != null ? characters : new ArrayList<UUID>();
    }

    public UUID getUUID() {
        return uuid;
    }

    public List<UUID> getCharacters() {
        return characters;
    }

    @Override
    public String toString() {
        return "Service: " + uuid + " " + characters;
    }
}
