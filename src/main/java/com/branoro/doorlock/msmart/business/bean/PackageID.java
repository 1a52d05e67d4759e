/*
 * Identifies a queued send group by package id, priority and mac. Equality and hashing use all
 * three fields, but ordering uses priority alone, with lower numbers first: ACK 1, response group
 * resend 3, request group resend 4, package resend 5, normal 7, low 9. Two ids with the same
 * priority compare as 0 even when equals returns false.
 */
package com.branoro.doorlock.msmart.business.bean;

/**
 * 描述：发送包组id
 */
public class PackageID implements Comparable<PackageID> {
    /**
     * 优先级: ACK
     */
    public static final int PRIORITY_ACK = 1;
    /**
     * 优先级: 分包重发
     */
    public static final int PRIORITY_PACKAGE_RESEND = 5;
    /**
     * 优先级: 普通数据
     */
    public static final int PRIORITY_NORMAL = 7;
    /**
     * 优先级: 低权重
     */
    public static final int PRIORITY_LOW = 9;
    /**
     * 优先级: 请求包组重发
     */
    public static final int PRIORITY_REQUEST_GROUP_RESEND = 4;
    /**
     * 优先级: 响应包组重发
     */
    public static final int PRIORITY_RESPONSE_GROUP_RESEND = 3;

    /**
     * 包id
     */
    public int packageId;

    /**
     * 优先级
     */
    public int priority;
    /**
     * 蓝牙mac
     */
    public String mac;

    /**
     * 获取 - 蓝牙mac
     *
     * @return
     */
    public String getMac() {
        return mac;
    }

    /**
     * 获取 - 包id
     *
     * @return
     */
    public int getPackageId() {
        return packageId;
    }

    /**
     * 获取 - 优先级
     *
     * @return
     */
    public int getPriority() {
        return priority;
    }

    /**
     * 构造器方法
     *
     * @param packageId 包id
     * @param priority  优先级
     * @param mac       蓝牙mac
     */
    public PackageID(int packageId, int priority, String mac) {
        this.packageId = packageId;
        this.priority = priority;
        this.mac = mac;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so an instance of a subclass is never equal to a
        // PackageID.
        if (o == null || PackageID.class != o.getClass()) {
            return false;
        }

        PackageID id = (PackageID) o;

        if (packageId != id.packageId) {
            return false;
        }
        if (priority != id.priority) {
            return false;
        }
        // Handles a null mac on either side, so two null macs count as equal.
        return mac != null ? mac.equals(id.mac) : id.mac == null;

    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals checks, so equal objects always get equal
        // hashes.
        int result = packageId;
        result = 31 * result + priority;
        result = 31 * result + (mac != null ? mac.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(PackageID another) {
        // Sorts ascending by priority. For example, an ACK (1) against normal data (7) returns -1,
        // so the ACK orders first.
        if (priority < another.priority) {
            return -1;
        } else if (priority > another.priority) {
            return 1;
        } else {
            return 0;
        }
    }
}
