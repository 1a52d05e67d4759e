/*
 * Abstract serializable base for device records, holding the id type, id, name, house, domain,
 * power, favourite and ordering fields that every device shares. Subclasses supply the JSON
 * parsers and the type and online-status accessors. The favourite state is stored as the string
 * "1" or "0" and is read back through isCommonDevice.
 */
package com.branoro.basecore.ai.b2b.core.model;

import android.support.annotation.StringDef;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class DeviceBean implements Serializable {

  /**
   * Source retention means the annotation is only checked by lint where it is applied and does not
   * exist at runtime.
   */
  @StringDef({
      DEVICE_ID_TYPE_APPLIANCE,
      DEVICE_ID_TYPE_SUB_DEVICE,
      DEVICE_ID_TYPE_EZ_CAMERA,
      DEVICE_ID_TYPE_485_CAC,
      DEVICE_ID_TYPE_SUGAR_BOX,
      DEVICE_ID_TYPE_SUMMBA,
      })
  @Retention(RetentionPolicy.SOURCE)
  public @interface DEVICE_ID_TYPE {
  }

  //电器
  public static final String DEVICE_ID_TYPE_APPLIANCE = "0";

  //子设备
  public static final String DEVICE_ID_TYPE_SUB_DEVICE = "1";

  //手机摄像头
  public static final String DEVICE_ID_TYPE_EZ_CAMERA = "2";

  //485中央空调子设备
  public static final String DEVICE_ID_TYPE_485_CAC = "7";

  //糖尿病专用
  public static final String DEVICE_ID_TYPE_SUGAR_BOX = "3";

  public static final String DEVICE_ID_TYPE_WHALEY = "4";

  //洗衣粉BOX
  public static final String DEVICE_ID_TYPE_SUMMBA = "5";
  public String idType;
  public String devId;
  public String devName;
  public String houseId;
  public String houseName;
  public String domainId;
  public String domainName;
  public String powerStatus;
  public String isFavor;
  public int seqNo;
  public int seqNoFavor;
  /**
   * Sub-type starts as "0" until setDeviceSubType changes it.
   */
  public String mDeviceSubType = "0";
  public String mSN = null;
  /**
   * Transient, so the expand flag is not serialized and comes back false.
   */
  public transient boolean expandState = false;

  public abstract DeviceBean parseDevice(String jsonStrDev);

  public abstract DeviceBean parseLocalDevice(String jsonStrDev);

  public abstract String getDeviceType();

  public abstract void setDeviceType(String deviceType);

  public abstract void setDeviceOnlineStats(String s);

  public abstract String getDeviceOnlineStats();

  public String getDeviceSubType() {
    return mDeviceSubType;
  }

  public void setDeviceSubType(String subDeviceType) {
    this.mDeviceSubType = subDeviceType;
  }

  /**
   * The base returns null; subclasses such as ApplianceBean override it to read their own serial
   * field.
   */
  public String getDeviceSN() {
    return null;
  }

  public boolean isCommonDevice() {
    // True only for exactly "1"; a null or any other value counts as not favourite.
    return "1".equals(this.isFavor);
  }

  public void setCommonDevice() {
    this.isFavor = "1";
  }

  public void cancellCommonDevice() {
    this.isFavor = "0";
  }
}
