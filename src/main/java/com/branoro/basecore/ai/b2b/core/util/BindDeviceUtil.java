/*
 * Turns appliance QR code strings and Wi-Fi SSIDs into device type codes, SSIDs and model strings
 * for device binding, plus byte and hex conversion helpers. The length-based methods first strip a
 * trailing "&mode=1", then pick fields at fixed offsets from the end. The URL-based methods
 * lower-case the code, require a fixed URL prefix, split the query into key=value pairs, and need
 * both a v and a type key. getDviceModel instead passes the cd parameter to App.getApplianceSn and
 * cuts fixed ranges from the result. All members are static.
 */
package com.branoro.basecore.ai.b2b.core.util;

import android.text.TextUtils;

import com.branoro.msmartsdk.sndecode.App;

import java.util.HashMap;
import java.util.Map;

public class BindDeviceUtil {
    public static final String HEX_UC = "0123456789ABCDEF";

    public static final String HEX_LC = "0123456789abcdef";

    public static final String DEFAULT_QR_CODE = "http://www.vendor.example/vendor_XX/index.html?cd=1234567890123456789012345678901234567890&SSID=vendor_XX_YYYY";

    public static final String DEFAULT_MIDEA_PASSWORD = "12345678";

    public static final String MIDEA = "midea";

    public static String byteToHexString(byte b) {

        StringBuilder builder = new StringBuilder("");

        // Masking with 0xFF reads the byte as unsigned, so (byte) -1 gives "ff" rather than
        // "ffffffff". Values below 16 get a leading zero, e.g. 0x0A gives "0a".
        String hexValue = Integer.toHexString(b & 0xFF);


        if (hexValue.length() < 2) {

            builder.append(0);

        }

        return builder.append(hexValue).toString();

    }

    public static byte[] hexStringToBytes(String hexString) {

        // Each two characters become one byte and an odd trailing character is ignored. Example:
        // "ac" parses to 172, which byteValue wraps to -84. Non-hex text throws
        // NumberFormatException.
        byte[] ret = new byte[hexString.length() / 2];

        for (int i = 0; i < ret.length; i++) {

            ret[i] = Integer.valueOf(hexString.substring(i * 2, i * 2 + 2), 16)

                    .byteValue();

        }

        return ret;

    }

    public static String getSSIDFromQRCode(String qrCode) {

        qrCode = getQRCodeWithoutMode(qrCode);

        // Lengths are counted after the mode suffix is removed; 22, 64, 69 and 70 are the ac
        // forms, and the SSID is the fixed prefix plus the last four characters.
        if (qrCode.length() == 22 || qrCode.length() == 64 || qrCode.length() == 70 || qrCode.length() == 69) {//ac

            return "midea_ac_" + qrCode.substring(qrCode.length() - 4, qrCode.length());

        }

        // For lengths 106 and 109, the last 13 characters are the SSID itself.
        if (qrCode.length() == 106 || qrCode.length() == 109) {//fam

            return qrCode.substring(qrCode.length() - 13, qrCode.length());

        }

        // Any other length gives an empty string, not null.
        return "";

    }

    public static String getQRCodeWithoutMode(String qrCode) {

        // Only an exact trailing suffix is removed; the same text elsewhere in the code is kept.
        if (qrCode.endsWith("&mode=1")) {

            qrCode = qrCode.substring(0, qrCode.length() - "&mode=1".length());

        }

        return qrCode;

    }

    public static String getDeviceTypeFromQRCode(String qrCode) {

        qrCode = getQRCodeWithoutMode(qrCode);

        if (qrCode.length() == 22 || qrCode.length() == 64 || qrCode.length() == 70 || qrCode.length() == 69) {//ac

            return "0xac";

        }

        if (qrCode.length() == 106 || qrCode.length() == 109) {//fam

            // The type is the two characters that start seven from the end; e.g. a code ending
            // "AC12345" gives "0xAC".
            return "0x" + qrCode.substring(qrCode.length() - 7, qrCode.length() - 7 + 2);

        }

        return "";

    }

    public static String getDeviceTypeFromSSID(String SSID) {

        // Upper-cased hex, e.g. a type byte of 0xAC gives "0xAC"; an SSID that is too short maps
        // to "0xFF".
        return "0x" + byteToHexString(getDeviceType(SSID)).toUpperCase();

    }

    public static byte getDeviceType(String SSID) {

        if (SSID != null && SSID.length() > 7) {

            // Characters 6 and 7 of the SSID hold the type in hex; e.g. an SSID of the form
            // "xxxxx_ac_1234" gives "ac", which becomes byte 0xAC. Non-hex characters there throw
            // NumberFormatException.
            return BindDeviceUtil.hexStringToBytes(SSID.substring(6, 8))[0];

        }

        // 0xFF marks a null SSID or one of seven characters or fewer.
        return (byte) 0xFF;

    }

