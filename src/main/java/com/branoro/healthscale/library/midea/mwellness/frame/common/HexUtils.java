/*
 * Hex and byte conversion helpers built on ByteUtils, plus a shared date format. The string
 * routines map hex digits to values and back, and IsHex guards HexToInt. The two hexToInt
 * overloads turn signed Java bytes into unsigned values, either one byte alone or a big-endian
 * pair.
 */
package com.branoro.healthscale.library.midea.mwellness.frame.common;

import com.branoro.healthscale.library.inuker.utils.ByteUtils;

import java.text.SimpleDateFormat;

public class HexUtils extends ByteUtils {

  @Deprecated public final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  public static final SimpleDateFormat DEFAULT_DATE_FORMAT =
      new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  /**
   * Maps one hex digit in either case to 0–15 and throws for any other character; for example, 'c'
   * gives 12.
   */
  @Deprecated
  public static int GetHex(char c) throws Exception {
    if (c >= '0' && c <= '9') return (c - '0');

    if (c >= 'a' && c <= 'f') return (c - 'a' + 10);

    if (c >= 'A' && c <= 'F') return (c - 'A' + 10);

    throw new Exception("error param");
  }

  /**
   * Integer power by repeated multiplication. A zero exponent gives 1 and a negative one throws;
   * GetPower(16, 2) is 256.
   */
  @Deprecated
  public static int GetPower(int nValue, int nCount) throws Exception {
    if (nCount < 0) throw new Exception("nCount can't small than 1!");
    if (nCount == 0) return 1;

    int nSum = 1;
    for (int i = 0; i < nCount; i++) {
      nSum = nSum * nValue;
    }

    return nSum;
  }

  @Deprecated
  public static int HexToInt(String strHex) {
    // Any string that IsHex rejects yields 0, so an invalid string and "0" give the same result.
    if (!IsHex(strHex)) return 0;

    // Uppercasing lets the prefix test below check only for 'X' while still accepting "0x".
    strHex = strHex.toUpperCase();
    if (strHex.length() > 2) {
      if (strHex.charAt(0) == '0' && strHex.charAt(1) == 'X') {
        strHex = strHex.substring(2);
      }
    }
    int nSum = 0;
    int nLen = strHex.length();

    // Digits are summed from the rightmost one with weight 16^i: "0x1F" becomes "1F", then F*1 +
    // 1*16 = 31.
    for (int i = 0; i < nLen; i++) {
      char tmp = strHex.charAt(nLen - i - 1);
      try {
        nSum += (GetHex(tmp) * GetPower(16, i));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return nSum;
  }

  /**
   * A leading 0x or 0X is skipped only when more characters follow it, and every remaining
   * character must be 0-9, A-F or a-f. An empty string passes because the loop never runs.
   */
  @Deprecated
  public static boolean IsHex(String strHex) {
    char tmp;
    int nPos = 0;
    if (strHex.length() > 2) {
      if (strHex.charAt(0) == '0' && (strHex.charAt(1) == 'X' || strHex.charAt(1) == 'x')) {
        nPos = 2;
      }
    }

    for (int i = nPos; i < strHex.length(); i++) {
      tmp = strHex.charAt(i);

      if ((tmp < '0') || (tmp > '9')) {
        if ((tmp < 'A') || (tmp > 'F')) {
          if ((tmp < 'a') || (tmp > 'f')) {
            return false;
          }
        }
      }
    }

    return true;
  }

  /**
   * Each byte becomes two uppercase digits, high nibble first. Masking with 0xFF stops negative
   * bytes from sign-extending, so (byte) -1 gives "FF".
   */
  @Deprecated
  public static String bytesToHex(byte[] bytes) {
    char[] hexChars = new char[bytes.length * 2];
    for (int j = 0; j < bytes.length; j++) {
      int v = bytes[j] & 0xFF;
      hexChars[j * 2] = HEX_DIGITS[v >>> 4];
      hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
    }
    return new String(hexChars);
  }

  /**
   * Odd lengths throw. Each pair of digits packs into one byte with the first digit in the high
   * nibble, so "1A2B" gives 0x1A, 0x2B.
   */
  @Deprecated
  public static byte[] hexToBytes(String hex) {
    if (hex.length() % 2 == 1) {
      throw new IllegalArgumentException("hexToBytes requires an even-length String parameter");
    }
    int len = hex.length();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i += 2) {
      data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
          + Character.digit(hex.charAt(i + 1), 16));
    }
    return data;
  }
  /**
   * Unsigned value of a single byte: (byte) 0xFF, which Java holds as -1, returns 255.
   */
  public static int hexToInt(byte b) {
    return (0x000000ff & (int) b);
  }

  /**
   * Big-endian unsigned pair with b1 as the high byte, so 0x01 and 0x2C give 300.
   */
  public static int hexToInt(byte b1, byte b2) {
    return (0x000000ff & (int) b1) << 8 | (0x000000ff & (int) b2);
  }

}
