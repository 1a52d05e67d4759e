package com.dorvelio.xqwk.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Generated;

@Entity
public class OpenDoorRecord {
    @Id(autoincrement = true)
    private Long id;
    private String door_uid;
    private String msg_uuid;
    private String open_time;
    private String vid;
    private int status;

    @Generated(hash = 564916465)
    public OpenDoorRecord(Long id, String door_uid, String msg_uuid, String open_time, String vid, int status) {
        this.id = id;
        this.door_uid = door_uid;
        this.msg_uuid = msg_uuid;
        this.open_time = open_time;
        this.vid = vid;
        this.status = status;
    }

    @Generated(hash = 1382097389)
    public OpenDoorRecord() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDoor_uid() {
        return this.door_uid;
    }

    public void setDoor_uid(String door_uid) {
        this.door_uid = door_uid;
    }

    public String getMsg_uuid() {
        return this.msg_uuid;
    }

    public void setMsg_uuid(String msg_uuid) {
        this.msg_uuid = msg_uuid;
    }

    public String getOpen_time() {
        return this.open_time;
    }

    public void setOpen_time(String open_time) {
        this.open_time = open_time;
    }

    public String getVid() {
        return this.vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
