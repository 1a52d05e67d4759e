/*
 * Common fields of a serializable message: a command name, a direction, and receiver and sender
 * ids, which SearchHostBean inherits.
 */
package com.branoro.msmartsdk.bosheng.bean;

import java.io.Serializable;

public class BaseBosBean implements Serializable {
    /**
     * The fixed value keeps serialized instances readable as long as field changes stay
     * compatible, instead of relying on a computed UID that changes with any edit.
     */
    public static final long serialVersionUID = -4121951944035850952L;
    public String cmd;
    public String direction;
    public String recvId;
    public String sendId;

    public String getCmd() {
        return cmd;
    }

    public String getDirection() {
        return direction;
    }

    public String getRecvId() {
        return recvId;
    }

    public String getSendId() {
        return sendId;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setRecvId(String recvId) {
        this.recvId = recvId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }
}
