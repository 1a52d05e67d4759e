/*
 * Static helpers that convert between byte arrays, hex or decimal strings and numbers, and parse
 * device-setup QR codes and Wi-Fi SSIDs into a device type, serial, SSID or 12-character device
 * ID. Most multi-byte conversions are little-endian: byte 0 is the lowest byte, so the
 * intToBytes/bytesToInt and longToBytes/bytesToLong pairs invert each other. The build flag
 * IS_USE_CUSTOM_SSID picks between two SSID layouts. One has a fixed 13-character form with the
 * type at characters 6–7; the other has an "_XX_YYYY" tail after a variable prefix. The only
 * mutable shared state is KNOWN_SSID_PREFIXES, which setFormatSsidArr grows and which the
 * suffix-layout SSID check and isQRCodeValid read, so extra prefixes must be registered before
 * those checks run.
 */
package com.branoro.msmartsdk.common.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.text.TextUtils;

import com.branoro.msmartsdk.BuildConfig;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every member is static and the class holds no instance state, so its methods depend only on
 * their arguments, the build flag and the shared prefix array.
 */
@SuppressWarnings("WeakerAccess")
public class Util {

    /**
     * Lookup tables indexed by a nibble value 0–15; byteToLcHexString and byteToUcHexString read
     * them, so their order must stay 0–9 then a–f.
     */
    public static final String LC_HEX_CHARS = "0123456789abcdef";
    public static final String UC_HEX_CHARS = "0123456789ABCDEF";
    public static final String TAG = "Util";
    /**
     * Trailing marker of an MSC-mode QR code; isQRCodeMSC matches it after lowercasing, and
     * getQRCodeWithoutMode strips exactly its length.
     */
    public static final String MSC_MODE_SUFFIX = "&mode=1";

    /**
     * StringToByte.
     *
     * @param input String.
     * @return value.
     */
    public static byte StringToByte(String input) {
        // Reads characters 2–3 as one hex byte whatever the first two are, so "0x65" gives 0x65
        // (101); non-hex characters there throw NumberFormatException.
        if (input == null || input.length() < 4) {
            return 0;
        }
        return (byte) Integer.parseInt(input.substring(2, 4), 16);
    }

    /**
     * "0xac" has length 4, so the length check passes; it becomes "ac", then {0xAC}, then 172.
     * Shorter or null input yields 0.
     */
    public static int appTypeToInt(String appType_16) {
        if (appType_16 == null || appType_16.length() < 4) {
            return 0;
        }
        // String appType_16 format is 0x0000 hex string
        if (appType_16.indexOf("0x") == 0 || appType_16.indexOf("0X") == 0) {
            // Only a leading prefix is stripped; the remaining text goes to the hex parser as is.
            appType_16 = appType_16.substring(2);
        }
        // 1 byte <-> 2 hex str
        return bytesToInt(hexStringToBytes(appType_16));
    }

    /**
     * Append string to JsonObject.
     *
     * @param input String.
     * @return jsonObject.
     */
    public static JSONObject appendStringToJsonObject(String input) {
        // Empty or null input returns null, not an empty object.
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        // Splits "a=1&b=2" into pairs; a repeated key keeps its last value because HashMap.put
        // overwrites.
        String[] array = input.split("&");
        Map<String, String> keyValue = new HashMap<>();
        for (String value : array) {
            String[] pair = value.split("=");
            // Each segment needs an "=", and only the text between the first and second "=" is
            // kept as the value.
            keyValue.put(pair[0], pair[1]);
        }
        // Every value is stored as a String, so a number like "1" reads back as a string from the
        // JSON object.
        return new JSONObject(keyValue);
    }

    /**
     * bcd2Str.
     *
     * @param bcd bcd bytes.
     * @return hex string
     */
    public static String bcd2Str(byte[] bcd) {
        // Emits two characters per byte, high nibble first, in uppercase, so {0x12, 0xAB} becomes
        // "12AB"; a null array throws.
        char[] char_table = new char[bcd.length * 2];
        char val;
        int i;
        for (i = 0; i < bcd.length; i++) {
            // The mask and shift isolate the high nibble as 0–15; 10–15 map to 'A'–'F' and 0–9 to
            // '0'–'9'.
            val = (char) ((bcd[i] & 0xF0) >> 4 & 0xF);
            if (val > 9) {
                val -= 10;
                val += 'A';
            } else {
                val += '0';
            }
            char_table[i * 2] = val;
            val = (char) (bcd[i] & 0xF);
            if (val > 9) {
                val -= 10;
                val += 'A';
            } else {
                val += '0';
            }
            char_table[i * 2 + 1] = val;
        }
        return new String(char_table);
    }

    /**
     * byteToHexString.
     *
     * @param b byte b
     * @return hex format string
     */
    public static String byteToHexString(byte b) {
        // Masks with 0xFF so negative bytes print unsigned: (byte) -1 gives "ff", and 5 is padded
        // to "05".
        StringBuilder hexString = new StringBuilder("");
        String hex = Integer.toHexString(b & 0xFF);
        if (hex.length() < 2) {
            hexString.append(0);
        }
        hexString.append(hex);
        return hexString.toString();
    }

    /**
     * Masks the shifted value with 0x0F so that sign extension from >> cannot give an index above
     * 15; (byte) 0xAB gives "ab".
     */
    public static String byteToLcHexString(byte b) {
        StringBuffer s = new StringBuffer();
        char ob;
        ob = LC_HEX_CHARS.charAt((b >> 4) & 0x0F);
        s.append(ob);
        ob = LC_HEX_CHARS.charAt(b & 0x0F);
        s.append(ob);
        return s.toString();
    }

    /**
     * byteToShort.
     *
     * @param b byte b
     * @return short
     */
    public static short byteToShort(byte[] b) {
        // Little-endian: b[0] is the low byte, so {0x34, 0x12} gives 0x1234; the array needs at
        // least two elements.
        short s0 = (short) (b[0] & 0xff);
        short s1 = (short) (b[1] & 0xff);
        s1 <<= 8;
        return (short) (s0 | s1);
    }

