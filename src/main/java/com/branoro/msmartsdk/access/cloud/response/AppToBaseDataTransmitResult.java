/*
 * Wraps an encrypted payload that getReturnData decrypts on demand.
 */
package com.branoro.msmartsdk.access.cloud.response;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.security.SecurityUtils;

import java.io.Serializable;

public class AppToBaseDataTransmitResult implements Serializable{
	public static final long serialVersionUID = 4335346941125174697L;

	public String encryptedData;
	/**
	 * Uses whatever data key SDKContext holds at call time and caches nothing, so each call
	 * decrypts again.
	 */
	public String getReturnData(){
		return SecurityUtils.decodeAES128(encryptedData,SDKContext.getInstance().getDataKey());
	}
}
