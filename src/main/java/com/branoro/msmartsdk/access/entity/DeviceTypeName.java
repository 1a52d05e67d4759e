/*
 * Pairs a device type code with its display name as two plain strings; unlike
 * Device.setDeviceType, the setter here stores the type without adding any "0x" prefix.
 */
package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

/**
 * 设备名称 Device name model
 */
public class DeviceTypeName implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across builds.
	 */
	public static final long serialVersionUID = -8696700908616998957L;
	/**
	 * 设备类型
	 */
	public String deviceType;
	/**
	 * 设备名称
	 */
	public String deviceTypeName;

	public String getDeviceType() {
		return deviceType;
	}

	public String getDeviceTypeName() {
		return deviceTypeName;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setDeviceTypeName(String deviceTypeName) {
		this.deviceTypeName = deviceTypeName;
	}

	@Override
	public String toString() {
		return "DeviceTypeName{" +
				"deviceType='" + deviceType + '\'' +
				", deviceTypeName='" + deviceTypeName + '\'' +
				'}';
	}

}
