package com.sdk.orion.utils;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlPathUtils {

    /**
     * What a request asked for: the path of its URL, e.g. "/SmartHome/shEquipRename"; "" when the
     * URL cannot be read.
     */
    public static String getIntent(String url) {
        try {
            return new URL(url).getPath();
        } catch (MalformedURLException e) {
            return "";
        }
    }
}
