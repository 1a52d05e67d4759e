/*
 * Holds a list of app update check entries, each giving a version code and an app platform as
 * text.
 */
package com.branoro.msmartsdk.access.cloud.response;

import java.io.Serializable;
import java.util.List;

public class AppUpdateCheckResult implements Serializable{

	public static final long serialVersionUID = 2491376554194866059L;

	public List<AppUpdateCheckItemResult> list;
	
	/**
	 * Non-static, so each instance needs an enclosing AppUpdateCheckResult.
	 */
	public class AppUpdateCheckItemResult implements Serializable{

		public static final long serialVersionUID = -8943938265538947900L;
		
		/**
		 * 当前APP版本号
		 */
		public String versionCode;
		
		/**
		 * 当前APP平台
		 */
		public String appType;
	}
}
