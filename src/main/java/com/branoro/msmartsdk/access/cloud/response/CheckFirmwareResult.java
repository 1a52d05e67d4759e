/*
 * Holds the latest firmware version text and the firmware file download address, both exposed
 * through plain getters.
 */
package com.branoro.msmartsdk.access.cloud.response;

/**
 * 检测固件是否需要升级
 */
public class CheckFirmwareResult {
	
	/**
	 * 固件最新版本信息
	 */
	public String wifiUpdateInfo;
	
	/**
	 * 固件升级文件下载地址 
	 */
	public String url;
	
	public String getUrl() {
		return url;
	}
	
	public String getWifiUpdateInfo() {
		return wifiUpdateInfo;
	}
	
}
