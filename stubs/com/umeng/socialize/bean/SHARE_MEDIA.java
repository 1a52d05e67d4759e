/*
 * Stand-in for Umeng Share's SHARE_MEDIA (com.umeng.umsdk:share-core, Umeng's own repository; not
 * served here): the platforms the app shares to, with the app package that serves each.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm");

    private final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