    /**
     * Same nibble lookup as byteToLcHexString but uppercase, so (byte) 0xAB gives "AB".
     */
    public static String byteToUcHexString(byte ib) {
        StringBuffer s = new StringBuffer();
        char ob;
        ob = UC_HEX_CHARS.charAt((ib >> 4) & 0x0F);
        s.append(ob);
        ob = UC_HEX_CHARS.charAt(ib & 0x0F);
        s.append(ob);
        return s.toString();
    }

    /**
     * Joins signed values with commas and no trailing comma, so {1, -1} gives "1,-1";
     * decStringToBytes parses this form back.
     */
    public static String bytesToDecString(byte[] b) {
        String res = "";
        for (int i = 0; i < b.length; i++) {
            res += b[i];
            if (i != b.length - 1) {
                res += ",";
            }
        }
        return res;
    }

    /**
     * bytesToHexString.
     *
     * @param src byte[] data
     * @return hex string
     */
    public static String bytesToHexString(byte[] src) {
        // A null or empty array returns null rather than "", and callers such as decToHexString
        // pass that null through.
        StringBuilder s = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                s.append(0);
            }
            s.append(hv);
        }
        return s.toString();
    }

    /**
     * bytesToHexString.
     *
     * @param src byte[] data
     * @return hex string
     */
    public static String bytesToHexString2(byte[] src) {
        // Each byte becomes "0x" plus two lowercase digits and a comma, trailing comma included:
        // {1, 0xAB} gives "0x01,0xab,".
        StringBuilder s = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            s.append("0x");
            if (hv.length() < 2) {
                s.append(0);
            }
            s.append(hv);
            s.append(",");
        }
        return s.toString();
    }

    /**
     * byte arr to int
     */
    public static int bytesToInt(byte[] b) {
        // Copies at most the first four bytes, unsigned, into a zero-filled buffer, so short
        // arrays act as if padded with high zero bytes and extra bytes are ignored.
        if (b == null) {
            return 0;
        }
        int fillLen = 4;
        int[] d = new int[fillLen];
        for (int j = 0; j < b.length && j < fillLen; j++) {
            d[j] = b[j] & 0xFF;
        }
        int iOutcome = 0;
        // unsigned
        for (int i = 0; i < fillLen; i++) {
            // Byte i lands at bit 8*i (little-endian): {0x01, 0x02} gives 0x0201 = 513, and {0xFF,
            // 0xFF, 0xFF, 0xFF} gives -1.
            iOutcome |= d[i] << (i * 8);
        }
        return iOutcome;
    }

    /**
     * Unlike bytesToHexString, an empty array gives "" here, and only null gives null.
     */
    public static String bytesToLcHexString(byte[] b) {
        if (b == null) {
            return null;
        }
        StringBuffer s = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            s.append(byteToLcHexString(b[i]));
        }
        return s.toString();
    }

    /**
     * byte arr to long
     */
    public static long bytesToLong(byte[] b) {
        // Same little-endian assembly as bytesToInt over up to eight bytes; the values sit in a
        // long array so shifts up to 56 bits do not wrap.
        if (b == null) {
            return 0;
        }
        int fillLen = 8;
        long[] d = new long[fillLen];
        for (int j = 0; j < b.length && j < fillLen; j++) {
            d[j] = b[j] & 0xFF;
        }
        long lOutcome  = 0L;
        // unsigned
        for (int i = 0; i < fillLen; i++) {
            lOutcome |= d[i] << (i * 8);
        }
        return lOutcome;
    }

    /**
     * Produces a labelled dump such as "[0]=0a  [1]=ff  " with two trailing spaces; null or empty
     * input gives null.
     */
    public static String bytesToSpaceHexString(byte[] b) {
        StringBuilder s = new StringBuilder("");
        if (b == null || b.length <= 0) {
            return null;
        }
        for (int i = 0; i < b.length; i++) {
            String hv = byteToHexString(b[i]);
            if (hv.length() < 2) {
                s.append(0);
            }
            s.append("[");
            s.append(String.valueOf(i));
            s.append("]=");
            s.append(hv);
            s.append("  ");
        }
        return s.toString();
    }

    public static String bytesToUcHexString(byte[] b) {
        if (b == null) {
            return null;
        }
        StringBuffer s = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            s.append(byteToUcHexString(b[i]));
        }
        return s.toString();
    }

    /**
     * Char to byte.
     */
    public static byte charToByte(char c) {
        // Accepts only '0'–'9' and uppercase 'A'–'F'; any other character, lowercase hex included,
        // gives indexOf -1 and so byte -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * check the language system.
     *
     * @return false if the system language is English
     */
    public static Boolean checkChineseLanguage(Context context) {
        // 获取当前系统语言
        String language = context.getResources().getConfiguration().locale.getLanguage();
        // Returns true for every language that is not English, not only Chinese.
        if (language.startsWith("en")) {
            return false;
        }
        return true;
    }

    /**
     * When either array is null the other is returned as the same reference, not copied; when both
     * are null the result is null.
     */
    public static byte[] combine(byte[] head, byte[] tail) {
        if (head == null || tail == null) {
            return head == null ? tail : head;
        }
        byte[] combined = new byte[head.length + tail.length];
        System.arraycopy(head, 0, combined, 0, head.length);
        System.arraycopy(tail, 0, combined, head.length, tail.length);
        return combined;
    }

    /**
     * Concatenates signed values with no separator, so {1, -2} gives "1-2", and the result cannot
     * be split back.
     */
    public static String convertBytesToDecString(byte[] b) {
        String res = "";
        for (int i = 0; i < b.length; i++) {
            res += b[i];
        }
        return res;
    }

    /**
     * convert DeviceType to String.
     *
     * @param deviceType
     * @return like string 0x65
     */
    public static String convertDeviceTypeToString(byte deviceType) {
        // Gives "0x" plus two uppercase digits: (byte) 0xac gives "0xAC".
        String strDeviceType = byteToHexString(deviceType);
        return "0x" + strDeviceType.toUpperCase();
    }

    /**
     * convert DeviceType to String.
     *
     * @param src
     * @return like string 0x65
     */
    public static String convertStringToHexString(String src) {
        // Only prefixes and uppercases the input; it does no hex conversion or check.
        return "0x" + src.toUpperCase();
    }

    /**
     * covertScanResultToString.
     *
     * @param result
     * @return string
     */
    public static String covertScanResultToString(ScanResult result) {
        // Null input gives "null\n", so every result ends with a newline and log lines can be
        // concatenated.
        if (result == null) {
            return "null\n";
        } else {
            return "SSID = " + result.SSID
                    + " | BSSID = " + result.BSSID
                    + " | capabilities = " + result.capabilities
                    + " | level = " + result.level + "\n";
        }
    }

    /**
     * DecStringToBytes.
     *
     * @param src String.
     * @return bytes[].
     */
    public static byte[] decStringToBytes(String src) {
        // Each comma-separated entry that fails to parse is logged and left as 0; values beyond
        // byte range wrap through the cast, so "200" becomes -56.
        if (src == null) {
            return null;
        }
        byte[] bytes = null;
        String[] temp = src.split(",");
        bytes = new byte[temp.length];
        for (int i = 0; i < temp.length; i++) {
            try {
                // An empty source splits to one empty token, which fails to parse, so "" gives a
                // single 0 byte.
                bytes[i] = (byte) Integer.parseInt(temp[i]);
            } catch (Exception e) {
                LogUtils.i(TAG, "decStringToBytes()," + e.getMessage());
            }
        }
        return bytes;
    }

    /**
     * decToHexString.
     * <p>
     * dec 10
     * hex A
     * @param deviceId String deviceId
     * @return hex string
     */
    public static String decToHexString(String deviceId) {
        // "256" parses to 256; longToBytes trims it to {0x00, 0x01}, and the result is "0001",
        // little-endian hex that hexToDecString turns back into "256".
        long deviceLongId = Long.parseLong(deviceId);
        // For 0, longToBytes returns an empty array, so bytesToHexString yields null; a negative
        // id fills all eight bytes because >> keeps the sign.
        byte[] bytesDeviceId = longToBytes(deviceLongId);
        return bytesToHexString(bytesDeviceId);
    }

    /**
     * SHA256加密
     *
     * @param content
     * @return
     */
    public static String encodeSHA256(String content) {
        // Lowercases the digest with the default locale, which does not change hex digits.
        String value = EncodeAndDecodeUtils.getInstance().encodeSHA(content);
        return value.toLowerCase(Locale.getDefault());
    }

    /**
     * Builds a 12-character id: 8 hex characters from the little-endian bytes of sn.hashCode(),
     * then the two type characters of the SSID, then "ff".
     */
    public static String getDeviceId(String ssid, String sn) {
        if (!BuildConfig.IS_USE_CUSTOM_SSID) {
            StringBuilder deviceId = new StringBuilder("");
            // With a null serial or an SSID not exactly 13 characters long, the id falls back to
            // twelve zeros, which keeps the result the same length.
            if (ssid == null || ssid.length() != 13 || sn == null) {
                deviceId.append("000000000000");
            } else {
                String sn_8_hexString = bytesToHexString(intToBytes(sn.hashCode()));
                deviceId.append(sn_8_hexString);
                // In the 13-character layout checked by isMideaDevice, characters 6–7 hold the
                // device type in hex.
                String deviceType_2_hexString = ssid.substring(6, 8);
                deviceId.append(deviceType_2_hexString);
                deviceId.append("ff");
            }
            return deviceId.toString();
        } else {
            return getDeviceIdForOverSea(ssid, sn);
        }
    }

    /**
     * get deviceId for oversea
     *
     * @param ssid
     * @param sn
     * @return
     */
    public static String getDeviceIdForOverSea(String ssid, String sn) {
        // Same 8+2+2 composition as getDeviceId, but the type comes from the "_XX_YYYY" tail of an
        // SSID with any prefix.
        StringBuilder deviceId = new StringBuilder("");
        // Underscores must sit 8 and 5 characters from the end; "net_ac_1234" (length 11) has them
        // at indices 3 and 6, so its type is "ac".
        if (ssid == null || ssid.length() <= 7
                || !"_".equals("" + ssid.charAt(ssid.length() - 8))
                || !"_".equals("" + ssid.charAt(ssid.length() - 5))
                || sn == null) {
            deviceId.append("000000000000");
        } else {
            String sn_8_hexString = bytesToHexString(intToBytes(sn.hashCode()));
            deviceId.append(sn_8_hexString);
            String deviceType_2_hexString = ssid.substring(ssid.length() - 7, ssid.length() - 5);
            deviceId.append(deviceType_2_hexString);
            deviceId.append("ff");
        }
        return deviceId.toString();
    }


    /**
     * get DeviceType From SSID.
     *
     * @param ssid String
     * @return deviceType
     */
    public static byte getDeviceTypeFromSSID(String ssid) {
        // Domestic layout: characters 6–7 parsed as hex; an SSID of 7 characters or fewer gives
        // -1.
        if (!BuildConfig.IS_USE_CUSTOM_SSID) {
            if (ssid != null && ssid.length() > 7) {
                // Two valid hex characters always give a one-element array; invalid characters
                // leave that element 0.
                return hexStringToBytes(ssid.substring(6, 8))[0];
            }
            return (byte) -1;
        } else {
            return getDeviceTypeFromSsidForOverSea(ssid);
        }
    }

    /**
     * get getDeviceTypeFromSsidForOverSea
     *
     * @param ssid
     * @return
     */
    public static byte getDeviceTypeFromSsidForOverSea(String ssid) {
        // Returns -1 unless the SSID has the "_XX_YYYY" tail; for "net_ac_1234" it returns (byte)
        // 0xAC.
        if (ssid != null && ssid.length() > 7
                && "_".equals("" + ssid.charAt(ssid.length() - 8))
                && "_".equals("" + ssid.charAt(ssid.length() - 5))) {
            return hexStringToBytes(ssid.substring(ssid.length() - 7, ssid.length() - 5))[0];
        }
        return (byte) -1;
    }


    /**
     * mac string to mac bytes.
     *
     * @param macStr
     * @return
     */
    public static byte[] getMacBytes(String macStr) {
        // Fields are parsed as hex, so "AA:BB:CC:DD:EE:FF" gives six bytes; fewer fields leave the
        // trailing bytes 0.
        byte[] macByte = new byte[6];
        String[] s = macStr.split(":");
        for (int i = 0; i < s.length; i++) {
            // need to change to HexString, and then return byte. so you can't
            // cast it directly
            int tempvalue = Integer.parseInt(s[i], 16);
            macByte[i] = (byte) tempvalue;
        }
        return macByte;
    }

    /*
     * Get the scan result with strongest signal
     */
    public static ScanResult getMaxLevel(List<ScanResult> scanList) {
        // Uses a strict greater-than, so on equal signal levels the earliest entry in the list
        // wins.
        if (scanList == null || scanList.size() == 0) {
            return null;
        }
        ScanResult result = scanList.get(0);
        for (ScanResult item : scanList) {
            if (item.level > result.level) {
                result = item;
            }
        }
        return result;
    }



    /**
     * get qrcode without mode.
     *
     * @param qrcode like cd=0000000000/b7/0000?mode=1
     * @return qrcode
     */
    public static String getQRCodeWithoutMode(String qrcode) {
        // The qrcode must be non-null because isQRCodeMSC lowercases it; only a trailing "&mode=1"
        // in any case is removed, and "?mode=1" as in the doc example is left in place.
        boolean isMSCMode = isQRCodeMSC(qrcode);
        return isMSCMode ? qrcode.substring(0, qrcode.length() - MSC_MODE_SUFFIX.length()) : qrcode;
    }

    /**
     * Draws 0–65535 and formats it as lowercase hex without padding, so the result is 1 to 4
     * characters long.
     */
    public static String getRandomNumber() {
        Random radom = new Random();
        int randomNumber = radom.nextInt(65536);
        return Integer.toHexString(randomNumber);
    }

    /**
     * get SN from qrcode.
     *
     * @param qrcodeTmp String like:cd=00000000B75FACBA7230E6793F4008EB&sn=78080
     *                  09926e8704207000001
     *                  ?type=6F&sn=7808009926e8704207000001
     * @return String S/N
     */
    public static String getSNFromQRCode(String qrcodeTmp) {
        // Removes the MSC suffix first so that it cannot end up in the extracted serial or skew
        // the last-22-characters cut below.
        qrcodeTmp = getQRCodeWithoutMode(qrcodeTmp);
        String sn = qrcodeTmp;
        try {
            String snTmp = null;
            // Only codes containing "http:" in any case are parsed; any other input is returned
            // unchanged after the suffix strip.
            if (sn.toLowerCase().contains("http:")) {
                if (sn.contains("cd=")) {
                    String[] temp = sn.split("cd=");
                    if (temp.length > 1) {
                        snTmp = temp[1];
                        temp = snTmp.split("&");
                        if (temp.length > 1) {
                            snTmp = temp[0];
                        }
                    }
                } else if (sn.contains("id=info")) {
                    // For "id=info" codes the serial is taken as the last 22 characters; a shorter
                    // code throws, which the catch logs, and the full code is returned.
                    snTmp = sn.substring(sn.length() - 22, sn.length());
                }
            }
            if (snTmp != null) {
                sn = snTmp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sn;
    }

    /**
     * get SSID from qrcode.
     *
     * @param qrcodeTmp like SSID=0000000000/b7/0000?mode=1
     * @return SSID
     */
    public static String getSSIDFromQRCode(String qrcodeTmp) {
        // The SSID is chosen purely by the length of the code after the MSC suffix is removed.
        qrcodeTmp = getQRCodeWithoutMode(qrcodeTmp);
        String sn = qrcodeTmp;
        // For these legacy lengths the last four characters become the SSID suffix after a fixed
        // "_ac_" style prefix.
        if (sn.length() == 22 || sn.length() == 64 || sn.length() == 65
                || sn.length() == 70 || sn.length() == 69) {
            String ssid = sn.substring(sn.length() - 4, sn.length());
            return "midea_ac_" + ssid;
        } else if (sn.length() == 106 || sn.length() == 109) { // 5.0 qrcode
            // Codes of 106 or 109 characters end with the 13-character SSID itself, the length
            // isMideaDevice requires.
            String ssid = sn.substring(sn.length() - 13, sn.length());
            return ssid;

        }
        // Unrecognised lengths give an empty string, not null.
        return "";
    }



    /**
     * getSSIDFromSN
     *
     * @param sn
     * @param deviceType like 0xac
     * @return
     */
    public static String getSSIDFromSN(String sn, byte deviceType) {
        // The serial must be at least 8 characters: the SSID suffix is serial characters [len-8,
        // len-4), so for "...12345678" and type 0xAC the result ends in "_ac_1234".
        if (TextUtils.isEmpty(sn)) {
            return null;
        }
        int snSize = sn.length();
        String typeStr = byteToHexString(deviceType);
        String ssid = "midea_" + typeStr + "_" + sn.substring(snSize - 8, snSize - 4);
        return ssid;
    }

    /*
     * Get SSID string from WifiInfo.
     */
    public static String getSSIDFromWifiInfo(WifiInfo wifiInfo) {
        if (wifiInfo == null) {
            return "";
        }
        String origSSID = wifiInfo.getSSID();
        // Below API 17 the SSID is returned as reported.
        if (Build.VERSION.SDK_INT < 17) {
            return origSSID;
        }
        // From API 17 the platform may wrap the SSID in double quotes; they are removed only when
        // present at both ends, so a bare SSID or a hex SSID passes through.
        if (!origSSID.startsWith("\"") || !origSSID.endsWith("\"")) {
            return origSSID;
        }

        return origSSID.substring(1, origSSID.length() - 1);
    }

    /**
     * hex String to dec byte.
     *
     * @param src
     * @return
     */
    public static byte[] hexPushStringToBytes(String src) {
        // Parses decimal, comma-separated values exactly as decStringToBytes does; an entry that
        // fails to parse stays 0.
        if (src == null) {
            return null;
        }
        byte[] bytes = null;
        String[] temp = src.split(",");
        bytes = new byte[temp.length];
        for (int i = 0; i < temp.length; i++) {
            try {
                bytes[i] = (byte) Integer.parseInt(temp[i]);
            } catch (Exception e) {
                LogUtils.i("decStringToBytes", e.getMessage());
            }
        }
        return bytes;

    }

    /**
     * hexStringToByte.
     *
     * @param appType_16 String like 0xac
     * @return appType byte
     */
    public static byte hexStringToByte(String appType_16) {
        // Null input throws; input must be exactly 4 characters, and the first two are dropped
        // without checking that they are "0x", so "0xac" gives (byte) 0xAC = -84.
        if (appType_16.length() != 4) {
            return 0;
        }
        // String appType_16 format is 0x0000 hex string
        appType_16 = appType_16.substring(2);
        // 1 byte <-> 2 hex str
        byte[] appType = hexStringToBytes(appType_16);
        // A non-hex pair leaves element 0 at 0, so malformed input also gives 0.
        return appType[0];
    }

    /**
     * HexStringToBytes.
     *
     * @param src String.
     * @return bytes[].
     */
    public static byte[] hexStringToBytes(String src) {
        // Empty or null input gives a zero-length array, never null, so callers can index [0] only
        // after a length check.
        if (TextUtils.isEmpty(src)) {
            return new byte[0];
        }
        byte[] bytes = null;
        // An odd trailing character is ignored: "abc" gives one byte, 0xAB.
        int size = src.length() / 2;
        bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            try {
                // A pair that fails to parse is printed and left as 0, and conversion carries on
                // with the next pair.
                bytes[i] = Integer.valueOf((src.substring(i * 2, (i * 2) + 2)), 16).byteValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * hex String to Long.
     * <p>
     * it contains 8 byte big, so use long is the best way
     *
     * @param hexStr String like: 0xAc
     * @return long
     */
    public static Long hexStringToLong(String hexStr) {
        // Inputs shorter than 4 characters give 0L; the value is read little-endian, so "0x0001"
        // gives 256.
        if (hexStr == null || hexStr.length() < 4) {
            return 0L;
        }
        // String hexStr format is 0x0000 hex string
        if (hexStr.indexOf("0x") == 0 || hexStr.indexOf("0X") == 0) {
            hexStr = hexStr.substring(2);
        }
        // 8 byte <-> 2*8 hex str
        return bytesToLong(hexStringToBytes(hexStr));
    }

    /**
     * Inverse of decToHexString: "0001" becomes {0x00, 0x01}, then 256 little-endian, then "256";
     * more than 16 hex digits are ignored past byte 8.
     */
    public static String hexToDecString(String deviceId) {
        byte[] bytesDeviceId = hexStringToBytes(deviceId);
        long deviceLongId = bytesToLong(bytesDeviceId);
        return String.valueOf(deviceLongId);
    }

    /**
     * Pads values below 16 to two digits, so {10, 255} gives "0aff"; values of 256 or more give
     * three or more digits.
     */
    public static String intArrayToHexString(int[] ii) {
        String back = "";
        for (int i : ii) {
            if (i < 16) {
                back += "0";
                back += Integer.toHexString(i);
            } else {
                back += Integer.toHexString(i);
            }
        }
        return back;
    }

    /**
     * int to String.
     *
     * @param iAppType int
     * @return like String 0x65
     */
    public static String intToAppType(int iAppType) {
        // convert iDeviceType to HexString
        byte[] byAppType = intToBytes(iAppType);
        // Only the lowest byte of the int is kept, so 300 (0x12C) gives "0x2C".
        String appType_16 = byteToUcHexString(byAppType[0]);
        return "0x" + appType_16;
    }

    /**
     * int to byte arr.
     *
     * @param iSource int iSource
     * @return byte[]
     */
    public static byte[] intToBytes(int iSource) {
        // Writes the four bytes low first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}; the
        // arithmetic shift does no harm because exactly four bytes are taken.
        byte[] bLocalArr = null;
        try {
            bLocalArr = new byte[4];
            for (int i = 0; i < 4; i++) {
                bLocalArr[i] = Integer.valueOf(iSource & 0xFF).byteValue();
                // no unsigned shift (>>>=) in Java
                iSource >>= 8;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return bLocalArr;
    }

    /**
     * return true if the qrcode is 2G device
     *
     * @param qr
     * @return
     */
    public static boolean is2GDeviceQRCodeValid(String qr) {
        // Only the length is checked, so any 106-character string counts as valid.
        if (TextUtils.isEmpty(qr)) {
            return false;
        }
        if (qr.length() != 106) {
            return false;
        }
        return true;
    }

    public static boolean isContainChinese(String str) {
        // Matches any character in the basic CJK Unified Ideographs range U+4E00–U+9FA5; find()
        // needs just one such character, and a null string throws.
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }



    /**
     * Verify if the WEP key in Hex is valid.
     *
     * @param password
     * @return
     */
    public static boolean isHexWepKey(String password) {
        // Only the length is tested, not whether the characters are hex; 10, 26 and 58 digits are
        // the 40-, 104- and 232-bit WEP key sizes, and a null password throws.
        final int length = password.length();
        return length == 10 || length == 26 || length == 58;
    }

    /**
     * Check is Midea Device.
     *
     * @param ssid
     * @return if is mine ssid, return true, else return false
     */
    public static boolean isMideaDevice(String ssid) {
        // The domestic form is exactly 13 characters: a fixed 6-character prefix ending in "_",
        // two hex type characters, "_", then four characters.
        if (!BuildConfig.IS_USE_CUSTOM_SSID) {// 判断国内版本
            if (ssid == null) {
                return false;
            }
            if (ssid.length() != 13) {
                return false;
            }
            // Checks the underscores at indices 5 and 8 before the prefix; both must pass, and the
            // order only decides which check rejects first.
            if (ssid.charAt(5) != '_' || ssid.charAt(8) != '_') {
                return false;
            }
            if (!ssid.startsWith("midea_")) {
                return false;
            }
            // Each type character may be a hex digit in either case, matching what
            // hexStringToBytes accepts.
            char type1 = ssid.charAt(6);
            if ((type1 < '0' || type1 > '9') && (type1 < 'A' || type1 > 'F')
                    && (type1 < 'a' || type1 > 'f')) {
                return false;
            }
            char type2 = ssid.charAt(7);
            if ((type2 < '0' || type2 > '9') && (type2 < 'A' || type2 > 'F')
                    && (type2 < 'a' || type2 > 'f')) {
                return false;
            }
            return true;
        } else {
            return isMideaDeviceForOverSea(ssid);
        }
    }

    /**
     * Prefixes for the suffix-layout SSID check and for isQRCodeValid; setFormatSsidArr replaces
     * this array, so read it at each use rather than keeping a copy.
     */
    public static String[] KNOWN_SSID_PREFIXES = new String[]{
        "midea", "net", "B+D", "md0001"
    };

    /**
     * Check is Midea OverSea Device.
     *
     * @param ssid
     * @return if is mine ssid, return true, else return false
     */
    public static boolean isMideaDeviceForOverSea(String ssid) {
        // Accepts SSIDs ending in "_XX_YYYY", where XX is hex and everything before the tail is a
        // known prefix or a 6-character prefix starting with "ms".
        LogUtils.i(TAG, "isOverSea!");

        boolean flag = true;

        // Requiring at least 9 characters guarantees a prefix of at least one character before the
        // 8-character tail.
        if (ssid == null || ssid.length() < 9) {
            flag = false;
            LogUtils.i(TAG, "ssid length wrong");
        } else {
            // Positions 0 and 3 of the tail must be underscores, and positions 1–2 hold the type,
            // which getDeviceTypeFromSsidForOverSea decodes.
            String ssidLast8 = ssid.substring(ssid.length() - 8);
            if (ssidLast8.charAt(0) != '_' || ssidLast8.charAt(3) != '_') {
                flag = false;
                LogUtils.i(TAG, "ssid _ side is wrong");
            } else {
                char type1 = ssidLast8.charAt(1);
                if ((type1 < '0' || type1 > '9') && (type1 < 'A' || type1 > 'F')
                        && (type1 < 'a' || type1 > 'f')) {
                    return false;
                }
                char type2 = ssidLast8.charAt(2);
                if ((type2 < '0' || type2 > '9') && (type2 < 'A' || type2 > 'F')
                        && (type2 < 'a' || type2 > 'f')) {
                    return false;
                }
                // check the known ssid prefixes
                boolean startWith = false;
                // The whole prefix must equal an entry, ignoring case, not merely start with it:
                // "NET_ac_1234" passes, but "network_ac_1234" does not unless the fallback below
                // accepts it.
                for (int i = 0; i < KNOWN_SSID_PREFIXES.length; i++) {
                    String prefix = KNOWN_SSID_PREFIXES[i];
                    if (prefix != null && prefix.length() > 0 &&
                            KNOWN_SSID_PREFIXES[i].equalsIgnoreCase(ssid.substring(0, ssid.length() - 8))) {
                        startWith = true;
                        break;
                    }
                }

                //ssid前缀长度为6且以"MS"（不区分大小写）开头的，认为合法
                if (!startWith) {
                    // Fallback: a 6-character prefix beginning with "ms" in any case is accepted,
                    // so "MS1234_ac_5678" passes.
                    String preix = ssid.substring(0, ssid.length() - 8);
                    if (!TextUtils.isEmpty(preix)
                            && preix.length() == 6
                            && "ms".equalsIgnoreCase(preix.substring(0, 2))) {
                        startWith = true;
                    }
                }

                // Type and prefix failures return false at once, while the length and underscore
                // failures go through flag so that they are logged.
                if (!startWith) {
                    return false;
                }
            }
        }

        return flag;
    }

    /**
     * whether the invalid qrcode + modeOn
     *
     * @return true if yes
     */
    public static boolean isOnTypeApQRCode(String qrcode) {
        // Requires a "?" query part with v of 1 or 2, mode of 0 or 000, and a type or tsn key.
        if (qrcode == null) {
            return false;
        }

        boolean isOnType = false;
        // 先将？左右分割
        String[] qrcodeArray = qrcode.split("\\?");
        // Only the text between the first and second "?" is parsed; pairs without "=" are skipped,
        // and a repeated key keeps its last value.
        if (qrcodeArray != null && qrcodeArray.length > 1) {
            // 获取？后的内容
            qrcode = qrcodeArray[1];

            // 正常的二维码格式是 1&mode=0&tsn=7808009a3d337c610000000000000798
            qrcodeArray = qrcode.split("&");
            Map<String, String> map = new HashMap<String, String>();
            for (String paramString : qrcodeArray) {
                String[] tempArray = paramString.split("=");
                if (tempArray != null && tempArray.length > 1) {
                    map.put(tempArray[0], tempArray[1]);
                }
            }

            // 判断二维码是否含有必备的数据，并且版本号必须为1或2，通讯模式为0，才可以进行onlineType流程
            if (map.containsKey("v")
                    && (TextUtils.equals(map.get("v"), "1")
                            || TextUtils.equals(map.get("v"), "2"))
                    && map.containsKey("mode")
                    && (TextUtils.equals(map.get("mode"), "0")
                            || TextUtils.equals(map.get("mode"), "000"))
                    && (map.containsKey("type")
                            || map.containsKey("tsn"))) {
                // For example "...?v=1&mode=0&tsn=78..." qualifies, while the same code with
                // mode=1 is left to isOnTypeMSCQRCode.
                isOnType = true;
            }
        }
        return isOnType;
    }

    /**
     * whether the invalid qrcode + modeOn
     *
     * @param qrcode
     * @return true if yes
     */
    public static boolean isOnTypeMSCQRCode(String qrcode) {
        // Same parsing as isOnTypeApQRCode; only the accepted mode values differ, here 1 or 001,
        // so one code cannot satisfy both methods.
        if (qrcode == null) {
            return false;
        }
        boolean isOnType = false;
        // 先将？左右分割
        String[] qrcodeArray = qrcode.split("\\?");
        if (qrcodeArray != null && qrcodeArray.length > 1) {
            // 获取？后的内容
            qrcode = qrcodeArray[1];

            // 正常的二维码格式是 1&mode=1&tsn=7808009a3d337c610000000000000798
            qrcodeArray = qrcode.split("&");
            Map<String, String> map = new HashMap<String, String>();
            for (String paramString : qrcodeArray) {
                String[] tempArray = paramString.split("=");
                if (tempArray != null && tempArray.length > 1) {
                    map.put(tempArray[0], tempArray[1]);
                }
            }

            // 判断二维码是否含有必备的数据，并且版本号必须为1或2，通讯模式为1，才可以进行onlineType流程
            if (map.containsKey("v")
                    && (TextUtils.equals(map.get("v"), "1")
                            || TextUtils.equals(map.get("v"), "2"))
                    && map.containsKey("mode")
                    && (TextUtils.equals(map.get("mode"), "1")
                            || TextUtils.equals(map.get("mode"), "001"))
                    && (map.containsKey("type")
                            || map.containsKey("tsn"))) {
                isOnType = true;
            }
        }
        return isOnType;
    }

    /**
     * Lowercases before comparing, so "&MODE=1" also counts; a null qrcode throws.
     */
    public static boolean isQRCodeMSC(String qrcode) {
        return qrcode.toLowerCase().endsWith(MSC_MODE_SUFFIX);
    }

    /**
     * check if QR code is valid.
     *
     * @param qrcodeTmp String
     * @return boolean return true if legal QR code
     */
    public static boolean isQRCodeValid(String qrcodeTmp) {
        // Runs before any length check: a code containing any registered prefix other than the
        // default one (a case-sensitive substring test) is valid at once.
        if (TextUtils.isEmpty(qrcodeTmp)) {
            return false;
        }
        // Iterates the current prefix array, so prefixes added through setFormatSsidArr also make
        // codes valid.
        for (String ssidPrefix: KNOWN_SSID_PREFIXES) {
            // any known prefix other than midea makes the qrcode valid
            if (qrcodeTmp.contains(ssidPrefix) && !ssidPrefix.equalsIgnoreCase("midea")) {
                return true;
            }
        }
        // Length checks apply to the code without the MSC suffix, so "&mode=1" adds nothing to the
        // accepted lengths.
        qrcodeTmp = getQRCodeWithoutMode(qrcodeTmp);
        // A code must have one of ten exact lengths; anything else is rejected before its content
        // is looked at.
        if (qrcodeTmp.length() != 22 && qrcodeTmp.length() != 106
                && qrcodeTmp.length() != 61 && qrcodeTmp.length() != 64
                && qrcodeTmp.length() != 65 && qrcodeTmp.length() != 109
                && qrcodeTmp.length() != 70 && qrcodeTmp.length() != 104
                && qrcodeTmp.length() != 98 && qrcodeTmp.length() != 69) {
            return false;
        }
        // 旧表单二维码
        if (qrcodeTmp.contains("http:")) {
            // Within an allowed length, an "http:" code (case-sensitive here) is valid if it
            // carries cd=, id=info or v=1.
            if (qrcodeTmp.contains("cd=") || qrcodeTmp.contains("id=info")) {
                return true;
            }
            // 新表单二维码
            if (qrcodeTmp.contains("v=1")) {
                return true;
            }
        } else if (qrcodeTmp.length() == 22) {
            // A 22-character code without "http:" is accepted on length alone; other lengths
            // without "http:" fall through to false.
            return true;
        }
        return false;
    }

    /**
     * json object to AppendString.
     *
     * @param jsonObject
     * @return string
     * @throws JSONException
     */
    public static String jsonObjectToAppendString(JSONObject jsonObject) throws JSONException {
        // Builds "k1=v1&k2=v2" in the object's key order, the form appendStringToJsonObject parses
        // back; an empty object gives "".
        if (jsonObject == null) {
            return null;
        }
        // The ampersand is written before every key except the first, so the result never starts
        // or ends with "&".
        Iterator itr = jsonObject.keys();
        String strAppendData = new String("");
        boolean bKeyFirst = true;
        while (itr.hasNext()) {
            if (bKeyFirst == true) {
                bKeyFirst = false;
            } else {
                strAppendData += "&";
            }
            String k = String.valueOf(itr.next());
            strAppendData += k;
            strAppendData += "=";
            // Values are turned into text with their toString form, so nested objects are embedded
            // as JSON text and may themselves contain "&" or "=".
            strAppendData += jsonObject.get(k);
        }

        return strAppendData;
    }

    /**
     * Json To Map.
     *
     * @param jsonStr String
     * @return Map<String, Object>
     * @throws JSONException
     */
    public static Map<String, Object> jsonToMap(String jsonStr) throws JSONException {
        // Empty or null input gives an empty map, while malformed JSON throws JSONException to the
        // caller.
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.e(TAG, "jsonToMap failed : json is null");
            return new HashMap<String, Object>();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject jsonData = new JSONObject(jsonStr);
        Iterator<?> itr = jsonData.keys();
        while (itr.hasNext()) {
            String key = String.valueOf(itr.next());
            // Only one level is converted: nested objects and arrays stay as JSONObject and
            // JSONArray values in the map.
            Object value = jsonData.get(key);
            map.put(key, value);
        }
        return map;
    }

    /**
     * long to byte arr.
     *
     * @param lSource long
     * @return byte[]
     */
    public static byte[] longToBytes(long lSource) {
        // Little-endian like intToBytes, but the result is trimmed at the first zero remainder:
        // 256 gives {0x00, 0x01}, 0 gives an empty array, and negative values keep all eight
        // bytes.
        byte[] bLocalArr = new byte[8];// long 64b
        for (int i = 0; i < 8; i++) {// long 64b
            // Tests the remaining value, not the byte, so inner zero bytes are kept and only the
            // high all-zero part is cut.
            if (lSource == 0) {// high b are 0
                byte[] newArr = new byte[i];
                System.arraycopy(bLocalArr, 0, newArr, 0, i);
                return newArr;
            } else {
                bLocalArr[i] = Long.valueOf(lSource & 0xFF).byteValue();
                // no unsigned shift (>>>=) in Java
                lSource >>= 8;
            }
        }
        return bLocalArr;
    }

    /**
     * matches() needs the whole message to fit the regex, not just a substring; the pattern is
     * compiled again on every call.
     */
    public static boolean match(String regex, String message) {
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(message).matches();
    }

    /**
     * Returns the argument so that it can be checked and assigned in one expression; null throws
     * IllegalArgumentException with the given message.
     */
    public static <T> T notNull(T reference, String message) {
        if (reference == null) {
            throw new IllegalArgumentException(message + " should not be null!");
        }
        return reference;
    }

    /**
     * parse the json from response message
     *
     * @param postData like {"tcpPort":"0000","deviceID":"067775321888"}
     * @param key      tcpPort or deviceID
     * @return value
     */
    public static String parseJson(String postData, String key) {
        // Any failure, including invalid JSON, a top-level value that is not an object, or a
        // missing key, is logged and gives null.
        String value = null;
        try {
            JSONTokener tokener = new JSONTokener(postData);
            // nextValue reads only the first JSON value, so trailing text after the object is
            // ignored.
            JSONObject devList = (JSONObject) tokener.nextValue();
            value = devList.getString(key);
        } catch (Exception e) {
            LogUtils.e("Util", "parseJson Exception:" + e.getMessage());
        }
        return value;
    }

    /**
     * Blocks the calling thread until the ping process exits; timeOut is in seconds, as the -w
     * deadline and the ms comparison below both assume.
     */
    public static boolean ping(String url, int timeOut) {
        LogUtils.d("ping host timeout:" + url + timeOut);
        Runtime runtime = Runtime.getRuntime();
        boolean isSuccess = false;
        long startTime = System.currentTimeMillis();
        try {
            // Sends one echo request through the system ping command; only exit status 0 counts as
            // success, and any exception leaves the result false.
            Process ping = runtime.exec("ping -c 1 -w " + timeOut + " " + url);
            int status = ping.waitFor();
            isSuccess = status == 0;
            LogUtils.d("ping  host status:" + url + status);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The elapsed time and the 0/1 flag (0 when the ping finished before the timeout) go only
        // to the log and do not change the return value.
        long timTips = System.currentTimeMillis() - startTime;
        int temp = 1;
        if (timTips < timeOut * 1000) {
            temp = 0;
        }
        LogUtils.d("ping  " + temp + "  host time:" + url + timTips);

        return isSuccess;
    }

    /**
     * Null or empty input leaves the array unchanged; otherwise the new prefixes come first and
     * the old ones follow in reverse order.
     */
    public static void setFormatSsidArr(String[] formatSsidArr) {
        if (formatSsidArr != null
                && formatSsidArr.length > 0) {
            // Keeps the current array, because the field is replaced before the old entries are
            // copied back.
            String[] oldKNOWN_SSID_PREFIXES = KNOWN_SSID_PREFIXES;
            int olen = oldKNOWN_SSID_PREFIXES.length;
            KNOWN_SSID_PREFIXES = new String[olen + formatSsidArr.length];
            for (int i = 0; i < formatSsidArr.length; i++) {
                KNOWN_SSID_PREFIXES[i] = formatSsidArr[i];
            }
            // Old entries are written from the end backwards: old [a, b, c, d] plus new [x] gives
            // [x, d, c, b, a]; each call grows the array, and duplicates are kept.
            for (int i = 0; i < oldKNOWN_SSID_PREFIXES.length; i++) {
                KNOWN_SSID_PREFIXES[KNOWN_SSID_PREFIXES.length - i - 1] = oldKNOWN_SSID_PREFIXES[i];
            }
        }
    }

    /**
     * short to byte arr.
     *
     * @param s short value
     * @return byte[]
     */
    public static byte[] shortToByte(short s) {
        // Widening the short sign-extends it, but only the low two bytes are stored,
        // little-endian: 0x1234 gives {0x34, 0x12}.
        int iSource = s;
        byte[] bLocalArr = null;
        try {
            bLocalArr = new byte[2];
            for (int i = 0; i < 2; i++) {
                bLocalArr[i] = Integer.valueOf(iSource & 0xFF).byteValue();
                // no unsigned shift (>>>=) in Java
                iSource >>= 8;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return bLocalArr;
    }

    /**
     * StringToBytes.
     *
     * @param src String
     * @return byte[]
     */
    public static byte[] stringToBytes(String src) {
        // Converts one character to one byte, not one pair to a byte: "0x1A" gives {1, 10}; input
        // without a leading "0x" gives null.
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        byte[] d = null;
        if (src.startsWith("0x")) {
            src = src.substring(src.indexOf("0x") + 2);
            char[] arr = new char[src.length()];
            src.getChars(0, src.length(), arr, 0);
            int len = src.length();
            d = new byte[len];
            for (int i = 0; i < len; i++) {
                // Uses charToByte, so lowercase hex digits and other characters become -1.
                d[i] = charToByte(arr[i]);
            }
        }
        return d;
    }

    /**
     * Formats minutes as zero-padded "HH:MM": 125 gives "02:05"; the sign is dropped, so -75 gives
     * "01:15", and hours above 99 take three or more digits.
     */
    public static String timeFormat(int minutes) {
        StringBuilder formatStr = new StringBuilder();
        String hour = String.valueOf((short) Math.abs(minutes / 60));
        String minute = String.valueOf((short) Math.abs(minutes % 60));
        if (hour.length() < 2) {
            formatStr.append('0');
            formatStr.append(hour);
        } else {
            formatStr.append(hour);
        }
        formatStr.append(':');
        if (minute.length() < 2) {
            formatStr.append('0');
            formatStr.append(minute);
        } else {
            formatStr.append(minute);
        }
        return formatStr.toString();
    }

    /**
     * Formats the current time plus an offset in milliseconds as 14 digits, yyyyMMddHHmmss, in the
     * default time zone; a negative offset gives an earlier time.
     */
    public static String timestamp2DateString(long timestamp_offset) {
        String date_str = "";
        // yyyyMMddHHmmss
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        long curTime = new Date().getTime();
        date_str = sdf.format(curTime + timestamp_offset);
        return date_str;
    }

    /**
     * With unsignedFlag each byte is shifted into 0–255, so {-1, 5} gives "255,5"; without it the
     * output matches the one-argument overload.
     */
    public static String bytesToDecString(byte[] b, boolean unsignedFlag) {
        String res = "";
        for (int i = 0; i < b.length; i++) {
            if (unsignedFlag) {
                // use Byte like unsigned
                res = res + ((b[i] < 0) ? ((int) b[i] + 256) : b[i]);
            } else {
                res += b[i];
            }
            if (i != b.length - 1) {
                res += ",";
            }
        }
        return res;
    }

    /**
     * short to int.
     *
     * @param sValue short value
     * @return int
     */
    public static int shortToInt(short sValue) {
        // Masks instead of sign-extending, so (short) -1 gives 65535.
        return sValue & 0xFFFF;
    }

    /**
     * int to short.
     *
     * @param iValue int value
     * @return short
     */
    public static short intToShort(int iValue) {
        // Keeps only the low 16 bits and reads them as signed, so 70000 gives 4464 and 40000 gives
        // -25536.
        return (short) iValue;
    }
}
