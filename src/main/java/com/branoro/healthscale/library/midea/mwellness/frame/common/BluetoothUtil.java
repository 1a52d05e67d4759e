/*
 * Static checks that must pass before Bluetooth scanning can start on an Activity: whether the
 * adapter is on, whether fine location permission is granted, and whether a location provider is
 * enabled. Each readiness check that fails also starts a user prompt (the system enable request, a
 * runtime permission request or a settings dialog) and returns false at once. The real answer
 * therefore arrives later, through the Activity's result callbacks. isReady runs the three checks
 * in a fixed order.
 */
package com.branoro.healthscale.library.midea.mwellness.frame.common;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

public class BluetoothUtil {
  /**
   * Request code passed to startActivityForResult, so the caller's onActivityResult can tell when
   * the enable prompt has finished.
   */
  public static final int REQUEST_ENABLE_BT = 1;
  /**
   * Request code passed to requestPermissions, so the caller's onRequestPermissionsResult can
   * match the reply.
   */
  public static final int REQUEST_FINE_LOCATION = 2;

  /**
   * Only reads state and never prompts: true requires both an adapter and an enabled adapter.
   */
  public static boolean isBluetoothOpen(Activity activity) {
    BluetoothManager manager =
        (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
    BluetoothAdapter adapter = manager.getAdapter();
    return adapter != null && adapter.isEnabled();
  }

  /**
   * When the adapter is off, this launches the system enable request and returns false without
   * waiting, so the caller must check again after REQUEST_ENABLE_BT comes back.
   */
  public static boolean isBluetoothReady(Activity activity) {
    BluetoothManager manager =
        (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
    BluetoothAdapter adapter = manager.getAdapter();
    boolean isReady = true;
    if (adapter != null && !adapter.isEnabled()) {
      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
      isReady = false;
    }
    return isReady;
  }

  /**
   * Returns false right after asking for the permission; the grant or denial only appears later in
   * the permission callback.
   */
  public static boolean isLocationPermissionReady(Activity activity) {
    boolean isReady = true;
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(
          activity,
          new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
          REQUEST_FINE_LOCATION);
      isReady = false;
    }
    return isReady;
  }

  public static boolean isLocationServiceReady(final Activity activity) {
    boolean isReady = true;
    // Below API 23 no location check is made, and the method reports ready.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      LocationManager locationManager =
          (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
      boolean isGPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      boolean isNetworkProvider =
          locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
      // The dialog is shown only when both GPS and network providers are off; either one being on
      // is enough.
      if (!isGPSProvider && !isNetworkProvider) {
        isReady = false;
        // 未打开位置开关，可能导致定位失败或定位不准，提示用户或做相应处理
        new AlertDialog.Builder(activity)
            .setMessage("请求打开定位服务")
            .setCancelable(false)
            .setPositiveButton(
                "打开",
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    activity.startActivity(
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                  }
                })
            .setNegativeButton(
                "取消",
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                  }
                })
            .create()
            .show();
      }
    }
    return isReady;
  }

  /**
   * Short-circuit order means that if Bluetooth is off, the permission and location checks are
   * skipped, so one call raises at most one prompt.
   */
  public static boolean isReady(Activity activity) {
    return isBluetoothReady(activity)
        && isLocationPermissionReady(activity)
        && isLocationServiceReady(activity);
  }
}
