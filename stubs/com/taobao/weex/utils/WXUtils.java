/*
 * Stand-in for the Weex SDK (com.taobao.weex, Apache Weex: a JavaScript renderer that no registry
 * serves). A plain host with only the members the project calls; no JavaScript runs.
 */
package com.taobao.weex.utils;

/** Converts attribute and style values, which arrive as strings or numbers. */
public class WXUtils {

    public static String getString(Object value, String df) {
        if (value == null) {
            return df;
        }
        return value.toString();
    }

    public static Integer getInteger(Object value, Integer df) {
        if (value == null) {
            return df;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            String text = value.toString().trim();
            if (text.endsWith("px")) {
                text = text.substring(0, text.length() - 2);
            }
            return (int) Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return df;
        }
    }

    public static int getInt(Object value) {
        return getInteger(value, 0);
    }

    public static float getFloat(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            String text = value == null ? "" : value.toString().trim();
            if (text.endsWith("px")) {
                text = text.substring(0, text.length() - 2);
            }
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    public static Boolean getBoolean(Object value, Boolean df) {
        if (value == null) {
            return df;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value.toString().trim();
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        if ("false".equalsIgnoreCase(text)) {
            return false;
        }
        return df;
    }

    /**
     * The JSON banner a bundle may start with: "// { ... }" on the first line or a leading
     * block comment holding a JSON object. Null when there is none.
     */
    public static String getBundleBanner(String content) {
        if (content == null) {
            return null;
        }
        String text = content.trim();
        if (text.startsWith("//")) {
            int end = text.indexOf('\n');
            String line = (end < 0 ? text : text.substring(0, end)).substring(2).trim();
            return line.startsWith("{") && line.endsWith("}") ? line : null;
        }
        if (text.startsWith("/*")) {
            int end = text.indexOf("*/");
            if (end > 0) {
                String body = text.substring(2, end).trim();
                return body.startsWith("{") && body.endsWith("}") ? body : null;
            }
        }
        return null;
    }
}
