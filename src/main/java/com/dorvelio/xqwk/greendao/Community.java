package com.dorvelio.xqwk.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Generated;

@Entity
public class Community {
    @Id(autoincrement = true)
    private Long id;
    private String village_id;
    private String village_name;

    @Generated(hash = -1015024963)
    public Community(Long id, String village_id, String village_name) {
        this.id = id;
        this.village_id = village_id;
        this.village_name = village_name;
    }

    @Generated(hash = -1589413523)
    public Community() {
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
}
