/*
 * Empty implementation of IKitchenWeightManager: weight, sleep and every inherited Bluetooth event
 * are ignored, so a subclass can override only the callbacks it needs.
 */
package com.branoro.healthscale.library.midea.mwellness.ketchenweight;

import com.branoro.healthscale.library.inuker.search.SearchResult;

public class IKitchenWeightManagerSimpleImpl implements IKitchenWeightManager {

  /**
   * KitchenWeightManager calls this with the weight rounded to one decimal and the raw state byte.
   */
  @Override public void weightInfo(float weight,int state) {

  }

  @Override public void sleep() {
  }

  @Override public void onSearchStarted() {
  }

  @Override public void onDeviceFounded(SearchResult device) {
  }

  @Override public void onSearchStopped() {
  }

  @Override public void isAlreadyConnect() {
  }

  @Override public void startConnect() {
  }

  @Override public void connectFail() {
  }

  @Override public void deviceConnected() {
  }

  @Override public void deviceDisConnected() {
  }

  @Override public void discoveryService() {
  }

  @Override public void discoveryServiceFail() {
  }

  @Override public void isAlreadySearching() {
  }
}
