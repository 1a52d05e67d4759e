package com.branoro.lorreno.business;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.branoro.lorreno.business.utils.TimeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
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
            c.clear();
            c.set(2026, Calendar.DECEMBER, 16, 7, 5, 9);
            assertEquals("07:05:09", TimeHelper.getTimeHMS(c.getTimeInMillis()));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void bindWithoutConfiguredCloudAddressReportsNoServer() {
        System.clearProperty(Business.OPENAPI_URL_PROPERTY);
        Integer code = LCHttpDataApi.bindDevice("5K0ABCDEF", "sc01").blockingFirst();
        assertEquals(Business.ERROR_NO_SERVER, code.intValue());
    }
}
