/*
 * Serialises router credentials, an optional device MAC and a key into one Wi-Fi configuration
 * body. Each variable field is preceded by a one-byte length, and the SSID appears twice, first in
 * UTF-8 and then in GBK. A single 0x01 byte ends the body. toBytes sizes the array from the same
 * lengths it later writes, so the size formula and the write order must be changed together.
 */
package com.branoro.msmartsdk.access.local.request;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.UnsupportedEncodingException;

public class WifiConfigRequest
{
    public final static String TAG = "WifiConfigRequest";

    public static final String CHARSET_UTF8 = "UTF-8";//路由器SSID编码，所有语言,所有可用字符
    public static final String CHARSET_GBK = "GBK";//路由器SSID编码，GBK 汉字

    public String ssid;
    public String password;
    public String mac;
    /**
     * toBytes copies exactly KEY_LENGTH (16) bytes from the start of this array, so it must hold
     * at least 16 bytes.
     */
    public byte[] key;

    //长度
    public static final int MAC_LENGTH = 6;
    public static final int MODE_FLAG = 1;
    public static final int VERSION_FLAG = 1;
    public static final int COMMAND_FLAG =  1;
    public static final int KEY_LENGTH = 16;
    public static final int TRAILER_FLAG = 1;

    public WifiConfigRequest(String ssid, String password, String mac, byte[] key) {
        this.ssid = ssid;
        this.password = password;
        this.mac = mac;
        this.key = key;
    }

    public byte[] toBytes() {
        byte[] ssidBytesUTF8 = null;
        int ssidBytesLengthUTF8 = 0;
        // If either charset is unavailable, the error is logged and toBytes returns null. A null
        // or empty SSID leaves both encoded lengths at 0, so only its length bytes are written.
        if (!TextUtils.isEmpty(ssid)) {
            try {
                ssidBytesUTF8 = ssid.getBytes(CHARSET_UTF8);
                ssidBytesLengthUTF8 = ssidBytesUTF8.length;
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, e.getMessage());
                return null;
            }
        }


        byte[] ssidBytesGBK = null;
        int ssidBytesLengthGBK = 0;

        if (!TextUtils.isEmpty(ssid)) {
            try {
                ssidBytesGBK = ssid.getBytes(CHARSET_GBK);
                ssidBytesLengthGBK = ssidBytesGBK.length;
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, e.getMessage());
                return null;
            }
        }

        // The password length is its char count, and that many bytes are later copied from
        // password.getBytes() in the default charset. For an ASCII password such as "abc", both
        // are 3.
        int passwordLength = TextUtils.isEmpty(password) ? 0 : password.length();
        int macFlag = TextUtils.isEmpty(mac) ? 0 : 1;

        // Example size: key 16, SSID "ab" (2 bytes in both charsets), password "abc", MAC present
        // gives 16 + 1+2 + 1+3 + 1+6 + 1+2 + 1 = 34 bytes.
        byte[] data = new byte[
                             KEY_LENGTH
                           + MODE_FLAG + ssidBytesLengthUTF8
                           + MODE_FLAG +passwordLength
                           + MODE_FLAG +MAC_LENGTH*macFlag
                           + MODE_FLAG +ssidBytesLengthGBK
                           + TRAILER_FLAG];

        int offset = 0;

        //The length of the data body is variable, and the sequence is fixed
        //Data body key
        System.arraycopy(key, 0, data, offset, KEY_LENGTH);
        offset += KEY_LENGTH;

        // Every length field is written as a single byte through a (byte) cast.
        data[offset] = (byte)ssidBytesLengthUTF8;
        offset += MODE_FLAG;

        if (!TextUtils.isEmpty(ssid)) {
            System.arraycopy(ssidBytesUTF8, 0, data, offset, ssidBytesLengthUTF8);
            offset += ssidBytesLengthUTF8;
        }

        data[offset] = (byte)passwordLength;
        offset += MODE_FLAG;

        if (!TextUtils.isEmpty(password)) {
            System.arraycopy(password.getBytes(), 0, data, offset, password.length());
            offset += password.length();
        }

        // The MAC length byte is 6 when a MAC string is given and 0 otherwise. In the first case,
        // Util.getMacBytes must return at least 6 bytes for the copy below.
        data[offset] = (byte)(macFlag*MAC_LENGTH);
        offset += MODE_FLAG ;

        if (!TextUtils.isEmpty(mac)) {
            byte[] macBytes = Util.getMacBytes(mac);
            System.arraycopy(macBytes, 0, data, offset, MAC_LENGTH);
            offset += MAC_LENGTH;
        }

        data[offset] = (byte)ssidBytesLengthGBK;
        offset += MODE_FLAG;

        if (!TextUtils.isEmpty(ssid)) {
            System.arraycopy(ssidBytesGBK, 0, data, offset, ssidBytesLengthGBK);
            offset += ssidBytesLengthGBK;
        }

        // After the last field, offset equals data.length - 1, so the trailer fills the final
        // slot.
        data[offset] =  (byte) 0X01;
        return data;
    }
}
