/*
 * Builds the byte frames sent to a snore device. Every command goes through buildFrame, which
 * wraps a function code and payload in a fixed header, a length byte and a trailing checksum from
 * CRC. Date-based queries encode the date as a two-digit year, a month from 1 to 12 and the day.
 * Paged queries add 16-bit page fields in little-endian order.
 */
package com.branoro.healthscale.library.midea.mwellness.snore;

import java.util.Calendar;
import java.util.Date;

public class SnoreCommand {

  /**
   * Two's-complement checksum over the first nLen bytes: the bytes are summed with byte overflow
   * and then negated, so the frame bytes plus the checksum total 0 mod 256. For AA 55 03 02 01 05
   * 0A the sum is 276, which is 20 mod 256, and the checksum is 0xEC.
   */
  public static byte CRC(byte xBytes[], int nLen) {
    byte nSum = 0;
    for (int i = 0; i < nLen; i++) {
      nSum += xBytes[i];
    }
    return (byte) (~nSum + 1);
  }

  /**
   * 同步时间的命令
   */
  public static byte[] buildSyncTimeCommand() {
    // The payload is second, minute, hour, day, month, weekday and year, smallest unit first,
    // under function 0x04. Calendar months start at 0, hence the +1, and DAY_OF_WEEK runs from 1
    // (Sunday) to 7 (Saturday).
    Calendar calendar = Calendar.getInstance();
    int b0 = calendar.get(Calendar.SECOND);
    int b1 = calendar.get(Calendar.MINUTE);
    int b2 = calendar.get(Calendar.HOUR_OF_DAY);
    int b3 = calendar.get(Calendar.DAY_OF_MONTH);
    int b4 = calendar.get(Calendar.MONTH) + 1;
    int b5 = calendar.get(Calendar.DAY_OF_WEEK);
    int b6 = calendar.get(Calendar.YEAR);
    // Only the last two digits of the year are sent in the final byte.
    return buildFrame((byte) 0x04, (byte) b0, (byte) b1, (byte) b2, (byte) b3,
        (byte) b4, (byte) b5, (byte) (b6 % 100));
  }

  /**
   * 设置的命令
   */
  public static byte[] buildSettingCommand(byte nOnOff, byte nThreshold, byte nProcessingTime) {
    // Function 0x02 with three payload bytes in argument order: switch, threshold, processing
    // time.
    return buildFrame((byte) 0x02, (byte) nOnOff, (byte) nThreshold, (byte) nProcessingTime);
  }

  /**
   * 闹钟开关命令
   */
  public static byte[] buildClockControlCommand(byte nIndex, byte nOnOff, byte nHour, byte nMinute,
      byte nWeek) {
    // Function 0x06. The payload order differs from the parameter order: index, switch, week,
    // minute, hour.
    return buildFrame((byte) 0x06, (byte) nIndex, (byte) nOnOff, (byte) nWeek, (byte) nMinute,
        (byte) nHour);
  }

  /**
   * 构建符合协议的命令
   */
  public static byte[] buildFrame(byte nFunction, byte... data) {
    // Layout is header AA 55, payload length, function code, payload, then the checksum, five
    // bytes more than the payload. The length byte keeps only the low 8 bits of the payload size.
    byte[] xBytes = new byte[data.length + 5];
    xBytes[0] = (byte) 0xAA;
    xBytes[1] = 0x55;
    xBytes[2] = (byte) data.length;
    xBytes[3] = nFunction;
    if (data.length > 0) {
      System.arraycopy(data, 0, xBytes, 4, data.length);
    }
    // The checksum covers every byte before it, header included.
    xBytes[xBytes.length - 1] = CRC(xBytes, xBytes.length - 1);
    return xBytes;
  }

