/*
 * Holds a list of plugin update entries, each giving identifier, version, download address,
 * package size, description, forced-update flag, name and config purge flag, all as text.
 */
package com.branoro.msmartsdk.access.cloud.response;

import java.io.Serializable;
import java.util.List;

public class ThirdPluginUpdateCheckResult implements Serializable{

	public static final long serialVersionUID = 8330208895456816935L;

	public List<ThirdPluginUpdateCheckItemResult> list;
	
	/**
	 * Non-static, so each entry needs an enclosing ThirdPluginUpdateCheckResult.
	 */
	public class ThirdPluginUpdateCheckItemResult implements Serializable{

		public static final long serialVersionUID = -4459403325342446720L;
		/**
		 * 插件标示
		 */
		public String identifier;
		
		/**
		 * 插件版本
		 */
		public String versionCode;
		
		/**
		 * 插件下载地址
		 */
		public String url;
		
		/**
		 * 安装包大小
		 */
		public String packageSize;
		
		/**
		 * 版本说明
		 */
		public String desc;
		
		/**
		 * 是否强制更新
		 */
		public String imposed;
		
		/**
		 * 插件名称
		 */
		public String widgetName;
		
		/**
		 * 配置项是否需要清配
		 */
		public String configPurge;
	}
}
