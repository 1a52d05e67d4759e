/*
 * Holds encrypted serial numbers and returns them decoded as a list.
 */
package com.branoro.msmartsdk.access.cloud.response;

import com.branoro.msmartsdk.access.common.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplianceSNApExistsResult implements Serializable {
	public static final long serialVersionUID = 622328078219939838L;
	
	public List<Container> containers;
	
	/**
	 * Decodes each container in order into a new list; containers must be non-null, and an empty
	 * list gives an empty result.
	 */
	public List<String> getList(){
		List<String> list = new ArrayList<String>();
		for(Container container : containers){
			list.add(container.getSn());
		}
		return list;
	}
	
	public class Container{
		/**
		 * 加密Sn
		 */
		public String encryptedSn;
		
		public String getSn(){
			return Utils.decodeAES128(encryptedSn);
		}
	}
}
