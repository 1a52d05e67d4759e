/*
 * Maps a serial to an appliance serial. A 22-character input gets six leading and four trailing
 * zeros, giving 32 characters; any other length goes through SNCDecryptor.Decode(sn,
 * true).getValue().
 */
package com.branoro.msmartsdk.sndecode;

public class App {
    public static String getApplianceSn(String sn) {
        if (sn.length() == 22) {
            return String.format("%s%s%s", "000000", sn, "0000");
        } else {
            SNCDecryptor sncDecryptor = new SNCDecryptor();
            String applianceSn = sncDecryptor.Decode(sn,true).getValue();
            return applianceSn;
        }
    }
}
