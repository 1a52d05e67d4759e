/*
 * Checks the static QR and SSID parsing in BindDeviceUtil against hand-built codes. It covers
 * air-conditioner codes recognised by their length, other appliances recognised by their tail,
 * typed vendor URLs and SSIDs.
 */
package com.branoro.basecore.ai.b2b.core.util;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The QR rules that tell the scan page which appliance (and so which configuration) a code
 * belongs to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindDeviceUtilTest {

    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    @Test
    public void airConditionerCodesByLength() {
        for (int length : new int[]{22, 64, 69, 70}) {
            // For length 22 this is 18 zeros plus AB12. The type is expected as 0xac, and the SSID
            // as the fixed air-conditioner prefix plus those last four characters, even with a
            // query suffix appended.
            String code = repeat('0', length - 4) + "AB12";
            assertEquals("0xac", BindDeviceUtil.getDeviceTypeFromQRCode(code));
            assertEquals("midea_ac_AB12", BindDeviceUtil.getSSIDFromQRCode(code + "&mode=1"));
        }
        // Length 23 is not one of the accepted lengths, so the type is the empty string.
        assertEquals("", BindDeviceUtil.getDeviceTypeFromQRCode(repeat('0', 23)));
    }

    @Test
    public void otherAppliancesTakeTypeAndSsidFromTheTail() {
        // 93 zeros plus a 13-character SSID tail make 106 characters. The SSID is that tail, and
        // the type is 0x followed by the two letters after its first underscore.
        String code = repeat('0', 93) + "midea_fa_1234";
        assertEquals(106, code.length());
        assertEquals("0xfa", BindDeviceUtil.getDeviceTypeFromQRCode(code));
        assertEquals("midea_fa_1234", BindDeviceUtil.getSSIDFromQRCode(code));
    }

    @Test
    public void typeFromVendorUrl() {
        assertEquals("0xac", BindDeviceUtil.getDeviceTypeFromQrcode("HTTP://qrcode.vendor.example/index.html?v=1&type=0000AC11"));
        // A URL without v=1, on another host, or with a type field of only four characters yields
        // null. Scheme and hex case are ignored, and the result comes back in lower case.
        assertNull(BindDeviceUtil.getDeviceTypeFromQrcode("http://qrcode.vendor.example/index.html?type=0000ac11"));
        assertNull(BindDeviceUtil.getDeviceTypeFromQrcode("http://other.example/index.html?v=1&type=0000ac11"));
        assertNull(BindDeviceUtil.getDeviceTypeFromQrcode("http://qrcode.vendor.example/index.html?v=1&type=00ac"));
    }

    @Test
    public void typeFromSsid() {
        // From an SSID the type is upper case, and a bare prefix with nothing after it gives 0xFF.
        assertEquals("0xAC", BindDeviceUtil.getDeviceTypeFromSSID("midea_ac_1234"));
        assertEquals("0xFF", BindDeviceUtil.getDeviceTypeFromSSID("midea"));
    }
}
