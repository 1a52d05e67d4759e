/*
 * Runs the receiving side of a TFTP write on a socket the caller owns. Each loop waits up to 2.5 s
 * for a packet, ignores any that do not come from the expected client address and port, and
 * requires a DATA opcode. The expected block starts at firstBlock and advances only after an
 * in-order block has been written and acknowledged. The output stream is closed on every exit, and
 * the socket is left open.
 */
package com.branoro.msmartsdk.access.local;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Receives a file written to the TFTP server (after a WRQ was acknowledged with block 0): reads
 * DATA packets from the client, writes their data, acknowledges each block, and stops after the
 * first packet shorter than 516 bytes. A repeated block is acknowledged again but not written.
 */
public class TftpReceiver {
    public final static String RECEIVER_TAG = TftpReceiver.class.getSimpleName();
    private static final int MAX_RETRIES = 5;
    private static final int TIMEOUT_MS = 2500;

    private final InetAddress client;
    private final int port;
    private final DataOutputStream fileOutput;
    private final DatagramSocket socket;
    private int expectedBlock;

    public TftpReceiver(InetAddress client, int port, DataOutputStream fileOutput, DatagramSocket socket, int firstBlock) {
        this.client = client;
        this.port = port;
        this.fileOutput = fileOutput;
        this.socket = socket;
        this.expectedBlock = firstBlock;
    }

    /**
     * @return the number of bytes written, or -1 when the transfer failed
     */
    public int receive() {
        // 516 bytes are the 4-byte header (opcode, block) plus 512 data bytes, the TFTP maximum; a
        // full packet means more data follows.
        byte[] buffer = new byte[516];
        int total = 0;
        int retries = 0;
        try {
            socket.setSoTimeout(TIMEOUT_MS);
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    // retries counts timeouts in a row and is reset by each valid DATA packet;
                    // timeouts 1 to 5 each re-send an ACK, and the sixth (6 > 5) fails the
                    // transfer.
                    if (++retries > MAX_RETRIES) {
                        LogUtils.e(RECEIVER_TAG, "receive timeout at block " + expectedBlock);
                        return -1;
                    }
                    // Re-acknowledging the last written block asks the client to retransmit; with
                    // firstBlock 1 and nothing received yet, this sends ACK 0 again, the WRQ
                    // reply.
                    sendAck(expectedBlock - 1);
                    continue;
                }
                // Packets from any other host or port are dropped with no reply and do not reset
                // retries.
                if (!packet.getAddress().equals(client) || packet.getPort() != port) {
                    continue;
                }
                int length = packet.getLength();
                // Only the low opcode byte is checked; a packet shorter than 4 bytes or with any
                // non-DATA opcode, such as ERROR (5), ends the transfer with -1.
                if (length < 4 || buffer[1] != 3) {
                    LogUtils.e(RECEIVER_TAG, "unexpected opcode " + buffer[1]);
                    return -1;
                }
                retries = 0;
                // The block number is unsigned big-endian 16-bit, so bytes 0x01 0x02 give 258.
                int block = ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
                if (block == expectedBlock) {
                    fileOutput.write(buffer, 4, length - 4);
                    total += length - 4;
                    sendAck(block);
                    expectedBlock++;
                    // Exactly 512 data bytes means the transfer continues, so a file whose size is
                    // a multiple of 512 ends with a 4-byte packet that writes 0 bytes.
                    if (length < 516) {
                        return total;
                    }
                } else {
                    // Any other block, such as a resend of one already written whose ACK was lost,
                    // is acknowledged with its own number and not written again.
                    sendAck(block);
                }
            }
        } catch (IOException e) {
            LogUtils.e(RECEIVER_TAG, "receive failed: " + e.getMessage());
            return -1;
        } finally {
            // Closing here covers success, timeout, a bad opcode and I/O errors alike, so the
            // caller must not reuse fileOutput after receive returns.
            try {
                fileOutput.close();
            } catch (IOException ignore) {
            }
        }
    }

    private void sendAck(int block) throws IOException {
        // An ACK is opcode 4 followed by the block number high byte first, so block 258 gives {0,
        // 4, 1, 2}.
        byte[] ack = {0, 4, (byte) (block >>> 8), (byte) (block & 0xff)};
        socket.send(new DatagramPacket(ack, 4, client, port));
    }
}
