/*
 * Stand-in for the EZVIZ Open SDK's com.videogo.util.LocalValidate (no registry serves the SDK):
 * the offline check of a camera serial number before any cloud call. An EZVIZ serial number is
 * nine letters or digits.
 */
package com.videogo.util;

import android.text.TextUtils;

import com.videogo.exception.BaseException;

public class LocalValidate {
    /** The serial number is empty. */
    public static final int SERIALNO_IS_NULL = 410026;
    /** The serial number has the wrong length. */
    public static final int SERIALNO_IS_ILLEGAL = 410027;
    /** The text holds characters no serial number has, so it was no camera QR code. */
    public static final int SERIALNO_UNRECOGNIZED = 410030;

    public void localValidatSerialNo(String serialNo) throws BaseException {
        if (TextUtils.isEmpty(serialNo)) {
            throw new BaseException("serial number is empty", SERIALNO_IS_NULL);
        }
        if (!serialNo.matches("[A-Za-z0-9]+")) {
            throw new BaseException("serial number is not recognized", SERIALNO_UNRECOGNIZED);
        }
        if (serialNo.length() != 9) {
            throw new BaseException("serial number is illegal", SERIALNO_IS_ILLEGAL);
        }
    }
}
