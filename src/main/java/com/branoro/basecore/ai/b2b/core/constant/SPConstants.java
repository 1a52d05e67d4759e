/*
 * String keys for stored setup, debug and user values; a value is found only under the exact
 * string it was written with.
 */
package com.branoro.basecore.ai.b2b.core.constant;

public class SPConstants {

    public static final String KEY_SETUP_QRCODE = "sp_key_setup_qr_code";

    public static final String KEY_STEUP_MODE = "sp_key_steup_mode";
    public static final String KEY_DEBUG_URL = "sp_key_debug_url";

    public static final String KEY_MOBILE = "mobile";

    public final static String KEY_USER_ID = "user_id";

    public final static String KEY_NICK_NAME = "nick_name";
}
