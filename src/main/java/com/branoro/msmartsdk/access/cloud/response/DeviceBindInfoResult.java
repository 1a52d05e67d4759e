/*
 * Holds one device binding record, with family group, user, status and encrypted serial fields,
 * and converts it to an entity Device.
 */
package com.branoro.msmartsdk.access.cloud.response;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.common.utils.Util;

public class DeviceBindInfoResult {
	
	/**
	 * 家庭组主键
	 */
	public String homegroupId;
	
	/**
	 * 家庭组编号
	 */
	public String homegroupNumber;
	
	/**
	 * 家庭组名称
	 */
	public String homegroupName;
	
	/**
	 * 用户id
	 */
	public String userId;
	
	/**
	 * 用户名称
	 */
	public String userName;
	
	/**
	 * 用户账号
	 */
	public String userAccount;
	
	/**
	 * 设备激活状态
	 */
	public String activeStatus;
	
	/**
	 * 设备绑定状态
	 */
	public String bindStatus;
	
	/**
	 * 设备序列号
	 */
	public String sn;
	
	/**
	 * 设备名称
	 */
	public String name;
	
	/**
	 * 品牌型号
	 */
	public String modelNumber;
	
	/**
	 * 设备在线状态（1在线）
	 */
	public String onlineStatus;
	
	/**
	 * 设备类型(字符串十六进制)
	 */
	public String type;
	
	/**
	 * 设备描述
	 */
	public String des;
	
	/**
	 * Decodes sn first, because both the SSID and the stored serial use the plain value; the SSID
	 * is derived from it and from the byte parsed from the hex type.
	 */
	public Device getDevice(){
		String realSn = Utils.decodeAES128(sn);
		String modelID = Util.getSSIDFromSN(realSn, Util.hexStringToByte(type));
		Device device = new Device();
		device.setDeviceSSID(modelID);
		device.setDeviceName(this.name);
		device.setDeviceSN(realSn);
		device.setDeviceDescription(this.des);
		device.setDeviceType(type);
		device.setDeviceModelNum(this.modelNumber);
		device.setWanOnline(isOnline());
		
		return device;
	}
	
	public boolean isOnline(){
		// Only the exact text "1" counts as online; null, empty or any other value gives false.
		return !TextUtils.isEmpty(onlineStatus) && onlineStatus.equals("1");
	}
}
