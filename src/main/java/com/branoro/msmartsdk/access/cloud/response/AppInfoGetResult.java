/*
 * Holds one app version record as plain public text fields: version code and name, download
 * address, package size, description, channel type, vendor, supported models, upload time, and the
 * imposed and configPurge flags.
 */
package com.branoro.msmartsdk.access.cloud.response;

import java.io.Serializable;

/**
 * 版本信息
 */
public class AppInfoGetResult implements Serializable {

	public static final long serialVersionUID = 3845889817050634790L;

	/**
	 * 启用标示
	 */
	public String imposed;
	
	/**
	 * 当前应用程序版本号
	 */
	public String versionCode;
	
	/**
	 * 当前应用程序的版本名称
	 */
	public String versionName;
	
	/**
	 * 更新包下载地址
	 */
	public String url;
	
	/**
	 * 更新包大小
	 */
	public String packageSize;
	
	/**
	 * 升级描述(升级内容)
	 */
	public String des;
	
	/**
	 *渠道类型
	 */
	public String appType;
	
	/**
	 *商家名称
	 */
	public String appEnterprise;
	
	/**
	 *应用支持机型信息
	 */
	public String appModel;
	
	/**
	 *服务器更新时间
	 */
	public String uploadTime;
	
	/**
	 *是否进行清配
	 */
	public String configPurge;
}
