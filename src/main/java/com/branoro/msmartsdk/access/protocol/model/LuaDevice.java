package com.branoro.msmartsdk.access.protocol.model;

import java.util.Map;

public class LuaDevice {
	public String deviceId; //设备 ID
	public String deviceSsid; //设备SSID
	public String sn; //设备SN
	public String deviceName; //设备名
	public int deviceType; //设备类型
	public boolean added; //是否已经添加到账号的设备列表中
	public boolean online; //是否在线
	public boolean activated; // 是否激活
	public Map<String, Object> status;// deviceType属性。key为属性名，value为属性值
	public short deviceSubType; //设备子类型 型号ID

	/**
	 * @brief 获取设备信息
	 *
	 *
	 * @return 设备实例
	 */
	public static LuaDevice fromMap(Map<String, Object> map) {
		// status is never filled from the map and stays null.
		LuaDevice device = new LuaDevice();
		// Every key read here must be present. A missing entry makes toString() or unboxing throw
		// NullPointerException.
		device.setDeviceID(map.get("deviceID").toString());
		device.setDeviceSSID(map.get("deviceSSID").toString());
		device.setSN(map.get("SN").toString());
		device.setDeviceName(map.get("deviceName").toString());
		// Drops the first two characters and parses the rest as hex: "0xAC" becomes 172. Fewer
		// than two characters or a non-hex digit throws.
		device.setDeviceType(Integer.valueOf(map.get("deviceType").toString().substring(2), 16));
		// The value must be a Boolean object. null throws on unboxing, and any other type throws
		// ClassCastException.
		device.setOnline((Boolean)map.get("isOnline"));
		device.setActivated((Boolean)map.get("isActivated"));
		device.setAdded((Boolean)map.get("isAdded"));
		// Must be stored as a Short. An Integer with the same value throws ClassCastException.
		device.setDeviceSubType((Short)map.get("deviceSubType"));
		return device;
	}

	/**
	 * @brief 获取设备ID
	 *
	 *
	 * @return 设备ID
	 */
	public String getDeviceID() {
		return this.deviceId;
	}

	/**
	 * @brief 获取设备名称
	 *
	 *
	 * @return 设备名称
	 */
	public String getDeviceName() {
		return this.deviceName;
	}

	/**
	 * @brief 获取设备  SSID
	 *
	 *
	 * @return 设备SSID名称
	 */
	public String getDeviceSSID() {
		return this.deviceSsid;
	}

	/**
	 * @brief 获取设备子类型
	 *
	 *
	 * @return 设备子类型
	 */
	public short getDeviceSubType() {
		return this.deviceSubType;
	}

	/**
	 * @brief 获取设备类型
	 *
	 *
	 * @return 设备类型
	 */
	public int getDeviceType() {
		return this.deviceType;
	}

	/**
	 * @brief 获取设备SN
	 *
	 *
	 * @return 设备SN
	 */
	public String getSN() {
		return this.sn;
	}

	/**
	 * @brief 获取设备当前状态
	 *
	 *
	 * @return 设备状态，key对应属性名称，value对应属性值
	 */
	public Map<String, Object> getStatus() {
		return this.status;
	}

	/**
	 * @brief 判断设备是否已被激活
	 *
	 *
	 * @return 是否已激活 true:已激活  false：未激活
	 */
	public boolean isActivated() {
		return activated;
	}

	/**
	 * @brief 该设备是否已被添加到账号的设备列表中
	 *
	 *
	 * @return 是否已添加 true：已添加  false:未添加
	 */
	public boolean isAdded() {
		return added;
	}

	/**
	 * @brief 获取设备是否在线
	 *
	 *
	 * @return 在线状态 true:在线  false：离线
	 */
	public boolean isOnline() {
		return online;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public void setDeviceID(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceSSID(String deviceSSID) {
		this.deviceSsid = deviceSSID;
	}

	public void setDeviceSubType(short deviceSubType) {
		this.deviceSubType = deviceSubType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setSN(String sn) {
		this.sn = sn;
	}
	public void setStatus(Map<String, Object> status) {
		this.status = status;
	}
}
