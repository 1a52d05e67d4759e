/*
 * Part of the backend stand-in (see BackendServer): the signed-in user of a request. An unknown
 * user id or token answers code 401, which sends the app back to its login screen.
 */
package com.dorvelio.xqwk.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public final class Users {
    public static final int UNAUTHORIZED = 401;
    public static final String UNAUTHORIZED_MSG = "登录过时，请重新登录";

    private Users() {
    }

    /** The user with this id, or a 401 reply. */
    public static Map<String, Object> byId(Store store, String userid) {
        Map<String, Object> user = userid == null ? null : store.get("users", userid);
        if (user == null) {
            throw new ApiError(UNAUTHORIZED, UNAUTHORIZED_MSG);
        }
        return user;
    }

    /** The user holding this login token, or a 401 reply. */
    public static Map<String, Object> byToken(Store store, String token) {
        Map<String, Object> user = token == null || token.isEmpty() ? null : store.findOne("users", "token", token);
        if (user == null) {
            throw new ApiError(UNAUTHORIZED, UNAUTHORIZED_MSG);
        }
        return user;
    }

    /** How passwords are kept: SHA-256 of "userid:password", hex. */
    public static String hash(String userid, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((userid + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
