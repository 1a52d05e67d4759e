/*
 * Callbacks for snore-device results, added on top of the shared Bluetooth search and connection
 * events. Each method name matches an ISnoreAction request and carries a success flag, and the
 * query callbacks also pass a result bean.
 */
package com.branoro.healthscale.library.midea.mwellness.snore;

import com.branoro.healthscale.library.midea.mwellness.frame.bluetooth.IBlueToothManager;
import com.branoro.healthscale.library.midea.mwellness.snore.bean.DailyHourSnore;
import com.branoro.healthscale.library.midea.mwellness.snore.bean.DailySnore;
import com.branoro.healthscale.library.midea.mwellness.snore.bean.DailySnoreRecord;
import com.branoro.healthscale.library.midea.mwellness.snore.bean.InterposeSnoreRecord;

public interface ISnoreManager extends IBlueToothManager{

  void setting(boolean isSuccess);

  void searchDailySnore(boolean isSuccess,DailySnore dailySnore);

  void searchDailySnoreRecord(boolean isSuccess,DailySnoreRecord dailySnoreRecord);

  void searchInterposeTimeRecord(boolean isSuccess,InterposeSnoreRecord interposeSnoreRecord);

  void searchDailyHourSnore(boolean isSuccess,DailyHourSnore dailyHourSnore);

  void clockControl(boolean isSuccess);

  void syncTime(boolean isSuccess);
}
