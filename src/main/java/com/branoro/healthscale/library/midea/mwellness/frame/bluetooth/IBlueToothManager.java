/*
 * Declares the connection and search events that BlueToothManager reports to its owner, from
 * starting a search through connecting, connection failure and disconnection.
 */
package com.branoro.healthscale.library.midea.mwellness.frame.bluetooth;

import com.branoro.healthscale.library.inuker.search.SearchResult;

public abstract interface IBlueToothManager
{
  public abstract void connectFail();
  
  public abstract void deviceConnected();
  
  public abstract void deviceDisConnected();
  
  public abstract void discoveryService();
  
  public abstract void discoveryServiceFail();
  
  /**
   * Raised instead of connecting when a connection is already in progress or established.
   * isAlreadySearching does the same for searches.
   */
  public abstract void isAlreadyConnect();
  
  public abstract void isAlreadySearching();
  
  public abstract void onDeviceFounded(SearchResult result);
  
  public abstract void onSearchStarted();
  
  public abstract void onSearchStopped();
  
  public abstract void startConnect();
}
