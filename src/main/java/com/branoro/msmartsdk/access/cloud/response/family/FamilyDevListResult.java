/*
 * Holds one family's device list; each Device converts itself into an entity Device and reports
 * whether it is active.
 */
package com.branoro.msmartsdk.access.cloud.response.family;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.List;

public class FamilyDevListResult {
	
	public List<Device> list;
	
	public class Device {
		
		/**
		 * 设备主键
		 */
		public String id;
		
		/**
		 * 设备序列号
		 */
		public String sn;
		
		/**
		 * 设备激活状态 1：激活
		 */
		public String activeStatus;
		
		/**
		 * 设备在线状态（1在线）
		 */
		public String onlineStatus;
		
		/**
		 * 设备类型
		 */
		public String type;

		/**
		 *  设备名称
		 */
		public String name;
		
		/**
		 * 品牌型号
		 */
		public String modelNumber;
		
		/**
		 * 设备描述
		 */
		public String des;
		
		
		/**
		 * Decodes sn first; the SSID comes from that serial and the byte parsed from the hex type,
		 * and online needs onlineStatus to be exactly "1".
		 */
		public com.branoro.msmartsdk.access.entity.Device getDevice(){
			String realSn = Utils.decodeAES128(sn);
			String modelID = Util.getSSIDFromSN(realSn, Util.hexStringToByte(type));
			boolean isWanOnline = !TextUtils.isEmpty(onlineStatus) && onlineStatus.equals("1");
			
			com.branoro.msmartsdk.access.entity.Device device = new com.branoro.msmartsdk.access.entity.Device();
			device.setDeviceID(id);
			device.setDeviceSN(realSn);
			device.setWanOnline(isWanOnline);
			device.setDeviceType(type);
			device.setDeviceModelNum(modelNumber);
			device.setDeviceName(name);
			device.setDeviceDescription(des);
			device.setDeviceSSID(modelID);
			
			return device;
		}
		
		/** activeStatus must be present and the device must be online. */
		public boolean isActive(){
			// activeStatus is only checked for non-empty text, not for its value. activeStatus "0"
			// with onlineStatus "1" returns true, while a null onlineStatus returns false.
			return !TextUtils.isEmpty(activeStatus) && TextUtils.equals(onlineStatus, "1");
		}

	}
}
