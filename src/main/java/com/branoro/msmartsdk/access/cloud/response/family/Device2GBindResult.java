/*
 * Holds a bound appliance's id, type, serial, online state, model and name, and builds an entity
 * Device from them.
 */
package com.branoro.msmartsdk.access.cloud.response.family;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.common.utils.Util;

public class Device2GBindResult {
	
	public String applianceId;
	public String applianceType;
	public String applianceSn;
	public String onlineStatus;
	public String modelNumber;
	public String applianceName;
	
	
	public Device getDevice(){
		// Derives the SSID from applianceSn and the byte parsed from the hex applianceType; the
		// serial stored on the device is applianceSn after decodeAES128.
		byte type = Util.hexStringToByte(applianceType);
		String ssid = Util.getSSIDFromSN(applianceSn, type);
		short modelNumber = getModelNumber();
		
		Device device = new Device();
		device.setDeviceSSID(ssid);
		device.setWanOnline(isOnline());
		device.setDeviceModelNum(this.modelNumber);
		device.setDeviceType(applianceType);
		device.setDeviceName(applianceName);
		device.setDeviceID(applianceId);
		device.setDeviceSN(Utils.decodeAES128(applianceSn));
		
		return device;
	}
	
	public short getModelNumber(){
		// A null or empty modelNumber becomes 0. Any other text must be a decimal integer, or
		// Integer.valueOf throws NumberFormatException; for example, "12" passes 12 to
		// Util.intToShort.
		int modelNumber = Integer.valueOf(TextUtils.isEmpty(this.modelNumber) ? "0" : this.modelNumber);
		return Util.intToShort(modelNumber);
	}
	
	public boolean isOnline(){
		return !TextUtils.isEmpty(onlineStatus) && onlineStatus.equals("1");
	}
}