    public static String getDeviceTypeFromQrcode(String qrcode) {
        String productCN = null;
        if (qrcode == null || !(StringUtils.isNotEmpty(qrcode))) {
            return productCN;
        }

        // Lower-casing first makes the prefix and key matches case-insensitive and makes the
        // returned hex lower case.
        qrcode = qrcode.toLowerCase();
        // 判断是否是返回的Url
        if (!qrcode.startsWith("http://qrcode.vendor.example/")) {
            return productCN;
        }
        // 获取url中的参数值
        int position = qrcode.indexOf("?");
        if (position <= 0) {
            return productCN;
        }
        String conditionsQrcode = qrcode.substring(position + 1);

        String[] param = conditionsQrcode.split("&");
        if (param == null || param.length == 0) {
            return productCN;
        }
        Map<String, String> dict = new HashMap<String, String>();
        for (String str : param) {
            String[] aa = str.split("=");
            // A parameter without exactly one '=' (e.g. "flag", "a=" or "a=b=c") rejects the whole
            // code.
            if (aa == null || aa.length != 2) {
                return productCN;
            }
            // If a key repeats, the last value wins.
            dict.put(aa[0], aa[1]);
        }
        String sn = "";
        // The v key must be present, although its value is never read.
        if (!dict.containsKey("v")) {
            return productCN;
        }
        if (dict.containsKey("type")) {
            sn = (String) dict.get("type");
        } else {
            return productCN;
        }

        try {
            String productTypeHex = null;
            if (sn == null) {
                return productCN;
            }
            if (sn.length() < 6) {
                return productCN;
            }
            // Characters 4 and 5 of type are the product type; e.g. type "0000ac12" gives "0xac".
            productTypeHex = sn.substring(4, 6);
            return "0x" + productTypeHex;

        } catch (NumberFormatException ex) {
        }

        return productCN;
    }

    public static String getDviceModel(String cd) {

        if (cd.contains("cd=")) {

            // The cd value runs from just after the first "cd=" up to the next '&' or the end of
            // the string.
            String cd_mq = cd.substring(cd.indexOf("cd=") + 3);

            if (cd_mq.contains("&")) {

                cd_mq = cd_mq.substring(0, cd_mq.indexOf("&"));

            }

            String cd_applianceOut = App.getApplianceSn(cd_mq);

            if (cd_applianceOut == null) {

                return null;

            }

            // Joins characters 4–5 and 9–16 of the returned serial into ten lower-case characters;
            // a serial shorter than 17 characters throws StringIndexOutOfBoundsException.
            cd_applianceOut = (cd_applianceOut.substring(4, 6) + cd_applianceOut.substring(9, 17)).toLowerCase();

            return cd_applianceOut;

        }

        return null;

    }

    public static String getDeviceModelInGroupUnitQrode(String qrcode) {

        if (TextUtils.isEmpty(qrcode)) {

            return null;

        }

        qrcode = qrcode.toLowerCase();

        // 判断是否是返回的Url

        if (!qrcode.startsWith("http://qrcode.vendor.example/")) {

            return null;

        }

        // 获取url中的参数值

        int position = qrcode.indexOf("?");

        if (position <= 0) {

            return null;

        }

        String conditionsQrcode = qrcode.substring(position + 1);

        String[] param = conditionsQrcode.split("&");

        if (param == null || param.length == 0) {

            return null;

        }

        Map<String, String> dict = new HashMap<String, String>();

        for (String str : param) {

            String[] aa = str.split("=");

            if (aa == null || aa.length != 2) {

                return null;

            }

            dict.put(aa[0], aa[1]);

        }

        String sn = "";

        if (!dict.containsKey("v")) {

            return null;

        }

        if (dict.containsKey("type")) {

            sn = (String) dict.get("type");

        } else {

            return null;

        }

        try {

            String productTypeHex = null;

            if (sn == null) {

                return null;

            }

            // The type needs at least 10 characters, and the model is its last eight; e.g. a
            // 12-character type returns characters 4 through 11.
            if (sn.length() < 10) {

                return null;

            }

            productTypeHex = sn.substring(sn.length() - 8);

            return productTypeHex;

        } catch (NumberFormatException ex) {


        }

        return null;

    }

    /**
     * Same text that getQRCodeWithoutMode strips from the end of a code.
     */
    public static final String MODE = "&mode=1";

    public static final String TAG = "BindDeviceUtils";

}
