package com.dorvelio.xqwk.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Generated;

@Entity
public class OpenDoorName {
    @Id(autoincrement = true)
    private Long id;
    private String village_id;
    private String village_name;
    private String door_type;
    private String door_name;
    private String uuid;
    private String uid;

    @Generated(hash = 1208966062)
    public OpenDoorName(Long id, String village_id, String village_name, String door_type, String door_name, String uuid, String uid) {
        this.id = id;
        this.village_id = village_id;
        this.village_name = village_name;
        this.door_type = door_type;
        this.door_name = door_name;
        this.uuid = uuid;
        this.uid = uid;
    }

    @Generated(hash = -841995747)
    public OpenDoorName() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVillage_id() {
        return this.village_id;
    }

    public void setVillage_id(String village_id) {
        this.village_id = village_id;
    }

    public String getVillage_name() {
        return this.village_name;
    }

    public void setVillage_name(String village_name) {
        this.village_name = village_name;
    }

    public String getDoor_type() {
        return this.door_type;
    }

    public void setDoor_type(String door_type) {
        this.door_type = door_type;
    }

    public String getDoor_name() {
        return this.door_name;
    }

    public void setDoor_name(String door_name) {
        this.door_name = door_name;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
