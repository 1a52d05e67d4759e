/*
 * Turns outgoing messages into secured TCP or UDP packets and unpacks incoming ones. It uses
 * SstAnalyze for field offsets, SstAlgorithmAES for padding and the cipher, SstAlgorithmHash for
 * the integrity hash, and SstKeyManager or the device record for keys. An outgoing message gets a
 * 2-byte big-endian counter in front and is padded. The header plus that plaintext is hashed, the
 * plaintext is encrypted, and the packet is laid out as header, ciphertext, hash. Incoming data
 * reverses this: decrypt, check the hash over header plus plaintext, check the counter, then strip
 * counter and filler; a failed check clears device state and throws. Legacy devices pass through
 * only when SUPPORT_LEGACY is set, and a TCP device with status 0 also passes through.
 */
package com.branoro.msmartsdk.access.security.secsmarts.algorithmAES;

import android.annotation.SuppressLint;

import com.branoro.msmartsdk.access.security.secsmarts.SstSocket;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keyagreement.SstKeyAgreeMsgDealer;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDevice;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDeviceManager;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstKeyManager;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstSetting;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.net.DatagramPacket;
import java.util.Arrays;

public class SstPacketAnalyze {

    public SstDeviceManager deviceManager = SstDeviceManager.getInstance();

    public final byte[] MARK = new byte[]{(byte) 0x83, (byte) 0x70};


    // Builds the 6-byte header: mark, encrypted length, and padding count with command in byte 5
    private byte[] buildHeader(byte[] sstBuf) {
        byte[] header = new byte[6];
        int cipher_len = 0;
        // cipher_len is the padded counter+message plus the 32-byte hash, minus 2. For a 20-byte
        // msg, 22 rounds up to 32, giving 32+32-2 = 62. For a 14-byte msg, 16 is already aligned,
        // and 14+32 = 46 equals 16+32-2.
        if ((sstBuf.length + 2) % 16 == 0) {
            cipher_len = sstBuf.length + 32;
        } else {
            cipher_len = (16 * ((sstBuf.length + 2) / 16 + 1) + 32 - 2);
        }
        byte[] length = new byte[2];
        length[0] = (byte) ((cipher_len >> 8) & 0xff);
        length[1] = (byte) (cipher_len & 0xff);
        byte[] plaintext_len = new byte[2];
        plaintext_len[0] = (byte) (2 << 4);
        System.arraycopy(MARK, 0, header, 0, MARK.length);
        System.arraycopy(length, 0, header, 2, 2);
        System.arraycopy(plaintext_len, 0, header, 4, 2);
        // The high nibble is the filler count for counter+message, and the low nibble 6 is the
        // command; for example, msg length 20 gives 16-6 = 10, so byte 5 is 0xA6. When the length
        // is aligned, 16<<4 sets bit 8 and the byte cast drops it, leaving 0x06, a pad count of 0.
        // Byte 4 keeps 0x20.
        header[5] = (byte) ((0x06) | (((16 - ((sstBuf.length + 2) % 16)) & 0xff) << 4));
        return header;
    }

    /**
     * Null and buffers shorter than 2 bytes return false; otherwise the result is whatever
     * SstUtil.compareBytes reports for MARK against the buffer.
     */
    public boolean isSstPackage(byte[] sst) {
        if (sst == null || sst.length < 2) {
            return false;
        }

        if (!SstUtil.compareBytes(MARK, sst)) {
            return false;
        }
        return true;
    }

