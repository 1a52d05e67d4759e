package com.branoro.msmartsdk.access.security.secsmarts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.branoro.msmartsdk.devices.ApplianceStandIn.dataPacket;
import static com.branoro.msmartsdk.devices.ApplianceStandIn.readPacket;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAlgorithmAES;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAlgorithmHash;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstPacketAnalyze;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keyagreement.SstKeyAgreeMsgDealer;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDevice;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDeviceManager;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstKeyManager;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The LAN path to an appliance: a frame is built, sent through the SST security layer after key
 * agreement, read by an appliance stand-in on loopback, answered, and parsed back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SstLanChannelTest {

    private static final byte[] K1 = SstUtil.hexStringToBytes("00112233445566778899aabbccddeeff");
    private ServerSocket server;
    private SstDevice device;

    @Before
    public void setUp() throws IOException {
        SDKContext.getInstance().setAppKey("lan-test-app-key");
        // Backlog 1 on loopback; in the first two tests an appliance thread accepts the single
        // connection.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The record is registered before any connection with its status, legacy flag, K1 and R3
        // flag set; the singleton keeps it, which is why tearDown removes it.
        device = SstDeviceManager.getInstance().addDeviceByIp("127.0.0.1");
        device.setStatus(1);
        device.setLegacy(false);
        device.setK1(SstUtil.bytesToHexString(K1));
        device.setGotR3(true);
    }

    @After
    public void tearDown() throws IOException {
        server.close();
        SstDeviceManager.getInstance().devices.remove(device);
    }

    @Test
    public void framesTravelEncryptedBothWaysAfterKeyAgreement() throws Exception {
        final AtomicReference<Object> seen = new AtomicReference<>();
        Thread appliance = startAppliance(K1, seen);

        SstSocket socket = new SstSocket();
        assertTrue(socket.sstConnect(new InetSocketAddress("127.0.0.1", server.getLocalPort()), 2000));
        byte[] query = {(byte) 0xAA, 0x0B, (byte) 0xAC, 0x00, 0x03};
        WifiDatagram request = WifiDatagram.buildDatagram(query, (short) 0x0020, 7, "123456", true, true);
        socket.send(request.toBytes());

        byte[] buffer = new byte[1024];
        // receive fills the buffer with the plain bytes and returns their count; only those n
        // bytes form the datagram.
        int n = socket.receive(buffer);
        WifiDatagram reply = WifiDatagram.parseDataBytes(Arrays.copyOf(buffer, n));
        appliance.join(2000);
        socket.close();

        assertArrayEquals("the appliance read the app's body", query, (byte[]) seen.get());
        assertNotNull(reply);
        assertEquals(7, reply.getMsgID());
        assertEquals(WifiDatagram.ENCRYPT_TYPE_AES128, reply.getEncryptType());
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x0B, (byte) 0xAC, 0x01}, reply.getBody());
    }

    @Test
    public void aDeviceWithAnotherKeyRefusesTheAgreement() throws Exception {
        byte[] otherKey = Arrays.copyOf(K1, 16);
        otherKey[0] ^= 0x55;
        Thread appliance = startAppliance(otherKey, new AtomicReference<>());
        try {
            new SstSocket().sstConnect(new InetSocketAddress("127.0.0.1", server.getLocalPort()), 2000);
            fail("agreement with a wrong key must fail");
        } catch (SstException e) {
            assertEquals("the device's plain ERROR reply", 114, e.getErrorCode());
        }
        appliance.join(2000);
    }

    @Test
    public void theLayerRefusesReplayedAndTamperedPacketsAndFramesUnderAnotherKey() throws Exception {
        byte[] key = Arrays.copyOf(K1, 16);
        SstSocket socket = new SstSocket();
        // A plain connect with no agreement: no appliance thread runs in this test, and the socket
        // only serves as the key holder for tcpDataAnalyze.
        socket.connect(server.getLocalSocketAddress(), 2000);
        SstPacketAnalyze analyze = new SstPacketAnalyze();
        SstKeyManager.getInstance().saveTcpKeyBySocket(socket, SstUtil.bytesToHexString(key));
        // The packet numbered 5 is accepted and yields its payload; the next carries a lower
        // number, 3, and is refused with 34, the replay case.
        assertArrayEquals(new byte[]{1, 2, 3}, analyze.tcpDataAnalyze(dataPacket(key, 5, new byte[]{1, 2, 3}), device, socket, null));
        assertRefused(analyze, dataPacket(key, 3, new byte[]{1}), socket, 34);

        // The key is saved for the socket again so the tampered packet is judged under the same
        // key.
        SstKeyManager.getInstance().saveTcpKeyBySocket(socket, SstUtil.bytesToHexString(key));
        byte[] tampered = dataPacket(key, 6, new byte[]{1, 2, 3});
        // One bit flipped in byte 10, past the 6-byte header, makes the layer refuse the packet
        // with 332.
        tampered[10] ^= 1;
        assertRefused(analyze, tampered, socket, 332);

        byte[] frame = WifiDatagram.buildDatagram(new byte[]{9, 9}, (short) 0x0020, 1, "1", true, true).toBytes();
        // The frame was built under the previous app key; after the switch its body does not
        // decrypt and parseDataBytes returns null. setUp sets the key afresh for each test.
        SDKContext.getInstance().setAppKey("another-key");
        assertNull("a body encrypted under another key does not parse", WifiDatagram.parseDataBytes(frame));
    }

    /**
     * Passes only when tcpDataAnalyze throws SstException with exactly this code; a returned
     * payload or another code fails the test.
     */
    private void assertRefused(SstPacketAnalyze analyze, byte[] packet, SstSocket socket, int code) {
        try {
            analyze.tcpDataAnalyze(packet, device, socket, null);
            fail("packet must be refused with " + code);
        } catch (SstException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    /**
     * The appliance stand-in: answers the key agreement with its own half under the app's half,
     * reads one data packet, and replies with its status frame.
     */
    private Thread startAppliance(final byte[] baseKey, final AtomicReference<Object> seen) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket s = server.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    OutputStream out = s.getOutputStream();
                    SstKeyAgreeMsgDealer dealer = new SstKeyAgreeMsgDealer();
                    byte[] kA;
                    try {
                        // kaAnalyze checks the app's request against the base key and returns the
                        // app's key half; a wrong base key makes it throw.
                        kA = dealer.kaAnalyze(readPacket(in), SstUtil.bytesToHexString(baseKey));
                    } catch (SstException e) {
                        byte[] error = {(byte) 0x83, 0x70, 0, 5, 0x20, 0x0F, 0, 0, 'E', 'R', 'R', 'O', 'R'};
                        out.write(error);
                        return;
                    }
                    byte[] kB = new byte[16];
                    new java.security.SecureRandom().nextBytes(kB);
                    out.write(dealer.buildKaMessage(SstKeyAgreeMsgDealer.KA_RESPONSE_CMD, kB, kA));
                    byte[] session = SstUtil.oR(kA, kB);

                    byte[] packet = readPacket(in);
                    // Packet layout as read here: 6 header bytes, the AES body, then a 32-byte
                    // hash; the pad count sits in the high nibble of byte 5, so 0x3F there gives
                    // pad 3.
                    byte[] plain = SstAlgorithmAES.getInstance().decryptAES(Arrays.copyOfRange(packet, 6, packet.length - 32), session);
                    int pad = (packet[5] >> 4) & 0x0F;
                    byte[] hashBuf = SstUtil.mergeArray(SstUtil.mergeArray(Arrays.copyOf(packet, 6), plain),
                            Arrays.copyOfRange(packet, packet.length - 32, packet.length));
                    // The hash is checked over header, plaintext and hash together; on mismatch
                    // the thread just returns and seen stays null.
                    if (!SstAlgorithmHash.checkHash(hashBuf)) {
                        return;
                    }
                    // The plaintext has 2 leading bytes before the datagram and pad bytes after
                    // it, both cut off before parsing.
                    WifiDatagram request = WifiDatagram.parseDataBytes(Arrays.copyOfRange(plain, 2, plain.length - pad));
                    seen.set(request.getBody());
                    WifiDatagram reply = WifiDatagram.buildDatagram(new byte[]{(byte) 0xAA, 0x0B, (byte) 0xAC, 0x01},
                            request.getMsgType(), request.getMsgID(), "123456", true, true);
                    out.write(dataPacket(session, 0, reply.toBytes()));
                    // Blocks until the app closes its socket, so the try-with-resources close does
                    // not end the connection before the reply is read.
                    in.read();
                } catch (Exception e) {
                    // compareAndSet keeps an already recorded body from being overwritten by a
                    // later exception.
                    seen.compareAndSet(null, e);
                }
            }
        });
        t.start();
        return t;
    }
}
