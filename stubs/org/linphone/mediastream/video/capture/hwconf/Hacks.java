/*
 * Stand-in for the Linphone SDK's mediastreamer2 Java helpers (org.linphone.mediastream), not
 * served by a public registry: device quirks, decided from android.os.Build.
 */
package org.linphone.mediastream.video.capture.hwconf;

import android.os.Build;

public final class Hacks {
    private Hacks() {
    }

    public static boolean isGalaxySOrTab() {
        String d = Build.DEVICE == null ? "" : Build.DEVICE;
        return d.startsWith("GT-I9000") || d.startsWith("GT-P1000") || d.startsWith("SC-02B") || d.startsWith("SGH-T959");
    }

    /** The first Galaxy S models need the audio mode reset around ringing. */
    public static boolean needGalaxySAudioHack() {
        return isGalaxySOrTab() && !(Build.DEVICE != null && Build.DEVICE.startsWith("GT-P1000"));
    }
}
