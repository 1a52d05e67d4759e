/*
 * Part of the backend stand-in (see BackendServer): the app's response envelope, a JSON object
 * with "code" (0 = success) and "msg" plus the endpoint's own fields.
 */
package com.dorvelio.xqwk.backend;

import java.util.LinkedHashMap;

public class Reply extends LinkedHashMap<String, Object> {

    public static Reply ok(String msg) {
        return of(0, msg);
    }

    public static Reply ok() {
        return of(0, "success");
    }

    public static Reply of(int code, String msg) {
        Reply r = new Reply();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    public Reply with(String key, Object value) {
        put(key, value);
        return this;
    }
}
