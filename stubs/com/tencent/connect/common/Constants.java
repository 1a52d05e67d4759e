/*
 * Stand-in for the QQ Open SDK's Constants (not served here): the request codes the app compares.
 */
package com.tencent.connect.common;

public final class Constants {
    public static final int REQUEST_API = 10100;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final int REQUEST_OLD_SHARE = 11103;

    private Constants() {
    }
}
