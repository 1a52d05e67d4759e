/*
 * Stand-in for the Weex SDK (com.taobao.weex, Apache Weex: a JavaScript renderer that no registry
 * serves). A plain host with only the members the project calls; no JavaScript runs.
 */
package com.taobao.weex.dom.binding;

import com.alibaba.fastjson.JSON;

public class JSONUtils {

    /** Whether the text parses as a JSON object or array. */
    public static boolean isJSON(String json) {
        if (json == null) {
            return false;
        }
        String text = json.trim();
        if (!(text.startsWith("{") && text.endsWith("}")) && !(text.startsWith("[") && text.endsWith("]"))) {
            return false;
        }
        try {
            JSON.parse(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
