/*
 * Stateless static byte helpers: hex conversion, IPv4 formatting, concatenation, XOR, prefix
 * comparison, a console dump, and zero-padding to SstSetting's SM3 and SM4 block sizes. Only
 * bytesToHexString, hexStringToBytes and oR check for missing input; the rest need non-null
 * arguments.
 */
package com.branoro.msmartsdk.access.security.secsmarts.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

public class SstUtil {

    /**
     * 字符转byte
     */
    public static byte hexCharToByte(char c) {
        // indexOf gives -1 for characters outside 0-9 and A-F, including lowercase, so
        // hexStringToBytes upper-cases its input first.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Pads a leading 0 when the high nibble is zero, e.g. 0x0A gives "0a", 0 gives "00" and 0xF3
     * gives "f3".
     */
    public static String byte2String(byte b) {
        String strTemp = "";
        if ((b & 0xf0) == 0) {
            strTemp += 0;
            if ((b & 0x0f) == 0) {
                strTemp += 0;
            } else {
                strTemp += Integer.toHexString(b & 0x0f);
            }
        } else {
            strTemp += Integer.toHexString(b & 0xff);
        }
        return strTemp;
    }

    public static String bytesToHexString(byte[] src) {
        // Null and empty input both give null, not an empty string; otherwise e.g. {0x05, 0xAB}
        // gives "05ab".
        if (src != null && src.length > 0) {
            StringBuilder stringBuilder = new StringBuilder("");
            for (int i = 0; i < src.length; i++) {
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            return stringBuilder.toString();
        }
        return null;
    }

    /**
     * Checks only a1.length bytes, so it is true when a2 starts with a1 or a1 is empty; a2 must be
     * at least as long as a1.
     */
    public static boolean compareBytes(byte[] a1, byte[] a2) {
        boolean ret = false;
        for (int i = 0; i < a1.length; i++) {
            if (a1[i] != a2[i]) {
                return ret;
            }
        }
        ret = true;
        return ret;
    }

    @SuppressLint("DefaultLocale")
    public static byte[] hexStringToBytes(String hexString) {
        if (TextUtils.isEmpty(hexString)) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // Integer division drops a trailing odd character: "0aFf1" upper-cases to "0AFF1" and
        // yields {0x0A, 0xFF}.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * 字节数组转 IP string
     */
    public static String ipByesToIpStr(byte[] ipByte) {
        return (ipByte[0] & 0xff) + "." + (ipByte[1] & 0xff) + "." + (ipByte[2] & 0xff) + "." + (ipByte[3] & 0xff);
    }

    /**
     * 拼接两字节数组，返回拼接后的数组
     */
    public static byte[] mergeArray(byte[] a, byte[] b) {
        byte[] c= new byte[a.length+b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * Byte-wise XOR of two arrays; returns null if either is null.
     */
    public static byte[] oR(byte[] arr1, byte[] arr2) {
        byte[] arr3 = null;
        if ((arr1 != null) && (arr2 != null)) {
            // The result takes arr1's length, so arr2 must be at least that long; e.g. 0x0F ^ 0xFF
            // gives 0xF0.
            arr3 = new byte[arr1.length];
            for (int i = 0; i < arr1.length; i++) {
                arr3[i] = (byte) (arr1[i] ^ arr2[i]);
            }
        }
        return arr3;
    }

    public static void printBytes(String name, byte[] buf) {
        System.out.println("char " + name + "[" + buf.length + "] = ");
        System.out.println("{");
        System.out.print("  ");
        int n = 1;
        for (byte b : buf) {
            String byteHex = "";
            if ((b & 0xf0) == 0) {
                byteHex += "0";
            }
            if (n == buf.length)
                System.out.print("0x" + byteHex + Integer.toHexString(b & 0xff));
            else
                System.out.print("0x" + byteHex + Integer.toHexString(b & 0xff) + ", ");
            if ((n % 16) == 0 && n != buf.length) {
                System.out.println();
                System.out.print("  ");
            }
            if (n == buf.length) {
                System.out.println();
            }
            n++;
        }
        System.out.println("}");
    }

    public static byte[] sm3BlockPadding(byte[] inputBuf) {
        int datalen = 0;
        datalen = inputBuf.length;
        int len = 0;
        // Always returns a new array zero-padded to a multiple of 64, e.g. 70 bytes gets 58 zeros
        // to make 128; an aligned length (including 0) is copied unchanged.
        if ((datalen % SstSetting.SM3BLOCKSIZE) != 0) {
            len = SstSetting.SM3BLOCKSIZE - (datalen % SstSetting.SM3BLOCKSIZE);
        }
        byte[] data = new byte[inputBuf.length + len];
        System.arraycopy(inputBuf, 0, data, 0, inputBuf.length);
        return data;
    }

    public static byte[] sm4BlockPadding(byte[] input, String encryptType) {
        int datalen = 0;
        datalen = input.length;
        int len = 0;
        // Unlike sm3BlockPadding, an aligned input is returned as the same array rather than a
        // copy; otherwise e.g. 20 bytes gets 12 zeros to make 32.
        if ((datalen % SstSetting.SM4BLOCKSIZE) == 0) {
            return input;
        } else {
            len = SstSetting.SM4BLOCKSIZE - (datalen % SstSetting.SM4BLOCKSIZE);
        }
        byte[] data = new byte[input.length + len];
        System.arraycopy(input, 0, data, 0, input.length);
        return data;
    }
}
