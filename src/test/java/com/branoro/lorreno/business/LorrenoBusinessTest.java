/*
 * Covers two parts of the camera business layer: TimeHelper's time-of-day formatting and
 * LCHttpDataApi's device binding. The formatting test pins the default time zone and restores it
 * in finally so that other tests keep theirs. The binding tests depend on the OPENAPI_URL_PROPERTY
 * system property. When it is cleared, binding reports ERROR_NO_SERVER. When it points at a local
 * cloud server, a wrong security code yields CODE_WRONG, the right one yields 0, and the bound
 * device's single channel is listed.
 */
package com.branoro.lorreno.business;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.branoro.lorreno.business.entity.ChannelInfo;
import com.branoro.lorreno.business.utils.TimeHelper;
import com.lorreno.opensdk.cloud.LechangeCloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LorrenoBusinessTest {

    @Test
    public void recordBeginTimeIsShownAsTimeOfDay() {
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            Calendar c = Calendar.getInstance();
            // clear() zeroes every field, milliseconds included, so only the fields set next
            // decide the instant.
            c.clear();
            c.set(2026, Calendar.DECEMBER, 16, 7, 5, 9);
            // Each of hours, minutes and seconds is zero-padded to two digits, so 7:5:9 becomes
            // 07:05:09.
            assertEquals("07:05:09", TimeHelper.getTimeHMS(c.getTimeInMillis()));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void bindWithoutConfiguredCloudAddressReportsNoServer() {
        // Cleared so that a value left over from another test cannot supply an address.
        System.clearProperty(Business.OPENAPI_URL_PROPERTY);
        Integer code = LCHttpDataApi.bindDevice("5K0ABCDEF", "sc01").blockingFirst();
        assertEquals(Business.ERROR_NO_SERVER, code.intValue());
    }

    @Test
    public void deviceIsBoundWithItsSecurityCodeAndItsChannelListed() throws Exception {
        LechangeCloudServer cloud = new LechangeCloudServer();
        try {
            System.setProperty(Business.OPENAPI_URL_PROPERTY, cloud.url());
            cloud.registerDevice("5K0ABCDEF", "sc01");
            Business.getInstance().setToken(cloud.userToken("13800000000"));
            assertEquals(LechangeCloudServer.CODE_WRONG, LCHttpDataApi.bindDevice("5K0ABCDEF", "bad").blockingFirst().intValue());
            assertEquals(0, LCHttpDataApi.bindDevice("5K0ABCDEF", "sc01").blockingFirst().intValue());
            List<ChannelInfo> channels = Business.getInstance().getChannelList().blockingFirst();
            assertEquals(1, channels.size());
            // The channel id is the channel number 0, a dollar sign, then the serial.
            assertEquals("0$5K0ABCDEF", channels.get(0).getUuid());
        } finally {
            cloud.stop();
            System.clearProperty(Business.OPENAPI_URL_PROPERTY);
        }
    }
}
