/*
 * Holds the per-device state the key manager works from: IP, MAC and serial number, the UDP key
 * ID, the token and k1 fetched from the cloud, and the gotR3 flag that marks that fetch as done.
 * It also holds the negotiated UDP key, a UDP counter and a ten-slot ring of recently received UDP
 * counters used by checkIsUdpRepeat. Setters are synchronized on the instance, except setSn;
 * getters and checkIsUdpRepeat are not.
 */
package com.branoro.msmartsdk.access.security.secsmarts.keymanager;

public class SstDevice {
    public String ip = null;
    public String mac= null;
    public boolean gotR3 = false;
    public String token=null, udpKey=null, updKeyID=null, k1=null;
    public boolean legacy = false;
    public int udpCount;
    public final int arraySize = 10;
    /**
     * Ring of the last arraySize received counters; udpCountIndex is the slot written next, so the
     * oldest value is overwritten first.
     */
    public Integer[] udpCountArray = new Integer[arraySize];
    public int udpCountIndex = 0;
    /**
     * Starts at 1; setDeviceStatusSn in the manager stores only 0 or 1 here.
     */
    public int status = 1;
    public String sn=null;

    public SstDevice() {
        resetUdpCountArray();
    }

    /**
     * Fills every slot with 0xFFFF and rewinds the write index, so checkIsUdpRepeat starts from
     * the fresh state described there.
     */
    public synchronized void resetUdpCountArray() {
        for(int i = 0; i < udpCountArray.length; i ++)
            udpCountArray[i] = 0xFFFF;
        udpCountIndex = 0;
    }

    public String getIp() {
        return ip;
    }

    public int getUdpCount() {
        return udpCount;
    }

    public String getUdpKey() {
        return udpKey;
    }

    public String getUpdKeyID(){
        return updKeyID;
    }

    public String getK1(){
        return k1;
    }

    public String getToken(){
        return token;
    }

    public boolean isGotR3() {
        return gotR3;
    }

    /**
     * Java's % keeps the sign: 0xFFFA becomes 0, 0xFFFB becomes 1, and the -1 set by clearDevice
     * stays -1.
     */
    public synchronized void setUdpCount(int udpCount) {
        this.udpCount = udpCount % 0xFFFA;
    }

    /**
     * Returns false as soon as udpCount equals a stored slot; otherwise the result comes from the
     * max derived below.
     */
    public boolean checkIsUdpRepeat(int udpCount) {
        boolean repeat = false;
        int max = 0;
        // 遍历本地维护的最近十次的udp计数
        int i = 0;
        for(; i < udpCountArray.length; i ++) {
            int temp = udpCountArray[i];
            // 如果与新收到的报文的计数一样则认为是重复报文
            if (udpCount == temp) {
                break;
            }
            // 如果某个值大于取出的值，则检测大于的值是否在非常大值时，如果大于非常大值则是新的计数，否则为重复计数
            if (temp > max && ((temp - max) > 0xFFDC)) {
                max = temp;
            } else if(temp < max && (((max - temp) < 0xFFDC) || (max == 0xFFFF))) {
                max = temp;
            }
        }
        // Reached only when no slot matched; true if udpCount is above max, more than 0xFFDC below
        // it, or max is 0xFFFF, so any unseen count right after a reset returns true.
        if (i >= udpCountArray.length) {
            if(udpCount > max || (max-udpCount) > 0xFFDC || max == 0xFFFF)
                repeat = true;
        }
        // 将新收到的报文的计数放到本地维护数组中
        udpCountArray[udpCountIndex] = udpCount;
        // The new count is stored on every call, matched or not; the index wraps from 9 back to 0.
        udpCountIndex = (++udpCountIndex) % udpCountArray.length;
        return repeat;
    }

    public synchronized void setIp(String ip) {
        this.ip = ip;
    }

    public synchronized void setGotR3(boolean gotR3) {
        this.gotR3 = gotR3;
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }

    public synchronized void setUdpKey(String udpKey) {
        this.udpKey = udpKey;
    }

    public synchronized void setUpdKeyID(String updKeyID) {
        this.updKeyID = updKeyID;
    }

    public synchronized void setK1(String k1) {
        this.k1 = k1;
    }

    public boolean isLegacy() {
        return legacy;
    }

    public synchronized void setLegacy(boolean legacy) {
        this.legacy = legacy;
    }

    public String getMac() {
        return mac;
    }

    public synchronized void setMac(String mac) {
        this.mac = mac;
    }

    public synchronized void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }


}
