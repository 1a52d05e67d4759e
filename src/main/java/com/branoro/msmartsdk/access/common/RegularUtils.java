package com.branoro.msmartsdk.access.common;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Input checks: whether an account is a mainland mobile number (11 digits starting with 1).
 */
public class RegularUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean checkMobileNumber(String mobile) {
        return !TextUtils.isEmpty(mobile) && MOBILE.matcher(mobile).matches();
    }
}
