/*
 * Converts between byte arrays and strings in a named character encoding; both methods return
 * null, not an exception, when the input is null or the encoding name is unsupported.
 */
package com.branoro.basecore.ai.b2b.core.udp;

import java.io.UnsupportedEncodingException;

/**
 * charSet工具类
 */
public class CharsetUtil {

    /**
     * 编码格式名称
     */
    public static final String UTF_8 = "UTF-8";

    public static final String GBK = "GBK";

    /**
     * 字节数组按指定编码转换成字符串
     *
     * @param instructions 指令的字节数组
     * @param charsetName 字符编码
     * @return 转换后的字符串，失败时为 null
     */
    public static String dataToString(byte[] instructions, String charsetName) {
        if (instructions != null) {
            try {
                return new String(instructions, charsetName);
            } catch (UnsupportedEncodingException e) {
                // An unsupported charset name is only printed, so control falls through to return
                // null and callers must check for it.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * String字符串按指定编码转换成byte[]
     *
     * @param str_send 字符串
     * @param charsetName 编码格式的名称
     * @return 转换后的字节数组，失败时为 null
     */
    public static byte[] stringToData(String str_send, String charsetName) {
        if (str_send != null) {
            try {
                return str_send.getBytes(charsetName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
