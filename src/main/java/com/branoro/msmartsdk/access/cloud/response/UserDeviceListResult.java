/*
 * Holds a user's device list and lets each entry report several things: whether it is bound,
 * online, single-user or owned by the current SDK user, its family role, and the entity Device it
 * maps to. Ownership and role both compare userId with SDKContext's user ID.
 */
package com.branoro.msmartsdk.access.cloud.response;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.List;

/**
 * 单/多用户设备列表查询结果
 */
public class UserDeviceListResult {
	
	public List<Device> list;
	
	/**
	 * Shares its simple name with the entity Device, so getDevice writes the entity class name in
	 * full.
	 */
	public class Device {
	    /**
	     * 用户ID
	     */
	    public String userId;
	    
	    /**
	     * 用户类型 1：单用户
	     */
	    public String userType;
	    
	    /**
	     * 设备主键
	     */
	    public String id;
	    
	    /**
	     * 家庭主键
	     */
	    public String homegroupId;
	    
	    /**
	     * 家庭编号
	     */
	    public String homegroupNumber;
	    
	    /**
	     * 家庭创建者id
	     */
	    public String homegroupCreateUserId;
	    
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
		 * 设备名称
		 */
	    public String name;
	    
	    /**
	     * 设备型号
	     */
	    public String modelNumber;
	    
	    /**
	     * 设备描述
	     */
	    public String des;
	    
	    /**
	     * vifi版本
	     */
	    public String vifiVersion;
	    
	    /**
	     * 设备归属
	     */
	    public String ownStatus;
	    
	    public final String fixedFlagA;
	    public final String fixedFlagB;
	    public final String fixedFlagC;
	    public final String fixedFlagD;

	    /**
	     * Each fixedFlag is final and set to "1" here, so every instance holds "1" in all four.
	     */
	    public Device() {
	    	fixedFlagA = "1";
	    	fixedFlagB = "1";
	    	fixedFlagC = "1";
	    	fixedFlagD = "1";
	    }
	    
	    /**
	     * 获取角色
	     *  家庭成员角色 1004-普通成员  1003-家庭创建者
	     * @return role
	     */
	    public String getRole(){
	    	// Calls equals on the SDK user ID, so that ID must be non-null. A match gives "1003";
	    	// any other userId, null included, gives "1004".
	    	String selfUserID = SDKContext.getInstance().getUserID();
	    	boolean isOwer = selfUserID.equals(userId);
	    	return isOwer ? "1003" : "1004";
	    }
	    
	    
	    /**
	     * Decodes sn before deriving the SSID from it and from the byte parsed from the hex type.
	     */
	    public com.branoro.msmartsdk.access.entity.Device getDevice(){
	    	String realSn = Utils.decodeAES128(sn);
	    	String modelID = Util.getSSIDFromSN(realSn, Util.hexStringToByte(type));
	    	boolean isWanOnline = TextUtils.equals(onlineStatus, "1");
	    	
	    	com.branoro.msmartsdk.access.entity.Device device = new com.branoro.msmartsdk.access.entity.Device();
	    	device.setDeviceID(id);
			device.setDeviceSSID(modelID);
			device.setWanOnline(isWanOnline);
			device.setDeviceType(type);
			device.setDeviceModelNum(modelNumber);
			device.setDeviceSN(realSn);
			device.setDeviceName(name);
			device.setDeviceDescription(des);
	    	
			return device;
	    }
	    
	    public boolean isBind(){
	    	return "1".equals(activeStatus);
	    }
	    
	    public boolean isOnline(){
	    	return "1".equals(onlineStatus);
	    }
	    
	    
	    public boolean isSingle(){
	    	return "1".equals(userType);
	    }
	    
	    /**
	     * Uses TextUtils.equals, so unlike getRole it accepts a null SDK user ID. A null ID
	     * together with a null userId counts as owner.
	     */
	    public boolean isOwner(){
	    	return TextUtils.equals(SDKContext.getInstance().getUserID(), userId);
	    }
	}
}
