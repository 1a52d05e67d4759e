/*
 * Broadcast receiver that reads the Wi-Fi state extra and calls its callback only when the state
 * is enabled; other states are ignored.
 */
package com.branoro.basecore.ai.b2b.core.util.wifiutils.wifiState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;

public final class WifiStateReceiver extends BroadcastReceiver
{
	@NonNull
	public final WifiStateCallback wifiStateCallback;

	public WifiStateReceiver(@NonNull WifiStateCallback wifiStateCallback)
	{
		this.wifiStateCallback = wifiStateCallback;
	}

	@Override
	public void onReceive(Context context, @NonNull Intent intent)
	{
		// A missing extra falls back to 0, which is not the enabled state, so nothing fires.
		int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

		if (wifiState == WifiManager.WIFI_STATE_ENABLED)
		{
			wifiStateCallback.onWifiEnabled();
		}
	}
}
