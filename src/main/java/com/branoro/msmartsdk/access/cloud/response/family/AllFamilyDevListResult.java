/*
 * Holds devices grouped by family. homeList has one FamilyDevice per family, with its id, number
 * and applianceList, and each Device converts itself to an entity Device and reports whether it is
 * activated.
 */
package com.branoro.msmartsdk.access.cloud.response.family;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.List;

public class AllFamilyDevListResult {
	
	public List<FamilyDevice> homeList;
	
	public class FamilyDevice {
		
		/**
		 * 设备列表
		 */
		public List<Device> applianceList;
		
		/**
		 * 家庭主键
		 */
		public String homegroupId;
		
		/**
		 * 家庭编号
		 */
		public String homegroupNumber;
		
	}
	
	/**
	 * Declared in AllFamilyDevListResult, not in FamilyDevice, so its enclosing instance is an
	 * AllFamilyDevListResult even when it sits in a FamilyDevice's list.
	 */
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
		 * Decodes sn first; the SSID comes from that plain serial and the byte parsed from the hex
		 * type, and online needs onlineStatus to be exactly "1".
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
		
		public boolean isActive(){
			return !TextUtils.isEmpty(activeStatus) && activeStatus.equals("1");
		}

	}
	
}
