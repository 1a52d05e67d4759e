/*
 * Links one device, identified by serial number, to one family by ID, plus a flag saying whether
 * the binding has been submitted.
 */
package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

/**
 * 家庭设备关系 Family device relation
 */
public class FamilyDevice implements Serializable {

	public static final long serialVersionUID = -5717076060310961995L;
	/** 设备是否已被提交绑定 */
	public boolean isActivated;
	/** 智能家电设备ID **/
	public String deviceSN;
	/** 家庭Id **/
	public String familyID;

	public FamilyDevice() {
	}

	public String getDeviceSN() {
		return deviceSN;
	}

	public String getFamilyID() {
		return familyID;
	}

	public boolean isActivated() {
		return isActivated;
	}

	/**
	 * The flag starts false and changes only through this setter or a direct write to the public
	 * field.
	 */
	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}

	public void setDeviceSN(String deviceSN) {
		this.deviceSN = deviceSN;
	}

	public void setFamilyID(String familyID) {
		this.familyID = familyID;
	}

	@Override
	public String toString() {
		return "FamilyDevice{" +
                "deviceSN='" + deviceSN + '\'' +
                ", familyID='" + familyID + '\'' +
                ", isActivated=" + isActivated +
                '}';
	}

	/**
	 * Takes the family ID first, then the device serial number; isActivated stays false until
	 * setActivated is called.
	 */
	public FamilyDevice(String familyID, String deviceSN) {
		this.familyID = familyID;
		this.deviceSN = deviceSN;
	}
}
