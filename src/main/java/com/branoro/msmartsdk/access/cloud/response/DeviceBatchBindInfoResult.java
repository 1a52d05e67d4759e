/*
 * Groups several DeviceBindInfoResult records in one serializable list, with no logic of its own.
 */
package com.branoro.msmartsdk.access.cloud.response;

import java.io.Serializable;
import java.util.List;

public class DeviceBatchBindInfoResult implements Serializable{

	public static final long serialVersionUID = -730960541069285250L;
	public List<DeviceBindInfoResult> list;
}
