/*
 * Records one user's relation to a device by serial number, with a device name, a role code and a
 * bind flag. Binding state appears twice: as the three FLAG_ string codes "0", "1" and "2", and as
 * the boolean isBind that the class actually stores. setRoleID accepts any string, not only the
 * two ROLE_ codes.
 */
package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

/**
 * 用户设备关系
 */
public class UserDevice implements Serializable {
	/** 生成序列 **/
	public static final long serialVersionUID = -5192595361512492250L;

	/** 该设备和其他用户没有设备和家庭绑定关系 **/
	public static final String FLAG_NOT_BIND = "0";
	/** 该设备已经和某个家庭绑定 **/
	public static final String FLAG_BIND_FAMILY = "1";
	/** 该设备已经和其他用户绑定 **/
	public static final String FLAG_BIND_USER = "2";

	/** 拥有者 **/
	public static final String ROLE_OWNER = "1003";
	/** 非拥有者 **/
	public static final String ROLE_NOT_OWNER = "1004";

	/** 设备名称 **/
	public String deviceName;
	/** 设备唯一编号 **/
	public String deviceSN;
	/** 用户Id **/
	public String userID;
	/** 权限角色ID **/
	public String roleID;
	/** 是否绑定 true绑定，false 不绑定 */
	public boolean isBind;

	public UserDevice() {
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceSN() {
		return deviceSN;
	}

	public String getRoleID() {
		return roleID;
	}

	public String getUserID() {
		return userID;
	}

	public boolean isBind() {
		return isBind;
	}

	/**
	 * isBind starts false. It is a plain boolean, separate from the three-way FLAG_ codes, so it
	 * cannot record which kind of binding exists.
	 */
	public void setBind(boolean isBind) {
		this.isBind = isBind;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceSN(String deviceSN) {
		this.deviceSN = deviceSN;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	@Override
	public String toString() {
		return "UserDevice{" +
                "deviceName='" + deviceName + '\'' +
                ", userID='" + userID + '\'' +
                ", deviceSN='" + deviceSN + '\'' +
                ", roleID='" + roleID + '\'' +
                ", isBind=" + isBind +
                '}';
	}

	/**
	 * Takes the user ID first, then the device serial; deviceName and roleID stay null and isBind
	 * stays false.
	 */
	public UserDevice(String userID, String deviceSN) {
		this.userID = userID;
		this.deviceSN = deviceSN;
	}
}
