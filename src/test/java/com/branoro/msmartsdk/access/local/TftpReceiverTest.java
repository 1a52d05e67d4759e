/*
 * Drives TftpServer as a TFTP client over loopback UDP. The write request is handed to the
 * server's constructor directly, the server runs on its own thread, and the test then reads ACKs
 * and sends DATA packets to wherever the first ACK came from. The 700-byte payload splits into one
 * full 512-byte block and a 188-byte last block; block 1 is sent twice to see the duplicate
 * acknowledged and the file still match.
 */
package com.branoro.msmartsdk.access.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A file written to the SDK's TFTP server: the client's write request is accepted, its blocks are
 * acknowledged one by one (a repeated block is not written twice), and the file lands in the root
 * directory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TftpReceiverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aWrittenFileArrivesBlockByBlock() throws Exception {
        byte[] content = new byte[700];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        final DatagramSocket client = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        client.setSoTimeout(3000);
        // A TFTP write request: opcode 2, the file name, then the octet transfer mode, each name
        // ended by a zero byte.
        byte[] wrq = "\0\2fw.bin\0octet\0".getBytes("ISO-8859-1");
        final DatagramPacket request = new DatagramPacket(wrq, wrq.length, InetAddress.getByName("127.0.0.1"), client.getLocalPort());
        final String root = folder.getRoot().getPath();
        Thread server = new Thread(() -> new TftpServer(request, root, null).run());
        server.start();

        byte[] ack = new byte[4];
        DatagramPacket ackPacket = new DatagramPacket(ack, 4);
        client.receive(ackPacket);
        assertEquals("ACK of the request", 0, ack[3]);
        // Later blocks go to the address and port this ACK came from, as TFTP's transfer
        // identifiers require.
        InetAddress serverAddress = ackPacket.getAddress();
        int serverPort = ackPacket.getPort();

        byte[] block1 = data(1, Arrays.copyOfRange(content, 0, 512));
        for (int attempt = 0; attempt < 2; attempt++) {
            client.send(new DatagramPacket(block1, block1.length, serverAddress, serverPort));
            client.receive(ackPacket);
            assertEquals(1, ack[3]);
        }
        // 188 bytes is shorter than a full 512-byte block, which marks it as the last one, so the
        // server can finish and join returns.
        byte[] block2 = data(2, Arrays.copyOfRange(content, 512, 700));
        client.send(new DatagramPacket(block2, block2.length, serverAddress, serverPort));
        client.receive(ackPacket);
        assertEquals(2, ack[3]);
        server.join(3000);
        client.close();

        assertArrayEquals(content, Files.readAllBytes(new File(root, "fw.bin").toPath()));
    }

    /**
     * Builds a DATA packet: opcode 3 in the first two bytes, the block number big-endian in the
     * next two, then the payload.
     */
    private static byte[] data(int block, byte[] payload) {
        byte[] packet = new byte[4 + payload.length];
        packet[1] = 3;
        packet[2] = (byte) (block >> 8);
        packet[3] = (byte) block;
        System.arraycopy(payload, 0, packet, 4, payload.length);
        return packet;
    }
}
