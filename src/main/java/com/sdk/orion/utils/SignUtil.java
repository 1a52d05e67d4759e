package com.sdk.orion.utils;

public class SignUtil {

    /**
     * The sign of a speaker-cloud request: the MD5 of its params JSON followed by the OVS client
     * secret, so the cloud can check both the params and the client.
     */
    public static String createOvsSign(String params) {
        return Md5Util.getStringMd5(params + Constant.getOvsSecret());
    }
}
