/*
 * Listener for a kitchen scale, receiving weight readings with a state value and sleep notices
 * alongside the shared Bluetooth events.
 */
package com.branoro.healthscale.library.midea.mwellness.ketchenweight;

import com.branoro.healthscale.library.midea.mwellness.frame.bluetooth.IBlueToothManager;

public interface IKitchenWeightManager  extends IBlueToothManager {

  void weightInfo(float weight,int state);

  void sleep();
}
