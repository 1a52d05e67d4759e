/*
 * Checks that a count of seconds is formatted as zero-padded hours, minutes and seconds, for
 * example 3725 giving 01:02:05, and that negative counts show as zero.
 */
package com.branoro.ezcamera.list;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RemoteListUtilTest {

    @Test
    public void durationIsShownAsHoursMinutesSeconds() {
        assertEquals("01:02:05", RemoteListUtil.convToUIDuration(3725));
        assertEquals("00:00:59", RemoteListUtil.convToUIDuration(59));
    }

    @Test
    public void negativeDurationShowsZero() {
        assertEquals("00:00:00", RemoteListUtil.convToUIDuration(-5));
    }
}
