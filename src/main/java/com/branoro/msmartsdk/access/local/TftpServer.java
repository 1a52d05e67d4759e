/*
 * Serves one TFTP request that has already been received. run reads the filename and mode from the
 * request bytes and places the file under rootDir. It answers with an ERROR packet when the path
 * leaves rootDir, the mode is not octet, the file's existence does not suit the request, or the
 * opcode is neither read nor write. Valid reads go to TftpSender and valid writes to TftpReceiver,
 * both over a new socket on a system-chosen port. The whole transfer runs on the thread that calls
 * run.
 */
package com.branoro.msmartsdk.access.local;

import android.util.Log;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * *****************************************************************
 * Description : 固件升级
 * *****************************************************************
 */
public class TftpServer  {
    public final static String SERVER_TAG = TftpServer.class.getSimpleName();
    public static final String SEND_PROGRESS = "tftp.send.progress";
    public DatagramPacket requestPacket;
    public DatagramPacket replyPacket;
    public TftpListener listener;
    public String rootDir = null;
    /**
     * Status codes passed to TftpListener: STATUS_ING comes with a progress percentage, and the
     * other codes with 0.
     */
    public static final int STATUS_ING = 1;
    public static final int STATUS_BAD_MODE = 2 ;
    public static final int STATUS_FILE_NOT_FIND = 3;
    public static final int STATUS_SEND_OUTTIME = 4;

    public TftpServer(DatagramPacket incoming,String rootDir, TftpListener listener) {
        requestPacket = incoming;
        this.rootDir = rootDir;
        this.listener = listener;
    }

    private void notifyStatus(int statusError, int rate) {
        if (this.listener != null) {
            this.listener.onTftpStatus(statusError, rate);
        }
    }

    private void reset() {
    }

    /**
     * Collects bytes from index 2, just after the opcode, up to the zero terminator. Each byte is
     * sign-extended into a char, so bytes above 0x7F do not become Latin-1 characters, and a
     * missing terminator throws.
     */
    public String getFileName(byte[] buffer) {
        int index = 2;
        String fileName = "";
        while (buffer[index] != 0) {
            fileName = fileName + (char) buffer[index];
            index++;
        }
        return fileName;
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments, so a name such as ../x that
     * resolves outside the base is rejected. The separator appended to the base keeps a sibling
     * directory such as root2 from matching root. With no rootDir every path is allowed.
     */
    private boolean isInsideRootDir(String path) throws IOException {
        if (null == rootDir || rootDir.isEmpty()) {
            return true;
        }
        String base = new File(rootDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Skips past the filename's terminator, then reads the mode up to its own terminator. For a
     * one-byte filename at index 2, i becomes 4; the mode "octet" ends with a zero at 9, so j
     * becomes 10 and the length is 10-4-1 = 5.
     */
    public String getMode(byte[] buffer) {
        int i = 2;
        while (buffer[i++] != 0) {
        }
        int j = i;
        while (buffer[j++] != 0) {
        }
        return new String(buffer, i, j - i - 1);
    }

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

    public void run() {
        LogUtils.i(SERVER_TAG,"固件升级过程中:...");
        int port = requestPacket.getPort();
        InetAddress client = requestPacket.getAddress();
        try {
            DatagramSocket sendReceiveSocket = new DatagramSocket();
            byte[] buffer = requestPacket.getData();

            String path = getFileName(buffer);
            // The client-supplied name is joined to rootDir, and isInsideRootDir checks the result
            // before anything else uses it.
            if (null != rootDir && !rootDir.isEmpty()) {
                path = rootDir + "/" + path;
            }
            LogUtils.i(SERVER_TAG,"receive tftp client request: "+path);
            if (!isInsideRootDir(path)) {
                byte[] denied = makeErrorData(2,"Access violation.");
                sendReceiveSocket.send(new DatagramPacket(denied, denied.length, client, port));
                LogUtils.e(SERVER_TAG,"Access violation for "+path);
                return;
            }
            // The comparison is case-sensitive, so "OCTET" is rejected with error code 0.
            if (!getMode(buffer).equals("octet")) {
                byte[] badMode = makeErrorData(0,"Mode other than octet.");
                sendReceiveSocket.send(new DatagramPacket(badMode, badMode.length, client, port));
                LogUtils.e(SERVER_TAG,"wrong mode,must be octet mode");
                notifyStatus(STATUS_BAD_MODE, 0);
                return;
            }

            // Opcode 1 is a read request. The file must exist, and it is then sent from
            // sendReceiveSocket, so the client sees the new port as the source of the transfer.
            if (buffer[0] == 0 && buffer[1] == 1) {
                LogUtils.i(SERVER_TAG,"receive a read requeset");
                TftpSender sender;
               try {
                    File file = new File(path);
                    if (!file.exists()) {
                        byte[] fnf = makeErrorData(1,"File not found.");
                        sendReceiveSocket.send(new DatagramPacket(fnf, fnf.length, client, port));
                        LogUtils.e(SERVER_TAG,"File not found for "+path);
                        notifyStatus(STATUS_FILE_NOT_FIND, 0);
                        return;
                    }
                    LogUtils.i(SERVER_TAG,"固件升级过程中:TftpSender... ip&port:"+client+":"+port+" "+path);
                   sender = new TftpSender(listener,client, port,path , sendReceiveSocket);
                   sender.send();
                } catch (Exception e) {
                    LogUtils.e(SERVER_TAG,Log.getStackTraceString(e));
                }
                return;
            } else if (buffer[0] == 0 && buffer[1] == 2) {
                // Opcode 2 is a write request and is refused with error code 6 if the file already
                // exists.
                File file = new File(path);
                if (file.exists()) {
                    byte[] error = makeErrorData(6,"File already exists.");
                    sendReceiveSocket.send(new DatagramPacket(error, error.length, requestPacket.getAddress(), requestPacket.getPort()));
                    LogUtils.e(SERVER_TAG,"File alread exists :  "+path );
                    return;
                } else {
                    DataOutputStream fileOutput = new DataOutputStream(new FileOutputStream(path));
                    TftpReceiver receiver;
                    // An ACK for block 0 accepts the write request, so the client can start
                    // sending DATA.
                    byte[] ack = new byte[4];
                    ack[0] = 0;
                    ack[1] = 4;
                    ack[2] = 0;
                    ack[3] = 0;
                    LogUtils.i(SERVER_TAG,"固件升级过程中:TftpReceiver...4 ip&port:"+client+":"+port);
                    replyPacket = new DatagramPacket(ack, 4, client, port);
                    sendReceiveSocket.send(replyPacket);
                    receiver = new TftpReceiver(client, port, fileOutput,sendReceiveSocket,1);
                    receiver.receive();

                    return;
                }
            } else {
                byte[] error = makeErrorData(0,"First packet must be RRQ or WRQ.");
                sendReceiveSocket.send(new DatagramPacket(error, error.length, client, port));
                LogUtils.e(SERVER_TAG,"First packet must be RRQ or WRQ.");
                return;
            }
        } catch (Exception e) {
            LogUtils.e(SERVER_TAG,Log.getStackTraceString(e));
        }
    }

    /**
     * Called synchronously on the thread running the transfer.
     */
    public interface TftpListener {
        void onTftpStatus(int statusError, int rate);
    }
}
