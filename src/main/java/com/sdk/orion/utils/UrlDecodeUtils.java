package com.sdk.orion.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlDecodeUtils {

    /**
     * The URL with its %-escapes decoded as UTF-8; the URL itself when it cannot be decoded.
     */
    public static String getDecodeUrl(String url) {
        if (url == null) {
            return "";
        }
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return url;
        }
    }
}
