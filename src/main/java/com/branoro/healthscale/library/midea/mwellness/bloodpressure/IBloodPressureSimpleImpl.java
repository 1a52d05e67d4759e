/*
 * Implements every blood-pressure callback with an empty body, so a listener can extend it and
 * override only the events it cares about. Besides the connection and search events of
 * IBlueToothManager, it covers data-sync and time-sync events such as syncOneData and
 * timeSyncFail, which are inherited through BloodPressureBlueToothManager.Callback.
 */
package com.branoro.healthscale.library.midea.mwellness.bloodpressure;

import com.branoro.healthscale.library.inuker.search.SearchResult;
import com.branoro.healthscale.library.midea.mwellness.bloodpressure.bean.BloodPressureBean;

import java.util.Date;
import java.util.List;

public class IBloodPressureSimpleImpl
  implements BloodPressureManager.IBloodPressure
{
  public void connectFail() {}
  
  public void deviceConnected() {}
  
  public void deviceDisConnected() {}
  
  public void discoveryService() {}
  
  public void discoveryServiceFail() {}
  
  public void isAlreadyConnect() {}
  
  public void isAlreadySearching() {}
  
  public void noNewSyncData() {}
  
  public void onDeviceFounded(SearchResult result) {}
  
  public void onSearchStarted() {}
  
  public void onSearchStopped() {}
  
  public void receiveNewData(BloodPressureBean bean) {}
  
  public void receiveTimeMachine(Date date) {}
  
  public void startConnect() {}
  
  public void syncDataComplete(List<BloodPressureBean> list) {}
  
  public void syncDataFail() {}
  
  /**
   * index and total let an override report progress while records arrive one at a time.
   */
  public void syncOneData(BloodPressureBean bean, int index, int total) {}
  
  public void timeSyncFail() {}
  
  public void timeSyncSuccess() {}
}
