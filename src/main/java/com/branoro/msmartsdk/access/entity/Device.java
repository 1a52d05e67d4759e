/*
 * Describes one smart appliance: identity strings (serial number, ID, SSID, type, subtype, model
 * number, protocol version), a binding verification code, and two independent booleans for LAN and
 * WAN reachability. Device type is the only field with logic. Both setDeviceType and
 * getDeviceType0x add a "0x" prefix to a two-character value, so a type stored through the setter
 * is already prefixed. The eight-argument constructor assigns deviceType directly and skips that
 * step. The activation and online constants share the values "1" and "0", so a bare string cannot
 * tell which kind of flag it came from.
 */
package com.branoro.msmartsdk.access.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 设备型号
 *
 */
public class Device implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized Device objects compatible across builds while the
	 * fields stay compatible.
	 */
	public static final long serialVersionUID = 3716873555384131845L;
	
	/**设备激活状态： 激活**/
	public static final String ACTIVATED = "1";
	/**设备激活状态： 未激活**/
	public static final String NOT_ACTIVATED = "0";
	/**设备在线状态： 离线状态**/
	public static final String OFFLINE = "0";
	/**设备在线状态： 在线状态**/
	public static final String ONLINE = "1";
	
	
	/**设备描述 （硬件部分）**/
	public String deviceDescription;
	/**设备序列号**/
	public String deviceSN;
	/**设备ID**/
	public String deviceID;
	/**设备名称**/
	public String deviceName;
	/**智能家电设备在连接路由器时的无线信号名称，用以标识设备身份（如：midea_b3_4059_63108） **/
	public String deviceSSID;
	/**设备类型（一般按照家电类别进行区分：家电类型的数值ID） 如空调是0xac,冰箱是0xde **/
	public String deviceType;
	/**设备型号**/
	public String deviceModelNum = null;
	/**设备亚型（用于区分不同系列，将设备在控制时采用的协议不一样进行子类别细分）**/
	public String deviceSubtype;
	/**设备协议版本 **/
	public String  deviceProtocolVersion;
	/** 检测局域网是否在线**/
	public boolean  lanOnline ;
	/** 检测外网是否在线**/
	public boolean  wanOnline ;
	
	/**设备绑定验证码，防止第三方恶意绑定定,由用户在绑定之前填写**/
	public String verificationCode;

	
	
	/**
	 * Sets only the ID; every other string stays null (deviceModelNum is initialized to null
	 * explicitly), and both online flags start false.
	 */
	public Device(String deviceID) {
		this.deviceID = deviceID;
	}
	
	public Device() {
	}
	
	public String getDeviceDescription() {
		return deviceDescription;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public String getDeviceModelNum() {
		return deviceModelNum;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public String getDeviceProtocolVersion() {
		return deviceProtocolVersion;
	}
	public String getDeviceSN() {
		return deviceSN;
	}
	public String getDeviceSSID() {
		return deviceSSID;
	}
	public String getDeviceSubtype() {
		return deviceSubtype;
	}
	public String getDeviceType() {
		return deviceType;
	}
	/**
	 * 将设备的Type的格式转换为0x开头
	 */
	public String getDeviceType0x(){
		// Only a value of exactly two characters gets the prefix: "ac" returns "0xac", while
		// "0xac" (length 4), "c", null or "" are returned unchanged. TextUtils.isEmpty guards the
		// length call against null.
		if(!TextUtils.isEmpty(deviceType) && deviceType.length() == 2){
			return "0x" + deviceType;
		}
		return deviceType;
	}
	
	public String getVerificationCode() {
		return verificationCode;
	}
	
	/**
	 * Starts false and changes only through setLanOnline or a direct field write; it is tracked
	 * separately from wanOnline.
	 */
	public boolean isLanOnline() {
		return lanOnline;
	}
	
	public boolean isWanOnline() {
		return wanOnline;
	}
	

	public void setDeviceDescription(String deviceDescription) {
		this.deviceDescription = deviceDescription;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public void setDeviceModelNum(String deviceModelNum) {
		this.deviceModelNum = deviceModelNum;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public void setDeviceProtocolVersion(String deviceProtocolVersion) {
		this.deviceProtocolVersion = deviceProtocolVersion;
	}
	public void setDeviceSN(String deviceSN) {
		this.deviceSN = deviceSN;
	}
	public void setDeviceSSID(String deviceSSID) {
		this.deviceSSID = deviceSSID;
	}
	public void setDeviceSubtype(String deviceSubtype) {
		this.deviceSubtype = deviceSubtype;
	}
	public void setDeviceType(String deviceType) {
		// Normalizes before storing, so input "ac" is kept as "0xac"; a later getDeviceType0x then
		// sees length 4 and returns it as is. Passing "0xac" again leaves it unchanged, so
		// repeated calls give the same stored value.
		if(!TextUtils.isEmpty(deviceType) && deviceType.length() == 2){
			deviceType = "0x" + deviceType;
		}
		this.deviceType = deviceType;
	}
	
	public void setLanOnline(boolean lanOnline) {
		this.lanOnline = lanOnline;
	}
	
	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}
	
	public void setWanOnline(boolean wanOnline) {
		this.wanOnline = wanOnline;
	}
	
	@Override
	public String toString() {
		// Null strings print as null and the two booleans print as true or false; deviceType,
		// subtype, protocol version and verificationCode are printed without quotes.
		return "Device{" +
				"deviceDescription='" + deviceDescription + '\'' +
				", deviceSN='" + deviceSN + '\'' +
				", deviceID='" + deviceID + '\'' +
				", deviceName='" + deviceName + '\'' +
				", deviceSSID='" + deviceSSID + '\'' +
				", deviceType=" + deviceType +
				", deviceSubtype=" + deviceSubtype +
				", deviceProtocolVersion=" + deviceProtocolVersion +
				", isLanOnline=" + lanOnline +
				", isWanOnline=" + wanOnline +
				", verificationCode=" + verificationCode +
				'}';
	}
	
	/**
	 * Stores deviceType exactly as passed, without the "0x" step that setDeviceType applies, so
	 * "ac" stays "ac" in the field. Only getDeviceType0x adds the prefix for this case.
	 * deviceDescription and verificationCode stay null and both online flags stay false.
	 */
	public Device(String deviceSN, String deviceID, String deviceName, String deviceSSID, String deviceType, String deviceModelNum, String deviceSubtype, String deviceProtocolVersion) {
		this.deviceSN = deviceSN;
		this.deviceID = deviceID;
		this.deviceName = deviceName;
		this.deviceSSID = deviceSSID;
		this.deviceType = deviceType;
		this.deviceModelNum = deviceModelNum;
		this.deviceSubtype = deviceSubtype;
		this.deviceProtocolVersion = deviceProtocolVersion;
	}

}
