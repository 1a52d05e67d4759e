package com.branoro.basecore.ai.b2b.core.util.wifiutils.wifiWps;

/**
 * Interface for handle connections success or failed from listener
 */
public interface ConnectionWpsListener
{

	/**
	 * @param isSuccess true if the WPS connection succeeded, false otherwise.
	 */
	void isSuccessful(boolean isSuccess);
}