  /*
   * 查询每日打鼾统计
   */
  public static byte[] buildDailySnoreCommand(Date searchDate) {

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(searchDate);
    int nYear = calendar.get(Calendar.YEAR) % 100;
    int nMonth = calendar.get(Calendar.MONTH) + 1;
    int nDay = calendar.get(Calendar.DAY_OF_MONTH);

    // Function 0x01 with payload 00 00, year, month, day. The length byte of this five-byte
    // payload tells it apart from the seven-byte 0x01 queries below.
    byte b0 = (byte) 0x00;
    byte b1 = (byte) 0x00;
    byte b2 = (byte) nYear;
    byte b3 = (byte) nMonth;
    byte b4 = (byte) nDay;
    return buildFrame((byte) 0x01, b0, b1, b2, b3, b4);
  }

  /*
   * 查询每小时打鼾信息
   */
  public static byte[] buildDailyHourSnoreCommand(Date searchDate, int nDailyIndex) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(searchDate);
    int nYear = calendar.get(Calendar.YEAR) % 100;
    int nMonth = calendar.get(Calendar.MONTH) + 1;
    int nDay = calendar.get(Calendar.DAY_OF_MONTH);
    // Payload is FA FA, then the index as two little-endian bytes, then the date; index 300
    // encodes as 2C 01, and bits above 16 are dropped.
    byte b0 = (byte) 0xFA;
    byte b1 = (byte) 0xFA;

    byte b2 = (byte) nDailyIndex;
    byte b3 = (byte) (nDailyIndex >>> 8);

    byte b4 = (byte) nYear;
    byte b5 = (byte) nMonth;
    byte b6 = (byte) nDay;
    return buildFrame((byte) 0x01, b0, b1, b2, b3, b4, b5, b6);
  }

  /*
   * 查询每日打鼾记录信息
   */
  public static byte[] buildDailySnoreRecordCommand(Date searchDate, int nPageIndex,
      int nPageSize) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(searchDate);
    int nYear = calendar.get(Calendar.YEAR) % 100;
    int nMonth = calendar.get(Calendar.MONTH) + 1;
    int nDay = calendar.get(Calendar.DAY_OF_MONTH);

    // Page index, then page size, each two bytes little-endian with any higher bits dropped. Page
    // 2 with size 20 gives 02 00 14 00, followed by the date.
    byte b0 = (byte) nPageIndex;
    byte b1 = (byte) (nPageIndex >>> 8);

    byte b2 = (byte) nPageSize;
    byte b3 = (byte) (nPageSize >>> 8);

    byte b4 = (byte) nYear;
    byte b5 = (byte) nMonth;
    byte b6 = (byte) nDay;
    return buildFrame((byte) 0x01, b0, b1, b2, b3, b4, b5, b6);
  }

  /**
   * 查询介入时间信息
   */
  public static byte[] buildInterposeTimeRecordCommand(Date searchDate) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(searchDate);
    int nYear = calendar.get(Calendar.YEAR) % 100;
    int nMonth = calendar.get(Calendar.MONTH) + 1;
    int nDay = calendar.get(Calendar.DAY_OF_MONTH);

    // Function 0x05 with the same five-byte shape as the daily summary query.
    byte b0 = (byte) 0x00;
    byte b1 = (byte) 0x00;
    byte b2 = (byte) nYear;
    byte b3 = (byte) nMonth;
    byte b4 = (byte) nDay;
    return buildFrame((byte) 0x05, b0, b1, b2, b3, b4);
  }

  /*
   * 查询介入记录
   */
  public static byte[] buildInterposeSnoreRecordCommand(Date searchDate, int nPageIndex,
      int nPageSize) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(searchDate);
    int nYear = calendar.get(Calendar.YEAR) % 100;
    int nMonth = calendar.get(Calendar.MONTH) + 1;
    int nDay = calendar.get(Calendar.DAY_OF_MONTH);

    // Uses the same 0x05 function as the interpose time query, but with a seven-byte payload laid
    // out like the daily record query.
    byte b0 = (byte) nPageIndex;
    byte b1 = (byte) (nPageIndex >>> 8);

    byte b2 = (byte) nPageSize;
    byte b3 = (byte) (nPageSize >>> 8);

    byte b4 = (byte) nYear;
    byte b5 = (byte) nMonth;
    byte b6 = (byte) nDay;
    return buildFrame((byte) 0x05, b0, b1, b2, b3, b4, b5, b6);
  }
}
