/*
 * Mutable holder for one network's settings, filled by the five-argument constructor. The
 * constructor always sets mConfigType to SoundConfigType.MCCL, and setConfigType is the only way
 * to choose another type. No value is validated, and the password lives in a plain public field.
 */
package com.branoro.msmartsdk.config.orion.bean;

import com.branoro.msmartsdk.config.orion.enmu.SoundConfigType;

/**
 * sdk使用的wifi数据
 * 包含
 * ssid
 * password
 * keyMgmt
 * hidden
 * extra 扩展字段位
 */
public class WifiConfig {
    public String ssid;
    public String password;
    public int keyMgmt;
    public boolean hidden;
    public SoundConfigType mConfigType;

    /**
     * Argument order is ssid, password, keyMgmt, hidden, extra; keyMgmt and extra are both int, so
     * passing them in swapped order still compiles.
     */
    public WifiConfig(String ssid, String password, int keyMgmt, boolean hidden, int extra) {
        this.ssid = ssid;
        this.password = password;
        this.keyMgmt = keyMgmt;
        this.hidden = hidden;
        this.extra = extra;
        this.mConfigType = SoundConfigType.MCCL;
    }

    public int extra;

    public SoundConfigType getConfigType() {
        return mConfigType;
    }

    public int getExtra() {
        return extra;
    }

    public int getKeyMgmt() {
        return keyMgmt;
    }

    public String getPassword() {
        return password;
    }

    public String getSsid() {
        return ssid;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setConfigType(SoundConfigType mConfigType) {
        this.mConfigType = mConfigType;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setKeyMgmt(int keyMgmt) {
        this.keyMgmt = keyMgmt;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
