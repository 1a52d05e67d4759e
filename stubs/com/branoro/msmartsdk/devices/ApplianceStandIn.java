/*
 * Stand-in for a smart appliance (the device the SDK controls), which is not here: a plain
 * appliance that keeps its status bytes and answers the UART frames the SDK sends it (0x02 control
 * sets the status, 0x03 query reads it, 0xA0 basic info), inside the LAN datagram (0x5A5A) the SDK
 * wraps them in. The account cloud stand-in hands it the frames it relays; it is not a real device.
 */
package com.branoro.msmartsdk.devices;

import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.access.common.WifiDatagram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplianceStandIn {

    public final String id;
    public final String sn;
    public final byte type;
    /** The status body the appliance reports; a control frame replaces it. */
    public volatile byte[] status;
    /** Every UART frame the appliance was handed, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());

    /** id: the numeric appliance id the cloud gives it; sn: its 32-character serial number. */
    public ApplianceStandIn(String id, String sn, byte type, byte[] status) {
        this.id = id;
        this.sn = sn;
        this.type = type;
        this.status = status;
    }

    /** The UART reply to one UART frame, or null for a frame it does not answer. */
    public byte[] answerUart(byte[] frame) {
        if (frame != null && frame.length > 2 && frame[0] == (byte) 0xAA && (frame[1] & 0xff) + 1 < frame.length) {
            // the UART frame is as long as its length byte says; an unsigned datagram pads it
            frame = java.util.Arrays.copyOf(frame, (frame[1] & 0xff) + 1);
        }
        UartDatagram request = UartDatagram.fromDataBytes(frame);
        if (request == null) {
            return null;
        }
        received.add(frame);
        switch (request.getMsgType()) {
            case UartDatagram.MSG_TYPE_DEV_CONTROL:
                if (request.getBody() != null) {
                    status = request.getBody();
                }
                return reply(request, status);
            case UartDatagram.MSG_TYPE_DEV_QUERY:
                return reply(request, status);
            case UartDatagram.MSG_TYPE_BASIC_INFO_QUERY:
                return reply(request, new byte[]{type, 0x01, 0x00, 0x01});
            default:
                return null;
        }
    }

    /** The LAN datagram answering a LAN datagram (same message type and id), or null. */
    public byte[] answerDatagram(byte[] datagram) {
        WifiDatagram request = WifiDatagram.parseDataBytes(datagram);
        if (request == null) {
            return null;
        }
        byte[] answer = answerUart(request.getBody());
        if (answer == null) {
            return null;
        }
        boolean encrypted = request.getEncryptType() == WifiDatagram.ENCRYPT_TYPE_AES128;
        return WifiDatagram.buildDatagram(answer, request.getMsgType(), request.getMsgID(), id,
                request.getSignType() != WifiDatagram.SING_TYPE_NONE, encrypted).toBytes();
    }

    private byte[] reply(UartDatagram request, byte[] body) {
        return UartDatagram.encodeDataBytes(body, request.getMsgType(), type, request.getMsgID()).getDataBytes();
    }
}