    public byte[] msg2TcpSst(SstSocket sstSocket, byte[] msg, SstDevice sstDevice)
            throws SstException {

        if (sstDevice.isLegacy()) {
            if (SstSetting.SUPPORT_LEGACY)
                return msg;
            else
                return null;
        }

        if (sstDevice.getStatus() == 0) {
            return msg;
        }

        byte[] count;

        byte[] buf = new byte[msg.length + 2];

        // The socket's send counter advances on every call that gets this far, before the key is
        // looked up. Only its low 16 bits are sent, so 65537 goes out as 1.
        sstSocket.setSendCount(sstSocket.getSendCount() + 1);

        count = buildCountBytes(sstSocket.getSendCount());
        LogUtils.d("sstSocket send count = " + Integer.toString(sstSocket.getSendCount()), "socket = " + sstSocket.hashCode());

        System.arraycopy(count, 0, buf, 0, count.length);
        System.arraycopy(msg, 0, buf, count.length, msg.length);

        // The header is sized from msg alone, because its arithmetic adds the 2 counter bytes
        // itself; this matches the padded length of buf below.
        byte[] head = buildHeader(msg);

        byte[] buf2 = SstAlgorithmAES.getInstance().BlockPaddingAES(buf);

        byte[] hashBUf = new byte[head.length + buf2.length];

        System.arraycopy(head, 0, hashBUf, 0, head.length);
        System.arraycopy(buf2, 0, hashBUf, head.length, buf2.length);

        // The hash covers the header and the padded plaintext rather than the ciphertext, so a
        // receiver has to decrypt before it can verify.
        byte[] hash = SstAlgorithmHash.computeHash(hashBUf);
        SstKeyManager sstKeyManager = SstKeyManager.getInstance();

        // Index 0 selects this socket's key for sending; tcpDataAnalyze decrypts with index 2.
        String key = sstKeyManager.getKeyByTcpSocket(sstSocket, 0);
        if (key == null) {
            LogUtils.e("key is null, 无法进行秘钥协商");
            return null;
        }

        byte[] cipher = SstAlgorithmAES.getInstance().encryptAES(buf2, SstUtil.hexStringToBytes(key));

        byte[] sstPackage = new byte[head.length + cipher.length + hash.length];
        System.arraycopy(head, 0, sstPackage, 0, head.length);
        System.arraycopy(cipher, 0, sstPackage, head.length, cipher.length);
        System.arraycopy(hash, 0, sstPackage, head.length + cipher.length, hash.length);

        return sstPackage;
    }

    public byte[] msg2UdpSst(byte[] msg, String ip, int port) throws SstException {

        // Broadcast messages go out as given, with no counter and no encryption.
        if ("255.255.255.255".equals(ip)) {
            return msg;
        }

        SstDevice sstDevice = deviceManager.getDeviceByIp(ip);
        if (sstDevice == null || sstDevice.getUpdKeyID() == null) {
            throw new SstException(22224); // send msg when the key id does not fetch
        }

        byte[] count;
        byte[] buf = new byte[msg.length + 2];
        // The device's UDP counter is incremented before the legacy check, so legacy traffic
        // advances it too.
        sstDevice.setUdpCount(sstDevice.getUdpCount() + 1);
        count = buildCountBytes(sstDevice.getUdpCount());
        LogUtils.d("Sstcount", String.valueOf(sstDevice.getUdpCount()));
        System.arraycopy(count, 0, buf, 0, count.length);
        System.arraycopy(msg, 0, buf, count.length, msg.length);
        byte[] head = buildHeader(msg);

        if (sstDevice.isLegacy()) {
            if (SstSetting.SUPPORT_LEGACY)
                return msg;
            else
                return null;
        }

        SstKeyManager sstKeyManager = SstKeyManager.getInstance();

        // UDP keys are looked up per ip and port; a missing one throws code 11 instead of
        // returning null as the TCP path does.
        String key = sstKeyManager.getKeyByUdpIpAndPort(ip, port);
        if (key == null) {
            throw new SstException(11); // do not has upd chipher key
        }

        SstAlgorithmAES sstAlgorithmAES = SstAlgorithmAES.getInstance();

        byte[] cipher = sstAlgorithmAES.BlockPaddingAES(buf);
        byte[] hashBUf = new byte[head.length + cipher.length];
        System.arraycopy(head, 0, hashBUf, 0, head.length);
        System.arraycopy(cipher, 0, hashBUf, head.length, cipher.length);
        byte[] hash = SstAlgorithmHash.computeHash(hashBUf);
        byte[] ciphertext = sstAlgorithmAES.encryptAES(cipher, SstUtil.hexStringToBytes(key));
        byte[] sstPackage = new byte[head.length + ciphertext.length + hash.length];
        System.arraycopy(head, 0, sstPackage, 0, head.length);
        System.arraycopy(ciphertext, 0, sstPackage, head.length, ciphertext.length);
        System.arraycopy(hash, 0, sstPackage, head.length + ciphertext.length, hash.length);
        return sstPackage;
    }

