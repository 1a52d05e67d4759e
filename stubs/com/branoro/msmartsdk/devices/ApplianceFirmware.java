/*
 * Stand-in for the firmware side of a smart appliance's Wi-Fi module (the device is not here; part of
 * ApplianceStandIn, which hands it the LAN messages below). It answers the SDK's version query
 * (LAN message 0x0087) from its own version record, takes a new firmware image on the OTA request
 * (0x0088) by reading it over TFTP (an octet read request to UDP port 6999 of the app that sent the
 * request, one ACK per data block) and answers with the update's status, and acknowledges the reboot
 * request (0x0082). An image starts with the version record the module reports once it has taken it.
 * It is not a real device.
 */
package com.branoro.msmartsdk.devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ApplianceFirmware {

    public static final short REBOOT_TYPE = 0x0082;
    public static final short VERSION_TYPE = 0x0087;
    public static final short OTA_TYPE = 0x0088;
    /** The UDP port the module sends its TFTP read request to. */
    public static final int TFTP_PORT = 6999;
    /** Update statuses of the OTA reply. */
    public static final byte OK = 0, NOT_FOUND = 101, DOWNLOAD_ERROR = 102, TFTP_TIMEOUT = 104, IMAGE_HEADER_ERROR = 108;

    /** BCD: function code, hardware and protocol (2 bytes), version, year, week. */
    public volatile byte[] versionRecord = {0x01, 0x01, 0x02, 0x10, 0x19, 0x30};
    /** The file name the module asks the app's TFTP server for. */
    public volatile String imageName = "firmware.bin";
    /** The last image taken, or null. */
    public volatile byte[] image;
    /** A data block whose first copy is lost on the way (0: none). */
    public volatile int loseBlockOnce;
    /** The app the LAN link comes from. */
    volatile InetAddress app;

    public boolean answers(short msgType) {
        return msgType == VERSION_TYPE || msgType == OTA_TYPE || msgType == REBOOT_TYPE;
    }

    /** The reply body to one of the messages answers() accepts. */
    public byte[] answer(short msgType, byte[] body) {
        switch (msgType) {
            case VERSION_TYPE:
                return Arrays.copyOf(versionRecord, 20);
            case OTA_TYPE:
                return new byte[]{update()};
            default:
                return new byte[]{OK};
        }
    }

    private byte update() {
        byte[] taken;
        try {
            taken = fetch();
        } catch (TftpFailure e) {
            return e.status;
        } catch (IOException e) {
            return DOWNLOAD_ERROR;
        }
        if (taken.length < versionRecord.length) {
            return IMAGE_HEADER_ERROR;
        }
        image = taken;
        versionRecord = Arrays.copyOf(taken, versionRecord.length);
        return OK;
    }

    /** Reads imageName from the app's TFTP server: resends the request until data comes, gives up after 8 s of silence. */
    private byte[] fetch() throws IOException {
        byte[] rrq = ("\0\1" + imageName + "\0octet\0").getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(1000);
            socket.send(new DatagramPacket(rrq, rrq.length, app, TFTP_PORT));
            int expected = 1;
            int silent = 0;
            byte[] buf = new byte[516];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    if (++silent == 8) {
                        throw new TftpFailure(TFTP_TIMEOUT);
                    }
                    if (expected == 1) {
                        socket.send(new DatagramPacket(rrq, rrq.length, app, TFTP_PORT));
                    }
                    continue;
                }
                if (!packet.getAddress().equals(app) || packet.getLength() < 4) {
                    continue;
                }
                silent = 0;
                if (buf[1] == 5) {
                    throw new TftpFailure(buf[3] == 1 ? NOT_FOUND : DOWNLOAD_ERROR);
                }
                if (buf[1] != 3) {
                    throw new TftpFailure(DOWNLOAD_ERROR);
                }
                int block = ((buf[2] & 0xff) << 8) | (buf[3] & 0xff);
                if (block == loseBlockOnce) {
                    loseBlockOnce = 0;
                    continue;
                }
                if (block > expected) {
                    continue;
                }
                byte[] ack = {0, 4, buf[2], buf[3]};
                socket.send(new DatagramPacket(ack, 4, packet.getSocketAddress()));
                if (block == expected) {
                    out.write(buf, 4, packet.getLength() - 4);
                    expected++;
                    if (packet.getLength() < 516) {
                        return out.toByteArray();
                    }
                }
            }
        }
    }

    private static class TftpFailure extends IOException {
        final byte status;

        TftpFailure(byte status) {
            this.status = status;
        }
    }
}
