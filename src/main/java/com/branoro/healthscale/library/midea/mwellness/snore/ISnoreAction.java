/*
 * Commands the app can send to a snore device: settings, an alarm clock, time sync, and history
 * queries by date or by page.
 */
package com.branoro.healthscale.library.midea.mwellness.snore;

import java.util.Date;

public interface ISnoreAction {

  void setting(boolean isOpen, byte nThreshold, byte nProcessingTime);

  void searchDailySnore(Date searchDate);

  void searchDailySnoreRecord(Date searchDate, int nPageIndex);

  void searchInterposeTimeRecord(Date searchDate);

  void searchDailyHourSnore(Date searchDate, int nPageIndex);

  void clockControl(boolean isOpen, byte nHour, byte nMinute, byte nWeek, byte nAheadTime);

  void syncTime();
}
