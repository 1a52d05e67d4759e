/*
 * Grades a blood-pressure reading and a pulse rate into fixed categories, extending the Bluetooth
 * manager only to pass its context and callback through. getLevel turns a diastolic (low) and
 * systolic (high) pair into a level from 0 to 6, getLevelName maps that level to a label, and
 * setBloodPressureLevel writes the level, label and a derived code back onto a BloodPressureBean.
 */
package com.branoro.healthscale.library.midea.mwellness.bloodpressure;

import android.content.Context;

import com.branoro.healthscale.library.midea.mwellness.bloodpressure.bean.BloodPressureBean;

public class BloodPressureManager
  extends BloodPressureBlueToothManager
{
  public static final byte BLOOD_PRESSURE_LEVEL_COMMON = 1;
  public static final byte BLOOD_PRESSURE_LEVEL_H1 = 2;
  public static final byte BLOOD_PRESSURE_LEVEL_H2 = 3;
  public static final byte BLOOD_PRESSURE_LEVEL_H3 = 4;
  public static final byte BLOOD_PRESSURE_LEVEL_H4 = 5;
  public static final byte BLOOD_PRESSURE_LEVEL_H5 = 6;
  public static final byte BLOOD_PRESSURE_LEVEL_WELL = 0;
  
  public BloodPressureManager(Context context, IBloodPressure callback)
  {
    super(context, callback);
  }
  
  /**
   * Half-open ranges: below 50, 50–59, 60–99, 100–119, and 120 or more each return their own
   * label, so 59 falls in the second band and 100 in the fourth.
   */
  public static String getBpmName(int bpm)
  {
    if (bpm < 50) {
      return "过慢";
    }
    if ((bpm >= 50) && (bpm < 60)) {
      return "稍慢";
    }
    if ((bpm >= 60) && (bpm < 100)) {
      return "正常";
    }
    if ((bpm >= 100) && (bpm < 120)) {
      return "稍快";
    }
    return "过快";
  }
  
  public static String getLevelName(int level)
  {
    // Index 6, the low-systolic level from getLevel, reuses the label of index 1, and any level
    // outside 0–6 falls back to that same label.
    String[] names = new String[7];
    names[0] = "血压良好";
    names[1] = "血压正常";
    names[2] = "1级高血压(轻度)";
    names[3] = "2级高血压(中度)";
    names[4] = "3级高血压(重度)";
    names[5] = "单纯收缩期高血压";
    names[6] = "血压正常";
    if ((level >= 0) && (level <= 6)) {
      return names[level];
    }
    return "血压正常";
  }
  
  public static String getLevelName(int low, int high)
  {
    return getLevelName(getLevel(low, high));
  }
  
  // The level is the worse of the systolic (high) and diastolic (low) grades,
  // with special cases for a low systolic value and isolated systolic hypertension.
  public static byte getLevel(int low, int high)
  {
    byte lowLevel = 0;
    byte highLevel = 0;
    if (high >= 120) {
      if ((high >= 120) && (high < 140)) {
        highLevel = 1;
      } else if ((high >= 140) && (high < 160)) {
        highLevel = 2;
      } else if ((high >= 160) && (high < 180)) {
        highLevel = 3;
      } else if (high >= 180) {
        highLevel = 4;
      }
    }
    if (low >= 80) {
      if ((low >= 80) && (low < 90)) {
        lowLevel = 1;
      } else if ((low >= 90) && (low < 100)) {
        lowLevel = 2;
      } else if ((low >= 100) && (low < 110)) {
        lowLevel = 3;
      } else if (low >= 110) {
        lowLevel = 4;
      }
    }
    // Worked example: high 150, low 85 gives highLevel 2 and lowLevel 1, so level is 2; the check
    // below then returns 5 because high is at least 140 and low is under 90.
    byte level = highLevel > lowLevel ? highLevel : lowLevel;
    // Checked after grading, so it overrides everything: high 85 with low 110 returns 6, not 4.
    if (high < 90) {
      return 6;
    }
    if ((level <= 2) && (high >= 140) && (low < 90)) {
      return 5;
    }
    return level;
  }
  
  public static synchronized void setBloodPressureLevel(BloodPressureBean bean)
  {
    // adverCode is level + 6, so levels 0–5 map to 6–11. Level 6 maps to 15 instead.
    bean.level = getLevel(bean.low, bean.high);
    if (bean.level == 6) {
      bean.adverCode = 15;
    } else {
      bean.adverCode = bean.level + 6;
    }
    bean.levelName = getLevelName(bean.level);
  }
  
  /**
   * Declares no methods of its own; it only ties blood-pressure listeners to the Bluetooth
   * manager's callback type.
   */
  public static abstract interface IBloodPressure
    extends BloodPressureBlueToothManager.Callback
  {}
}
