/*
 * Holder for ErrorCode3, whose step codes for adding a LAN device are each copied from the
 * matching ErrorCodes.ErrorCode2 value, so the same failure always carries the same number. The
 * private constructor prevents instances.
 */
package com.branoro.iot.sdk.common;

/**
 * Step codes of adding a LAN device; the same failures carry the same codes as the AP
 * configuration's (ErrorCodes.ErrorCode2).
 */
public final class ErrorCode {

    private ErrorCode() {
    }

    /**
     * These are compile-time constants: FIND_DEVICE_TIMEOUT is 32 and QUERY_A0_FAILED is 22.
     * Packed by ErrorCodes.create(CONFIG, SDK, CONNECT_FAILED), the step code 11 becomes 0x110B
     * (4363).
     */
    public static final class ErrorCode3 {
        public static final int FIND_DEVICE_TIMEOUT = ErrorCodes.ErrorCode2.FIND_DEVICE_TIMEOUT;
        public static final int CONNECT_FAILED = ErrorCodes.ErrorCode2.DEVICE_CONNECT_FAILED;
        public static final int CONNECT_EXCEPTION = ErrorCodes.ErrorCode2.DEVICE_CONNECT_EXCEPTION;
        public static final int WRITE_ID_DATAGRAM_ILLEGAL = ErrorCodes.ErrorCode2.WRITE_DEVICE_ID_DATAGRAM_ILLEGAL;
        public static final int WRITE_ID_IO_EXCEPTION = ErrorCodes.ErrorCode2.WRITE_DEVICE_ID_IO_EXCEPTION;
        public static final int WRITE_ID_TIMEOUT = ErrorCodes.ErrorCode2.WRITE_DEVICE_ID_TIMEOUT;
        public static final int WRITE_ID_RESPONSE_ILLEGAL = ErrorCodes.ErrorCode2.WRITE_DEVICE_ID_RESPONSE_ILLEGAL;
        public static final int WRITE_ID_FAILED = ErrorCodes.ErrorCode2.WRITE_DEVICE_ID_FAILED;
        public static final int QUERY_A0_DATAGRAM_ILLEGAL = ErrorCodes.ErrorCode2.QUERY_A0_DATAGRAM_ILLEGAL;
        public static final int QUERY_A0_IO_EXCEPTION = ErrorCodes.ErrorCode2.QUERY_A0_IO_EXCEPTION;
        public static final int QUERY_A0_TIMEOUT = ErrorCodes.ErrorCode2.QUERY_A0_TIMEOUT;
        public static final int QUERY_A0_RESPONSE_ILLEGAL = ErrorCodes.ErrorCode2.QUERY_A0_RESPONSE_ILLEGAL;
        public static final int QUERY_A0_FAILED = ErrorCodes.ErrorCode2.QUERY_A0_FAILED;
    }
}