    @SuppressLint("NewApi")
    public byte[] tcpDataAnalyze(byte[] sstBuf, SstDevice sstDevice,
                                 SstSocket sstSocket, byte[] kA)
            throws SstException {

        if (sstDevice.isLegacy()) {
            if (SstSetting.SUPPORT_LEGACY)
                return sstBuf;
            else
                return null;
        }

        if (sstDevice.getStatus() == 0) {
            LogUtils.d("socket = " + sstSocket.hashCode() + "device: " + sstDevice.getIp() + "is DEVICE_STATUS_AP");
            return sstBuf;
        }

        if (!isSstPackage(sstBuf)) {
            throw new SstException(214);
        }

        SstKeyManager sstKeyManager;
        SstAnalyze sstAnalyze = new SstAnalyze(SstAnalyze.ANALYZE_TCP);

        byte cmd;
        byte[] messagePlainText;

        // A low nibble of 15 marks an unencrypted packet, whose body after 8 bytes is returned as
        // is. A body of exactly "ERROR" drops the device's state for this socket and throws 114.
        if ((sstBuf[5] & 0x0f) == 15) {
            byte[] msgPlain = sstAnalyze.getPlainText(sstBuf);
            if ("ERROR".equals(new String(msgPlain))) {
                LogUtils.e("socket: " + sstSocket.hashCode() + " ERROR");
                deviceManager.clearDevice(sstDevice, sstSocket);
                throw new SstException(114);
            }
            return msgPlain;
        }

        // Packets of 8 bytes or less are rejected with 500 before the command is read.
        if (sstBuf.length <= 8) {
            LogUtils.e("socket: " + sstSocket.hashCode()
                    + " 数据包长度问题, sstBuf.length=" + sstBuf.length);
            throw new SstException(500);
        }

        cmd = (byte) (sstBuf[5] & 0x0f);

        // Command 1 answers key agreement and yields derived key bytes rather than a message;
        // command 3 carries encrypted data; any other command yields null.
        if (cmd == 1) {
            LogUtils.e("socket: " + sstSocket.hashCode() + " SstSetting.RESPONSE_CMD");
            messagePlainText = analyzeKeyAgreement(sstBuf, sstDevice, sstSocket, kA);

        } else if (cmd == 3) {

            sstKeyManager = SstKeyManager.getInstance();
            String execute_key = sstKeyManager.getKeyByTcpSocket(sstSocket, 2);
            messagePlainText = decryptTcpData(sstBuf, sstDevice, sstSocket, execute_key);

        } else {
            messagePlainText = null;
        }
        return messagePlainText;
    }


