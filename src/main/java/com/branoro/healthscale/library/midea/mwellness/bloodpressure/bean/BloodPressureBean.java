/*
 * Holds one blood-pressure record with public fields and makes it Parcelable so it can pass
 * between Android components. The Parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.branoro.healthscale.library.midea.mwellness.bloodpressure.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BloodPressureBean
  implements Parcelable
{
  /**
   * The two helper methods do the real work, and the Parcelable methods delegate to them.
   */
  public static final Parcelable.Creator<BloodPressureBean> CREATOR = new Parcelable.Creator()
  {
    public BloodPressureBean parseBean(Parcel parcel)
    {
      return new BloodPressureBean(parcel);
    }
    
    public BloodPressureBean[] newBeanArray(int size)
    {
      return new BloodPressureBean[size];
    }
    
    public Object createFromParcel(Parcel parcel)
    {
      return parseBean(parcel);
    }
    
    public Object[] newArray(int size)
    {
      return newBeanArray(size);
    }
  };
  /**
   * adverCode, level and levelName keep these defaults until
   * BloodPressureManager.setBloodPressureLevel fills them from high and low.
   */
  public int adverCode = 0;
  public String date;
  public int bpm;
  public int high;
  public byte level = 0;
  public String levelName = "";
  public int low;
  
  public BloodPressureBean() {}
  
  /**
   * Reads fields in the exact order writeToParcel writes them: high, low, bpm, date, levelName,
   * level, adverCode. Reordering either side without the other corrupts every field after the
   * change.
   */
  public BloodPressureBean(Parcel parcel)
  {
    this.high = parcel.readInt();
    this.low = parcel.readInt();
    this.bpm = parcel.readInt();
    this.date = parcel.readString();
    this.levelName = parcel.readString();
    this.level = parcel.readByte();
    this.adverCode = parcel.readInt();
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public String toString()
  {
    return "BloodPressureBean{high=" + this.high + ", low=" + this.low + ", bpm=" + this.bpm + ", date='" + this.date + '\'' + ", levelName='" + this.levelName + '\'' + ", level=" + this.level + ", adverCode=" + this.adverCode + '}';
  }
  
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeInt(this.high);
    parcel.writeInt(this.low);
    parcel.writeInt(this.bpm);
    // date and levelName are written as strings, so a null value goes through the parcel
    // unchanged.
    parcel.writeString(this.date);
    parcel.writeString(this.levelName);
    parcel.writeByte(this.level);
    parcel.writeInt(this.adverCode);
  }
}
