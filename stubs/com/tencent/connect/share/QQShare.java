/*
 * Stand-in for the QQ Open SDK's QQShare (not served here): the share Bundle keys the app sets.
 */
package com.tencent.connect.share;

public final class QQShare {
    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";

    private QQShare() {
    }
}
