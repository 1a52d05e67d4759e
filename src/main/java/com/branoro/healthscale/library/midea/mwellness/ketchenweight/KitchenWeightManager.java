/*
 * Drives a Bluetooth kitchen scale through the shared BlueToothManager base. Once services are
 * discovered, it subscribes to a notify characteristic and decodes each notified frame. Weights
 * and sleep events go to the IKitchenWeightManager listener, which is also told whether the
 * subscription worked.
 */
package com.branoro.healthscale.library.midea.mwellness.ketchenweight;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.healthscale.library.inuker.connect.response.BleNotifyResponse;
import com.branoro.healthscale.library.inuker.model.BleGattProfile;
import com.branoro.healthscale.library.midea.mwellness.frame.bluetooth.BlueToothManager;
import com.branoro.healthscale.library.midea.mwellness.weight.WeightUtils;

import java.math.BigDecimal;
import java.util.UUID;

public class KitchenWeightManager extends BlueToothManager {

  /**
   * These ids follow the standard Bluetooth base UUID form; the service and notify ids are the
   * pair subscribed to below.
   */
  public static final UUID SERVICE_UUID = UUID.fromString("00001234-0000-1000-8000-00805f9b34fb");

  public static final UUID WRITE_UUID = UUID.fromString("00001235-0000-1000-8000-00805f9b34fb");

  public static final UUID NOTIFY_UUID = UUID.fromString("00001236-0000-1000-8000-00805f9b34fb");

  /**
   * Same object that is handed to the base constructor, kept here with its narrower type so the
   * weight and sleep callbacks can reach it.
   */
  public IKitchenWeightManager listener;

  public KitchenWeightManager(@NonNull Context mContext,
      @NonNull IKitchenWeightManager listener) {
    super(mContext, listener,"Weight");
    this.listener=listener;
  }

  /**
   * The base class handles discovery first, and only then is the subscription attempted. An
   * exception thrown while subscribing is printed and swallowed, and the listener then gets
   * neither discoveryService nor discoveryServiceFail.
   */
  @Override public void onDiscoverServices(BleGattProfile services) {
    super.onDiscoverServices(services);
    try {
      notification(SERVICE_UUID, NOTIFY_UUID, new BleNotifyResponse() {
        @Override public void onNotify(UUID service, UUID character, byte[] value) {
          parseFrame(value);
        }

        @Override public void onResponse(int code) {
          // -1 signals a failed request
          if (code != -1) {
            listener.discoveryService();

          } else {
            listener.discoveryServiceFail();
            // A failed subscription also drops the connection, because weight frames can only
            // arrive through this notification.
            disconnect();
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  private void parseFrame(byte[] bytes) {

    // Frames start with 0xA5, and byte 1 selects weight (0xA1) or sleep (0xA2); any other frame is
    // ignored.
    if (bytes[0] == (byte) 0xA5) {
      if (bytes[1] == (byte) 0xA1) {
        reportWeight(bytes);
      } else if (bytes[1] == (byte) 0xA2) {
        handleSleep();
      }
    }
  }

  private void reportWeight(byte[] xBytes) {
    // Bytes 2 and 3 hold the weight in tenths, rounded half-up to one decimal, so a raw 1234 is
    // reported as 123.4. Byte 4 is passed as the state after sign extension, so values above 0x7F
    // arrive negative.
    int nValue = WeightUtils.twoHexByteToInt(xBytes[2], xBytes[3]);
    listener.weightInfo(new BigDecimal(nValue / 10.0f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue(),xBytes[4]);
  }

  private void handleSleep() {
    listener.sleep();
  }
}
