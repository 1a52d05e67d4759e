/*
 * Describes an MCU with two string identifiers, a section count and section size as ints, and a
 * flash size as a long, each with a plain getter and setter.
 */
package com.branoro.doorlock.msmart.openapi.bean;

public class McuOtaInfo {
    // MCU ID
    public String mcuId;
    // 版本号
    public String mcuVersion;
    // 片区总数
    public int sectionNum;
    // 片区大小
    public int sectionSize;
    // Flash大小
    public long flashSize;

    /**
     * Flash size is the only long field; a product of sectionNum and sectionSize computed in int
     * arithmetic wraps past 2147483647, so widen it before comparing.
     */
    public long getFlashSize() {
        return flashSize;
    }

    public String getMcuId() {
        return mcuId;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    public int getSectionNum() {
        return sectionNum;
    }

    public int getSectionSize() {
        return sectionSize;
    }

    public void setFlashSize(long flashSize) {
        this.flashSize = flashSize;
    }

    public void setMcuId(String mcuId) {
        this.mcuId = mcuId;
    }

    public void setMcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }

    public void setSectionNum(int sectionNum) {
        this.sectionNum = sectionNum;
    }

    public void setSectionSize(int sectionSize) {
        this.sectionSize = sectionSize;
    }

    @Override
    public String toString() {
        // Wraps both strings in single quotes, so a null id prints as mcuId='null', which reads
        // the same as the text null.
        return "McuOtaInfo{" +
                "mcuId='" + mcuId + '\'' +
                ", mcuVersion='" + mcuVersion + '\'' +
                ", sectionNum=" + sectionNum +
                ", sectionSize=" + sectionSize +
                ", flashSize=" + flashSize +
                '}';
    }
}
