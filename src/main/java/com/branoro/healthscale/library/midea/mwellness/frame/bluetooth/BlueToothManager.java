/*
 * Wraps a BLE client in a search-then-connect flow for a single device, reporting each step to an
 * IBlueToothManager callback. search collects unique, name-filtered devices and can connect to the
 * first match. connect moves connectState from 0 (idle) to 1 (connecting) to 2 (connected) through
 * the connect response and a status listener. notification and write only act when connected.
 * Subclasses hook in through onDiscoverServices, onDeviceDisConnected and foundOneDevice.
 */
package com.branoro.healthscale.library.midea.mwellness.frame.bluetooth;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branoro.healthscale.library.inuker.BluetoothClient;
import com.branoro.healthscale.library.inuker.connect.listener.BleConnectStatusListener;
import com.branoro.healthscale.library.inuker.connect.options.BleConnectOptions;
import com.branoro.healthscale.library.inuker.connect.response.BleConnectResponse;
import com.branoro.healthscale.library.inuker.connect.response.BleNotifyResponse;
import com.branoro.healthscale.library.inuker.connect.response.BleUnnotifyResponse;
import com.branoro.healthscale.library.inuker.connect.response.BleWriteResponse;
import com.branoro.healthscale.library.inuker.model.BleGattProfile;
import com.branoro.healthscale.library.inuker.search.SearchRequest;
import com.branoro.healthscale.library.inuker.search.SearchResult;
import com.branoro.healthscale.library.inuker.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BlueToothManager
{
  public static final int STATE_CONNECTED = 2;
  public static final int STATE_CONNECTING = 1;
  public static final int STATE_CONNECT_IDLE = 0;
  public IBlueToothManager callback;
  public boolean connectOnFound;
  /**
   * Takes STATE_CONNECT_IDLE, STATE_CONNECTING or STATE_CONNECTED. It reaches 2 only through the
   * status listener in connect.
   */
  public int connectState;
  public String currentDeviceName;
  public String currentMac;
  public String deviceNameFilter;
  public BluetoothClient mClient;
  /**
   * Filled during a search, deduplicated by address, and cleared when a search starts, a
   * connection fails, or the device disconnects.
   */
  public List<SearchResult> searchResults;
  public boolean searching = false;
  
  public BlueToothManager(@NonNull Context context, @NonNull IBlueToothManager callback, String deviceNameFilter)
  {
    this.connectState = 0;
    this.mClient = new BluetoothClient(context);
    this.callback = callback;
    this.deviceNameFilter = deviceNameFilter;
    this.searchResults = new ArrayList();
  }
  
  public void cleanSearchResultList()
  {
    this.searchResults.clear();
  }
  
  public void clearRequest(int type)
  {
    if (this.currentMac != null) {
      this.mClient.clearRequest(this.currentMac, type);
    }
  }
  
  /**
   * Returns early with isAlreadyConnect unless the state is idle, so a second call while
   * connecting or connected starts nothing.
   */
  public void connect(final String mac)
  {
    if (this.connectState != 0)
    {
      this.callback.isAlreadyConnect();
      return;
    }
    this.connectState = 1;
    this.callback.startConnect();
    // The client retries up to 4 times with a 3000 ms timeout for each attempt.
    this.mClient.connect(mac, new BleConnectOptions.Builder().setConnectRetry(4).setConnectTimeout(3000).build(), new BleConnectResponse()
    {
      public void handleConnectResult(int code, BleGattProfile profile)
      {
        // On success, the state stays at 1 and the subclass is handed the GATT profile. The status
        // listener below moves the state to 2.
        if (code == 0)
        {
          BlueToothManager.this.currentMac = mac;
          BlueToothManager.this.currentDeviceName = profile.getDeviceName();
          BlueToothManager.this.onDiscoverServices(profile);
          return;
        }
        BlueToothManager.this.connectState = 0;
        BlueToothManager.this.currentMac = null;
        BlueToothManager.this.currentDeviceName = null;
        BlueToothManager.this.searchResults.clear();
        BlueToothManager.this.callback.connectFail();
      }
      
      public void onResponse(int code, BleGattProfile profile)
      {
        handleConnectResult(code, profile);
      }
    });
    // Status 16 counts only while connecting and status 32 only while connected, so a repeated
    // status has no effect. A drop then resets all connection fields before the subclass and
    // callback are told.
    this.mClient.registerConnectStatusListener(mac, new BleConnectStatusListener()
    {
      public void onConnectStatusChanged(String address, int status)
      {
        if ((status == 16) && (BlueToothManager.this.connectState == 1))
        {
          BlueToothManager.this.callback.deviceConnected();
          BlueToothManager.this.connectState = 2;
        }
        else if ((status == 32) && (BlueToothManager.this.connectState == 2))
        {
          BlueToothManager.this.connectState = 0;
          BlueToothManager.this.currentMac = null;
          BlueToothManager.this.currentDeviceName = null;
          BlueToothManager.this.searchResults.clear();
          BlueToothManager.this.onDeviceDisConnected();
          BlueToothManager.this.callback.deviceDisConnected();
        }
      }
    });
  }
  
  /**
   * Cancels pending requests of type 0 before disconnecting. It leaves connectState as it is.
   */
  public void disconnect()
  {
    clearRequest(0);
    if (this.currentMac != null)
    {
      this.mClient.disconnect(this.currentMac);
      this.currentMac = null;
    }
    this.currentDeviceName = null;
    this.searchResults.clear();
  }
  
  public void foundOneDevice(SearchResult result) {}
  
  public String getCurrentDeviceName()
  {
    return this.currentDeviceName;
  }
  
  public String getCurrentMac()
  {
    return this.currentMac;
  }
  
  public List<SearchResult> getSearchResultList()
  {
    return this.searchResults;
  }
  
  public boolean isConnected()
  {
    return this.connectState == 2;
  }
  
  /**
   * Both notification overloads do nothing when not connected, and response is never invoked in
   * that case.
   */
  public void notification(UUID service, UUID character, int type, BleNotifyResponse response)
  {
    if (this.connectState == 2) {
      this.mClient.notify(this.currentMac, service, character, type, response);
    }
  }
  
  public void notification(UUID service, UUID character, BleNotifyResponse response)
  {
    if (this.connectState == 2) {
      this.mClient.notify(this.currentMac, service, character, response);
    }
  }
  
  public void onDeviceDisConnected() {}
  
  public void onDiscoverServices(BleGattProfile profile) {}
  
  public void refreshCache()
  {
    if (this.currentMac != null) {
      this.mClient.refreshCache(this.currentMac);
    }
  }
  
  /**
   * Uses the default 10000 ms scan and does not auto-connect.
   */
  public void search()
  {
    search(false);
  }
  
  public void search(int duration, boolean connectOnFound)
  {
    // The searching flag is cleared only by the client's stop and cancel callbacks, not by
    // starting a new search.
    if (this.searching)
    {
      this.callback.isAlreadySearching();
      return;
    }
    this.searching = true;
    this.searchResults.clear();
    this.connectOnFound = connectOnFound;
    this.mClient.search(new SearchRequest.Builder().searchBluetoothLeDevice(duration).build(), new SearchResponse()
    {
      public void onDeviceFounded(SearchResult result)
      {
        try
        {
          // Results without a name are dropped. When deviceNameFilter is non-empty, a result is
          // kept only if its name contains the filter; for example, the filter "BP" keeps "BP-01"
          // and drops "Scale".
          if ((result == null) || (TextUtils.isEmpty(result.getName()))) {
            return;
          }
          if ((!TextUtils.isEmpty(BlueToothManager.this.deviceNameFilter)) && (!result.getName().contains(BlueToothManager.this.deviceNameFilter))) {
            return;
          }
          // Duplicate check by MAC address, because a scan can report the same device many times.
          for (SearchResult found : BlueToothManager.this.searchResults)
          {
            if (found.getAddress().equals(result.getAddress())) {
              return;
            }
          }
          BlueToothManager.this.searchResults.add(result);
          BlueToothManager.this.foundOneDevice(result);
          BlueToothManager.this.callback.onDeviceFounded(result);
          // Auto-connect stops the scan first and then connects to this first accepted device.
          if (BlueToothManager.this.connectOnFound)
          {
            BlueToothManager.this.stopSearch();
            BlueToothManager.this.connect(result.getAddress());
          }
          return;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      
      public void onSearchCanceled()
      {
        BlueToothManager.this.searching = false;
        BlueToothManager.this.callback.onSearchStopped();
      }
      
      public void onSearchStarted()
      {
        BlueToothManager.this.callback.onSearchStarted();
      }
      
      public void onSearchStopped()
      {
        BlueToothManager.this.searching = false;
        BlueToothManager.this.callback.onSearchStopped();
      }
    });
  }
  
  public void search(boolean connectOnFound)
  {
    search(10000, connectOnFound);
  }
  
  public void setCallback(IBlueToothManager callback)
  {
    this.callback = callback;
  }
  
  public void setDebug(boolean debug) {}
  
  public void stopSearch()
  {
    // Does nothing unless a search is running. The searching flag is reset later by the
    // onSearchStopped or onSearchCanceled callback.
    if (this.searching) {
      this.mClient.stopSearch();
    }
  }
  
  public void unnotification(UUID service, UUID character, int type, BleUnnotifyResponse response)
  {
    if (this.connectState == 2) {
      this.mClient.unnotify(this.currentMac, service, character, type, response);
    }
  }
  
  /**
   * Both write overloads silently skip the write and never call response unless connected.
   */
  public void write(UUID service, UUID character, int type, byte[] value, BleWriteResponse response)
  {
    if (this.connectState == 2) {
      this.mClient.write(this.currentMac, service, character, type, value, response);
    }
  }
  
  public void write(UUID service, UUID character, byte[] value, BleWriteResponse response)
  {
    if (this.connectState == 2) {
      this.mClient.write(this.currentMac, service, character, value, response);
    }
  }
}
