/*
 * A lazily created singleton that validates device and Wi-Fi settings and forwards them to the
 * SstDeviceManager and SstKeyManager singletons. The device identity setters throw
 * IllegalArgumentException on missing values, except setDeviceIDAndSn, which prints the error and
 * returns.
 */
package com.branoro.msmartsdk.access.security.secsmarts;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDeviceManager;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstKeyManager;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstWifiInfo;

import org.json.JSONException;

/**
 * SST 密钥单例管理类
 */
public class SstInitFactory {

	public SstDeviceManager deviceManager;

	public static volatile SstInitFactory instance;
	public SstInitFactory() {
		deviceManager = SstDeviceManager.getInstance();
	}

	public static SstInitFactory getInstance() {
		if (instance == null) {
			// This is double-checked locking. The volatile field lets the unsynchronized first
			// check see a fully built instance, and the second check inside the lock stops two
			// threads from each creating one.
			synchronized (SstInitFactory.class) {
				if (instance == null) {
					instance = new SstInitFactory();
				}
			}
		}
		return instance;
	}

	private void applyDeviceIdAndSn(String deviceId, String sn) throws SstException, JSONException {
		if (sn == null || sn.isEmpty()) {
			throw new IllegalArgumentException("Invalid sn");
		}

		// 更新Sn Id关系
		if (deviceId != null && !deviceId.isEmpty()) {
			deviceManager.setSnAndDeviceId(sn, deviceId);
		}
	}

	public void removeDeviceBySnAndIp(String sn, String ip){
		deviceManager.removeDeviceBySnAndIp(sn, ip);
	}

	/**
	 * 配置device的device_id 和 sn
	 * @param deviceID
	 * 		device_id
	 * @param sn
	 *		sn
	 */
	public void setDeviceIDAndSn(String deviceID,String sn){
		try{
			applyDeviceIdAndSn(deviceID, sn);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void setDeviceIdMacIpSn(String deviceId, String mac, String ip, String sn) throws SstException {
		if (deviceId == null || mac == null || ip == null || sn == null
				|| "".equals(deviceId) || "".equals(mac) || "".equals(ip) || "".equals(sn)) {
			throw new IllegalArgumentException("Invalid deviceID mac or ip or sn");
		}

		deviceManager.setDeviceIdMacIpSn(deviceId, mac, ip, sn);
	}

	public void setDeviceStatusBySn(String sn, int status) throws SstException {
		deviceManager.setDeviceStatusSn(sn, status);
	}

	public void setSSIDAndPassword(String ssid, String password) {
		if (TextUtils.isEmpty(ssid)) {
			throw new IllegalArgumentException("Invalid ssid");
		}

		// A null password is stored as an empty string, so SstWifiInfo never receives null for it.
		if (TextUtils.isEmpty(password)) {
			password = "";
		}

		SstWifiInfo wifiInfo = new SstWifiInfo(ssid, password);
		SstKeyManager.getInstance().setWifi(wifiInfo);
	}
}
