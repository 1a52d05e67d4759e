package com.branoro.basecore.ai.b2b.core.udp;

import java.util.regex.Pattern;

/**
 * UDP 相关校验
 */
public class UDPUtils {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /** 是否点分十进制的 IPv4 地址 */
    public static boolean isIpv4(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }
}
