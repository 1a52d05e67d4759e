package com.branoro.iot.sdk.common;

/**
 * Error codes of the SDK. A step reports its own code (ErrorCode2, Gateway, Config); create() packs
 * it with the module and the source into the code handed to the app:
 * module in bits 12-15, source in bits 8-11, step code in bits 0-7. A CONFIG error from the SDK
 * with step code 4 is thus 0x1104 (4356).
 */
public final class ErrorCodes {

    private ErrorCodes() {
    }

    public static int create(int module, int source, int code) {
        return ((module & 0xF) << 12) | ((source & 0xF) << 8) | (code & 0xFF);
    }

    /** Which part of the SDK failed. */
    public static final class ErrorModule {
        public static final int CONFIG = 1;
        public static final int GATEWAY = 2;
    }

    /** Who saw the error: the SDK itself or the device module. */
    public static final class ErrorSource {
        public static final int SDK = 1;
        public static final int MODULE = 2;
    }

    /** Step codes of the device configuration. */
    public static final class ErrorCode2 {
        public static final int ENABLE_WIFI_TIMEOUT = 1;
        public static final int ROUTER_SECURITY_UNSUPPORTED = 2;
        public static final int ROUTER_PASSWORD_WRONG = 3;
        public static final int ROUTER_CONNECT_TIMEOUT = 4;
        public static final int ROUTER_CONNECT_FAILED = 5;
        public static final int DEVICE_AP_PASSWORD_WRONG = 6;
        public static final int DEVICE_AP_CONNECT_TIMEOUT = 7;
        public static final int DEVICE_AP_CONNECT_FAILED = 8;
        public static final int FIND_DEVICE_IN_AP_TIMEOUT = 9;
        public static final int PROTOCOL_VERSION_UNSUPPORTED = 10;
        public static final int DEVICE_CONNECT_FAILED = 11;
        public static final int DEVICE_CONNECT_EXCEPTION = 12;
        public static final int WRITE_DEVICE_ID_DATAGRAM_ILLEGAL = 13;
        public static final int WRITE_DEVICE_ID_IO_EXCEPTION = 14;
        public static final int WRITE_DEVICE_ID_TIMEOUT = 15;
        public static final int WRITE_DEVICE_ID_RESPONSE_ILLEGAL = 16;
        public static final int WRITE_DEVICE_ID_FAILED = 17;
        public static final int QUERY_A0_DATAGRAM_ILLEGAL = 18;
        public static final int QUERY_A0_IO_EXCEPTION = 19;
        public static final int QUERY_A0_TIMEOUT = 20;
        public static final int QUERY_A0_RESPONSE_ILLEGAL = 21;
        public static final int QUERY_A0_FAILED = 22;
        public static final int WRITE_WIFI_DATAGRAM_ILLEGAL = 23;
        public static final int WRITE_WIFI_IO_EXCEPTION = 24;
        public static final int WRITE_WIFI_TIMEOUT = 25;
        public static final int WRITE_WIFI_RESPONSE_ILLEGAL = 26;
        public static final int WRITE_WIFI_FAILED = 27;
        public static final int SWITCH_STA_IO_EXCEPTION = 28;
        public static final int RECONNECT_ROUTER_PASSWORD_WRONG = 29;
        public static final int RECONNECT_ROUTER_TIMEOUT = 30;
        public static final int RECONNECT_ROUTER_FAILED = 31;
        public static final int FIND_DEVICE_TIMEOUT = 32;
        public static final int CONFIG_TYPE_UNSUPPORTED = 33;
    }

    /** Step codes of the second-gateway configuration. */
    public static final class Gateway {
        public static final int NO_CONFIG_MODE = 64;
        public static final int SET_WAN_PUSH_FAILED = 65;
        public static final int FIND_DEVICE_FAILED = 66;
        public static final int TIMEOUT = 67;
    }

    /** Step codes shared by the configuration tasks. */
    public static final class Config {
        public static final int FIND_WAN_DEVICE_TIMEOUT = 80;
    }
}
