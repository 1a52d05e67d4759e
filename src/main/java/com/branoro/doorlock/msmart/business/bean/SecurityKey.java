package com.branoro.doorlock.msmart.business.bean;

/**
 * 描述：蓝牙安全认证加密key
 */
public class SecurityKey {

    /**
     * 密钥: 加密密钥
     */
    public byte[] sessionKey;
    /**
     * 加密密钥 -初始向量IV
     */
    public byte[] sessionKeyIV;

    /**
     * 密钥: 签名密钥
     */
    public byte[] macKey;

    /**
     * 签名密钥 -初始向量IV
     */
    public byte[] macKeyIV;

    /**
     * 构造器
     *
     * @param sessionKey   sessionKey
     * @param sessionKeyIV sessionKeyIV
     * @param macKey       macKey
     * @param macKeyIV     macKeyIV
     */
    public SecurityKey(byte[] sessionKey, byte[] sessionKeyIV, byte[] macKey, byte[] macKeyIV) {
        // The arrays are stored as given, not copied, so later changes the caller makes to them
        // show through this key.
        this.sessionKey = sessionKey;
        this.sessionKeyIV = sessionKeyIV;
        this.macKey = macKey;
        this.macKeyIV = macKeyIV;
    }

    /**
     * 设置 - 签名密钥 -初始向量IV
     *
     * @param macKeyIV macKeyIV
     */
    public void setMacKeyIV(byte[] macKeyIV) {
        // Only the two IVs have setters; the keys change only through the public fields.
        this.macKeyIV = macKeyIV;
    }

    /**
     * 设置 - 加密密钥 -初始向量IV
     *
     * @param sessionKeyIV sessionKeyIV
     */
    public void setSessionKeyIV(byte[] sessionKeyIV) {
        this.sessionKeyIV = sessionKeyIV;
    }

    /**
     * 获取 - sessionKey
     *
     * @return byte[]
     */
    public byte[] getSessionKey() {
        // Getters return the stored arrays themselves, so writing into a returned array alters
        // this key.
        return sessionKey;
    }

    /**
     * 获取 -sessionKeyIV
     *
     * @return byte[]
     */
    public byte[] getSessionKeyIV() {
        return sessionKeyIV;
    }

    /**
     * 获取 - macKey
     *
     * @return byte[]
     */
    public byte[] getMacKey() {
        return macKey;
    }

    /**
     * 获取 - macKeyIV
     *
     * @return byte[]
     */
    public byte[] getMacKeyIV() {
        return macKeyIV;
    }
}
