/*
 * Serializable pair of a house id and an appliance id; the two getters return the public fields
 * unchanged.
 */
package com.branoro.msmartsdk.access;

import java.io.Serializable;

public class ActiveGatewayB2B implements Serializable {

	public static final long serialVersionUID = 2968577797281098108L;
	public String houseid;
	public String applianceid;


	public String getAppID() {
		return applianceid;
	}

	public String getHouseID() {
		return houseid;
	}

}
