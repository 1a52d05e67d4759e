/*
 * Serializable list of appliances; each Info holds the appliance id, name, type, model number,
 * serial number and online status, all stored as strings.
 */
package com.branoro.msmartsdk.access;

import java.io.Serializable;
import java.util.List;

public class DeviceListB2B implements Serializable {


	public static final long serialVersionUID = -8548027511447697663L;
	public List<Info> applianceinfos;

	public static class Info implements Serializable {

		public static final long serialVersionUID = 6757395992572589347L;

		public String applianceid;

		public String appliancename;

		public String appliancetype;

		public String modelnumber;

		public String sn;

		public String onlinestatus;
	}
}
