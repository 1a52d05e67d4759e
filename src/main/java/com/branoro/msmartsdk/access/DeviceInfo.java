/*
 * Serializable record of a device's id type and id, plus its domain, which is a non-static inner
 * class holding the domain id and name.
 */
package com.branoro.msmartsdk.access;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

	public static final long serialVersionUID = 5391087685432572719L;
	public String idType;
	public String devId;
	public Domain domain;

	public class Domain implements Serializable {

		public static final long serialVersionUID = -3091560602541870943L;
		public String domainId;
		public String domainName;
	}

}