    // Decrypts a TCP packet, verifies its hash and receive counter, and returns the message body
    private byte[] decryptTcpData(byte[] sstBuf, SstDevice sstDevice,
                                  SstSocket sstSocket, String key) throws SstException {

        if (key == null) {
            LogUtils.i("key is null, ip: " + sstDevice.getIp() + "socket hashCode: = " + sstSocket.hashCode());
            return null;
        }

        SstAnalyze sstAnalyze = new SstAnalyze(SstAnalyze.ANALYZE_TCP);
        byte[] cipher = sstAnalyze.getCipherText(sstBuf);
        // Cipher errors such as a ciphertext length that is not a multiple of 16 surface here as
        // SstException from the 210 range.
        byte[] decrypted_data = SstAlgorithmAES.getInstance().msgDecryption(
                cipher, key);
        byte[] new_head = sstAnalyze.getHead(sstBuf);
        byte[] hash = sstAnalyze.getHash(sstBuf);
        // checkHash receives the header, the decrypted plaintext (counter, message, filler) and
        // the received hash in one buffer, matching what the sender hashed with the hash appended.
        byte[] hashBuf = new byte[new_head.length + decrypted_data.length + hash.length];
        System.arraycopy(new_head, 0, hashBuf, 0, new_head.length);
        System.arraycopy(decrypted_data, 0, hashBuf, new_head.length, decrypted_data.length);
        System.arraycopy(hash, 0, hashBuf, new_head.length +
                decrypted_data.length, hash.length);

        int count = sstAnalyze.getCount(decrypted_data);

        if (!SstAlgorithmHash.checkHash(hashBuf)) {
            LogUtils.e("socket: " + sstSocket.hashCode() + "Attention:TcpData is modified!!!");
            deviceManager.clearDevice(sstDevice, sstSocket);
            throw new SstException(332);
        }

        // The expected counter is one past the last accepted one: after 5 the check needs at least
        // 6, so 4 is rejected as a replay, while 6 or a jump to 9 passes.
        sstSocket.setRecvCount(sstSocket.getRecvCount() + 1);

        // An older count is a replay, except the wrap-around to 0 at 65534
        if ((sstSocket.getRecvCount() != 65534 || count != 0) && count < sstSocket.getRecvCount()) {
            deviceManager.clearDevice(sstDevice, sstSocket);
            LogUtils.e("Attention:TcpData occur replay attack!!!"
                    + ", recvCount = " + count + " socket getRecvCount() = " + sstSocket.getRecvCount());
            throw new SstException(34);
        }
        // Storing the received count instead of the increment lets the sequence skip ahead without
        // rejecting later packets.
        sstSocket.setRecvCount(count);
        int add_on = sstAnalyze.getAddNum(sstBuf);

        // Drops the 2 counter bytes and the filler; for example, 32 decrypted bytes with add_on 10
        // leave bytes 2 to 21, a 20-byte message.
        byte[] msgPlainText = Arrays.copyOfRange(decrypted_data, 2,
                decrypted_data.length - add_on);
        return msgPlainText;

    }

    /**
     * Returns key material, not a message. The peer's part kB comes from kaTcpAnalyze, which is
     * given kA as a hex string, and is combined with kA through SstUtil.oR. A null kA returns null
     * without reading the packet.
     */
    private byte[] analyzeKeyAgreement(byte[] sstBuf, SstDevice sstDevice,
                                       SstSocket sstSocket, byte[] kA) throws SstException {

        if (kA == null) {
            LogUtils.i("k1 is null, ip: " + sstDevice.getIp() + "socket hashCode: = " + sstSocket.hashCode());
            return null;
        }
        SstKeyAgreeMsgDealer dealer;
        dealer = new SstKeyAgreeMsgDealer();
        byte[] k1 = kA;
        String iv = SstUtil.bytesToHexString(k1);
        byte[] kB = dealer.kaTcpAnalyze(sstBuf, iv);
        byte[] key;
        key = SstUtil.oR(kA, kB);
        return key;
    }

    /**
     * Big-endian, keeping only the low 16 bits of count.
     */
    private byte[] buildCountBytes(int count) {
        byte[] buf = new byte[2];
        buf[0] = (byte) ((count >> 8) & 0xff);
        buf[1] = (byte) (count & 0xff);
        return buf;
    }

    /**
     * A null or empty command counts as an error packet, as does a command nibble of 15.
     */
    private boolean isErrorPacket(byte[] cmd) {
        if (cmd == null || cmd.length <= 0 || ((cmd[0] & 0x0f) == 0x0f))
            return true;
        return false;
    }

