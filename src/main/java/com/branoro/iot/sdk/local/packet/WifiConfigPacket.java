/*
 * Builds the byte payload for the 3rd/4th generation Wi-Fi configuration message from fields fixed
 * in the constructor. toBytes writes them in a fixed order: SSID and password each behind a
 * one-byte length, then fixed 6-byte and 16-byte slots, then the optional channel byte.
 */
package com.branoro.iot.sdk.local.packet;

import com.branoro.iot.sdk.local.codec.HexUtils2;

import java.nio.charset.StandardCharsets;

/**
 * Wi-Fi configuration of 3rd/4th generation devices (command 0x0070): SSID length + SSID,
 * password length + password, router BSSID (6 bytes), random code (16 bytes), then the router's
 * channel (1 byte) only when the device takes it.
 */
public class WifiConfigPacket {

    public final String ssid;
    public final String password;
    public final String bssid;
    public final byte[] randomCode;
    public final int channel;
    public final boolean withChannel;

    public WifiConfigPacket(String ssid, String password, String bssid, byte[] randomCode, int channel,
                            boolean withChannel) {
        this.ssid = ssid;
        this.password = password;
        this.bssid = bssid;
        this.randomCode = randomCode;
        this.channel = channel;
        this.withChannel = withChannel;
    }

    public byte[] toBytes() {
        byte[] ssidBytes = (ssid == null ? "" : ssid).getBytes(StandardCharsets.UTF_8);
        byte[] passwordBytes = (password == null ? "" : password).getBytes(StandardCharsets.UTF_8);
        // The array size is exact, so every field lands at a known offset; e.g. SSID "home" (4
        // bytes), password "12345678" (8 bytes) and withChannel give 1+4+1+8+6+16+1 = 37 bytes,
        // and a null SSID or password counts as 0 bytes with a length byte of 0.
        byte[] out = new byte[1 + ssidBytes.length + 1 + passwordBytes.length + 6 + 16 + (withChannel ? 1 : 0)];
        int i = 0;
        out[i++] = (byte) ssidBytes.length;
        System.arraycopy(ssidBytes, 0, out, i, ssidBytes.length);
        i += ssidBytes.length;
        out[i++] = (byte) passwordBytes.length;
        System.arraycopy(passwordBytes, 0, out, i, passwordBytes.length);
        i += passwordBytes.length;
        // Colons are removed before the hex is parsed; a null BSSID, or one that parses to fewer
        // than 6 bytes, leaves zeros in the rest of the slot, since a new Java array starts
        // zeroed.
        byte[] mac = bssid == null ? null : HexUtils2.hexToBytes(bssid.replace(":", ""));
        if (mac != null) {
            System.arraycopy(mac, 0, out, i, Math.min(6, mac.length));
        }
        // The cursor always skips the whole slot, even when nothing was copied, so the random code
        // and channel keep their offsets.
        i += 6;
        if (randomCode != null) {
            System.arraycopy(randomCode, 0, out, i, Math.min(16, randomCode.length));
        }
        i += 16;
        if (withChannel) {
            out[i] = (byte) channel;
        }
        return out;
    }
}
