/*
 * Streams one file to a TFTP client as numbered DATA packets and waits for an ACK after each one.
 * sendFile opens the file and fills the 516-byte buffer bay with the opcode, the block number and
 * up to 512 file bytes. It hands each packet to sendWithTimeout, which resends, rejects replies
 * from other ports and classifies the answer. The fields block, bay, ack, bytesRead and
 * senderSocket carry state between these calls, so one sender drives a single transfer on one
 * thread. Progress and failure reach the listener as TftpServer status codes, and the transfer
 * ends after the first packet with fewer than 512 data bytes.
 */
package com.branoro.msmartsdk.access.local;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class TftpSender {
    public final static String SENDER_TAG = TftpSender.class.getSimpleName();
    public InetAddress address;
    public int port;
    public TftpServer.TftpListener listener;
    public DatagramPacket packet;
    public DatagramSocket senderSocket;
    public int block;
    public DatagramPacket ackPacket;
    /**
     * Two opcode bytes, two block-number bytes, then up to 512 payload bytes, hence 516.
     */
    public byte[] bay;
    public byte[] ack;
    public int bytesRead;
    public int maxBlock = 0;
    public String filePath;
    public DataInputStream fileData;
    public FileInputStream fileInputStream;
    public final int timeoutMs = 2500;
    public TftpSender(TftpServer.TftpListener listener,InetAddress to, int port, String filePath, DatagramSocket socket) {
        senderSocket = socket;
        this.filePath = filePath;
        this.port = port;
        this.address = to;
        bay = new byte[516];
        ack = new byte[512];
        block = 1;
        this.listener = listener;
    }

    private void notifyStatus(int statusError, int rate) {
        if (this.listener != null) {
            this.listener.onTftpStatus(statusError, rate);
        }
    }

    /**
     * Closes any earlier streams first, so a reopen for skip-ahead starts again from byte 0.
     * maxBlock counts the full 512-byte blocks plus one final short or empty block: 1024 bytes
     * give 1024/512+1 = 3, and 1000 bytes give 1+1 = 2. Open failures are only printed and never
     * reach the caller.
     */
    private void openFile(){
        closeFile();
        if (filePath != null) {
            try {
                fileInputStream = new FileInputStream(filePath);
                fileData = new DataInputStream(fileInputStream);
                maxBlock = fileData.available() / 512 + 1;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void closeFile(){
        try {
            if (fileData != null) {
                fileData.close();
            }
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendFile() {
        // Opcode 3 marks a TFTP DATA packet; it is set once because each pass only rewrites the
        // block number and payload.
        bay[0] = 0;
        bay[1] = 3;

        DataUpdateVersion file = new DataUpdateVersion();
        openFile();
        file.mCompleteLength = 0;
        try {
            file.mTotalLength = fileData.available();
        } catch (IOException e) {
            LogUtils.e(SENDER_TAG,"cannot find file");
            return;
        }
        LogUtils.i(SENDER_TAG,"send length: " + file.mTotalLength);
        do {
            try {
                insertBlockNumber(bay);
                LogUtils.i(SENDER_TAG,"sending block :" + block+" maxBloc is"+maxBlock);
                bytesRead = fileData.read(bay, 4, 512);
                // A full read sends 516 bytes. A read of -1 at end of file sends the 4-byte header
                // alone, so a file whose size is a multiple of 512 still ends with a short packet.
                // Any other count sends the header plus the bytes read.
                if (bytesRead == 512) {
                    packet = new DatagramPacket(bay, 516, address, port);
                } else if (bytesRead == -1) {
                    packet = new DatagramPacket(bay, 4, address, port);
                } else {
                    packet = new DatagramPacket(bay, bytesRead + 4, address, port);
                }
                // 0 means the expected ACK arrived, a negative value means the transfer failed,
                // and a positive value is the block number the receiver acknowledged instead.
                int nextSequence = sendWithTimeout(packet);
                if (nextSequence > 0) {
                    // the receiver asked for another block: reopen the file and skip ahead to it
                    openFile();
                    LogUtils.e(SENDER_TAG,"tftp transfer 出现跳帧");
                    // Reading nextSequence-1 blocks leaves the stream at the start of that block;
                    // for 5, blocks 1 to 4 are read and discarded. The loop condition then tests
                    // the last skipped read before the block is sent.
                    for(int i=1;i<nextSequence;i++){
                        bytesRead = fileData.read(bay, 4, 512);
                    }
                    block = nextSequence;
                    LogUtils.e(SENDER_TAG,"bytesRead ："+bytesRead);
                    continue;
                } else if (nextSequence < 0) {
                    LogUtils.e(SENDER_TAG,"tftp transfer error");
                    notifyStatus(TftpServer.STATUS_SEND_OUTTIME,0);
                    return;
                } else {
                    // Progress is the share of maxBlock acknowledged so far; block 1 of 3 reports
                    // 1*100/3 = 33.
                    file.mCompleteLength = block;
                    notifyStatus(TftpServer.STATUS_ING, block * 100 / maxBlock);
                    block++;
                }
            } catch (Exception e) {
                LogUtils.e(SENDER_TAG,e.getMessage());
            }
        }while(bytesRead == 512);
        LogUtils.i(SENDER_TAG,"传输执行完毕");
        closeFile();
    }

    /**
     * Writes block big-endian into bytes 2 and 3, so 300 becomes 0x01 0x2C. Values above 65535
     * keep only their low 16 bits, so 65536 is written as 0 0.
     */
    public void insertBlockNumber(byte[] buffer) {
        buffer[2] = (byte) (block >>> 8);
        buffer[3] = (byte) (block & 0xff);
    }

    /**
     * Builds an ERROR packet: opcode 5, a one-byte error code in byte 3, then the message with
     * each char cut to its low 8 bits and a zero terminator. Messages of up to 511 chars fit in
     * the 516-byte array; longer ones throw ArrayIndexOutOfBoundsException.
     */
    public byte[] makeErrorData(int errorCode, String errMessage) {
        byte[] returnArray = new byte[516];
        returnArray[0] = 0;
        returnArray[1] = 5;
        returnArray[2] = 0;
        returnArray[3] = (byte) errorCode;
        for (int i = 0; i < errMessage.length(); i++) {
            returnArray[i + 4] = (byte) (errMessage.charAt(i));
        }
        returnArray[4 + errMessage.length()] = 0;
        return returnArray;
    }

    /**
     * Finds the zero terminator of the message that starts at byte 4. i stops one past the
     * terminator, so the length is i-5: a 4-char message with its zero at index 8 leaves i at 9.
     * Without a terminator the scan runs off the array and throws.
     */
    public void printErrorMessage(byte[] b) {
        int i = 4;
        while (b[i++] != 0) {
        }
        String message = new String(b, 4, i - 5);
        LogUtils.e(SENDER_TAG, "ERROR MESSAGE: " + message);
    }

    // 发送文件
    public void send() {
       sendFile();
    }

    /**
     * Sends the packet and waits for its ACK, sending again after each timeout. Returns 0 when the
     * reply settles the current block, the acknowledged block number when the receiver names
     * another block, -1 on an ERROR packet, -2 after three unusable replies and -3 after three
     * timeouts.
     */
    public int sendWithTimeout(DatagramPacket packet) throws Exception {
        int timeoutCount = 0;
        ackPacket = new DatagramPacket(ack, ack.length);
        senderSocket.setSoTimeout(timeoutMs);
        int incorrectAckCount = 0;
        while (timeoutCount < 3) {
            try {
                senderSocket.send(packet);
                senderSocket.receive(ackPacket);
                // Replies must come from the client's port. Any other sender gets ERROR code 5,
                // and the outer loop sends the DATA packet again without counting a timeout.
                if (ackPacket.getPort() != this.port) {
                    LogUtils.i(SENDER_TAG,"get response from port "+ackPacket.getPort());
                    byte[] error = makeErrorData(5,"Unknown transfer ID.");
                    DatagramPacket errorPacket = new DatagramPacket(error,error.length,ackPacket.getAddress(),ackPacket.getPort());
                    senderSocket.send(errorPacket);
                    continue;
                }
                ack = ackPacket.getData();
                int b1 = (int) (ack[2] & 0xff);
                int b2 = (int) (ack[3] & 0xff);
                int actualBlock = (b1 << 8) | b2;
                while (true) {
                    if (ack[0] != 0 || ack[1] != 4 || (actualBlock!=block && incorrectAckCount < 3)) {
                        LogUtils.e(SENDER_TAG,"Expecting block # " + block + "Actual block # is " + actualBlock);
                        LogUtils.e(SENDER_TAG,"act[0] = "+(int) ack[0]+"act[1] = " +(int) ack[1]);
                        if (ack[0] == 0 && ack[1] == 4) {
                            if (actualBlock != block - 1) {
                                return actualBlock;
                            }
                        } else if (ack[0] == 0 && ack[1] == 5) {
                            printErrorMessage(ack);
                            return -1;
                        } else {
                            // A reply that is neither ACK nor ERROR causes the whole 516-byte
                            // buffer to be resent and read again; each such reply from the right
                            // port counts toward the limit of three.
                            packet = new DatagramPacket(bay, bay.length, address, port);
                            senderSocket.send(packet);
                            senderSocket.receive(ackPacket);
                            if (ackPacket.getPort() != port) {
                                byte[] error = makeErrorData(5,"Unknown transfer ID.");
                                DatagramPacket errorPacket = new DatagramPacket(error,error.length,ackPacket.getAddress(),ackPacket.getPort());
                                senderSocket.send(errorPacket);
                            } else {
                                this.ack = ackPacket.getData();
                                incorrectAckCount++;
                            }
                            continue;
                        }
                    }
                    if(incorrectAckCount == 3){
                        LogUtils.e(SENDER_TAG,"3 INCORRECT ACKS -- EXITING");
                        return -2;
                    }else{
                        return 0;
                    }
                }
            } catch (SocketTimeoutException e) {
                LogUtils.e(SENDER_TAG,"TIMEOUT FROM SENDER  " + e);
                // reset socket because of time out
                senderSocket.close();
                senderSocket = new DatagramSocket();
                senderSocket.setSoTimeout(timeoutMs);
                ++timeoutCount;
            }
        }
        LogUtils.e(SENDER_TAG,"超时次数达到三次，升级失败");
        return -3;
    }
}
