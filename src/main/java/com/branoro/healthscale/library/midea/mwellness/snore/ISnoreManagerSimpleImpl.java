/*
 * No-op implementation of ISnoreManager. Every callback has an empty body, both the snore results
 * and the inherited Bluetooth search and connection events, so a caller can subclass it and
 * override only the events it needs.
 */
package com.branoro.healthscale.library.midea.mwellness.snore;

import com.branoro.healthscale.library.inuker.search.SearchResult;
import com.branoro.healthscale.library.midea.mwellness.snore.bean.DailyHourSnore;
import com.branoro.healthscale.library.midea.mwellness.snore.bean.DailySnore;
import com.branoro.healthscale.library.midea.mwellness.snore.bean.DailySnoreRecord;
import com.branoro.healthscale.library.midea.mwellness.snore.bean.InterposeSnoreRecord;

public class ISnoreManagerSimpleImpl implements ISnoreManager {

  @Override public void setting(boolean isSuccess) {
  }

  /**
   * Both the success flag and the result bean are dropped here, so query results are lost unless a
   * subclass overrides this.
   */
  @Override public void searchDailySnore(boolean isSuccess,DailySnore dailySnore) {
  }

  @Override public void searchDailySnoreRecord(boolean isSuccess,
      DailySnoreRecord dailySnoreRecord) {
  }

  @Override public void searchInterposeTimeRecord(boolean isSuccess,
      InterposeSnoreRecord interposeSnoreRecord) {
  }

  @Override public void searchDailyHourSnore(boolean isSuccess,DailyHourSnore dailyHourSnore) {
  }

  @Override public void clockControl(boolean isSuccess) {
  }

  @Override public void syncTime(boolean isSuccess) {
  }

  /**
   * From here on the methods come from IBlueToothManager; search and connection failures go
   * unnoticed unless these are overridden.
   */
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
