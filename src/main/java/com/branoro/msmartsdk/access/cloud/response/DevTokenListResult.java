/*
 * Holds a list of token entries, each carrying a token, a key and a udpId as text.
 */
package com.branoro.msmartsdk.access.cloud.response;

import java.io.Serializable;
import java.util.List;

public class DevTokenListResult implements Serializable{
	
	public static final long serialVersionUID = 2936533844589499904L;
	public List<GetTokenResult> tokenlist;
	
	/**
	 * Non-static, so each entry needs an enclosing DevTokenListResult.
	 */
	public class GetTokenResult implements Serializable {
		
		public static final long serialVersionUID = -2759241884480200085L;
		
		public String token;
		
		public String key;
		
		public String udpId;
	}
	
}