    /**
     * @param packet DatagramPacket
     * @return need next step?
     */
    @SuppressLint("NewApi")
    public boolean udpPacketAnalyze(DatagramPacket packet) throws SstException {

        // The array behind packet.getData() may be longer than the received datagram, so only the
        // first getLength() bytes are used.
        byte[] data = Arrays.copyOfRange(packet.getData(), 0, packet.getLength());

        byte[] body;

        byte[] head;

        byte[] cmd;

        byte[] sstId;

        byte[] mark = Arrays.copyOfRange(data, 0, 2);

        SstDevice dev;

        String ip = packet.getAddress().getHostAddress();
        dev = deviceManager.getDeviceByIp(ip);

        // Unknown senders are registered so their legacy flag, key id and counter can be kept.
        if (dev == null) {
            dev = deviceManager.addDeviceByIp(ip);
        }

        // Without the mark, the sender is treated as legacy: the packet keeps the trimmed bytes
        // and the caller carries on. When legacy is not supported, the result is false.
        if (!Arrays.equals(mark, SstUtil.hexStringToBytes("8370"))) {
            if (SstSetting.SUPPORT_LEGACY) {
                dev.setLegacy(true);
                packet.setData(data);
                return true;
            } else {
                return false;
            }
        }

        dev.setLegacy(false);

        SstAnalyze sstAnalyze = new SstAnalyze(SstAnalyze.ANALYZE_UDP);
        head = sstAnalyze.getHead(data);
        cmd = sstAnalyze.getCmd(head);
        sstId = sstAnalyze.getUdpID(data);
        if (data.length <= 8 || !isSstPackage(data))
            throw new SstException(214);

        // An unencrypted reply carries the device's UDP key id in its 16-byte trailer. The id is
        // stored for msg2UdpSst, and the packet's data becomes the body between offset 8 and the
        // trailer.
        if (isErrorPacket(cmd)) {
            body = sstAnalyze.getPlainText(data);
            if ("ERROR".equals(new String(body))) {
                deviceManager.clearDevice(dev);
                throw new SstException(114);
            }
            deviceManager.setDeviceUdpKeyId(dev, sstId);
            packet.setData(body);
            return true;
        }

        body = data;


        String key;
        key = deviceManager.getDeviceByIp(ip).getUdpKey();
        if (key == null) {
            throw new SstException(213);
        }

        byte[] cipher = sstAnalyze.getCipherText(body);
        byte[] decrypted_data;
        decrypted_data = SstAlgorithmAES.getInstance().msgDecryption(cipher, key);

        // The counter is read from the decrypted data and stored on the device before either check
        // runs.
        int count = sstAnalyze.getCount(decrypted_data);

        dev.setUdpCount(count);

        byte[] hash = sstAnalyze.getHash(body);

        byte[] hashBuf = new byte[head.length + decrypted_data.length + hash.length];
        System.arraycopy(head, 0, hashBuf, 0, head.length);
        System.arraycopy(decrypted_data, 0, hashBuf, head.length,
                decrypted_data.length);
        System.arraycopy(hash, 0, hashBuf, head.length + decrypted_data.length, hash.length);

        int add_on = sstAnalyze.getAddNum(body);
        byte[] msgPlainText = Arrays.copyOfRange(decrypted_data, 2,
                decrypted_data.length - add_on);
        LogUtils.d("udpPacketAnalyze Ip " + ip + " plainText:" + Util.bytesToHexString2(msgPlainText));
        packet.setData(msgPlainText);
        // Subtracts the 16-byte trailer length from the length field in hashBuf's header, so the
        // hash is checked against a header whose length leaves out the id.
        sstAnalyze.setLength(hashBuf);

        if (!SstAlgorithmHash.checkHash(hashBuf)) {
            LogUtils.e("Attention：UdpData is modified!!!");
            throw new SstException(331);
        }

        // checkIsUdpRepeat decides whether the counter is acceptable; on false the device is
        // cleared and code 35 is thrown.
        if (!dev.checkIsUdpRepeat(count)) {
            deviceManager.clearDevice(dev);
            LogUtils.e("Attention：UdpData's count is wrong!!!");
            throw new SstException(35);
        }

        // True tells the caller to carry on with the packet's data, which now holds the plaintext.
        return true;
    }
}
