package com.evdero.darthkitty;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DKDateTimeTest {
    @Test
    public void parsesInAZoneAndCountsCalendarDays() {
        long t = DKDateTime.parseDateTimeToInstantWithTimeZone("yyyy-MM-dd HH:mm", "2024-03-01 23:30", "UTC");
        assertEquals(1709335800L, t);
        assertEquals(-1L, DKDateTime.parseDateTimeToInstantWithTimeZone("yyyy-MM-dd", "not a date", "UTC"));
        // 23:30 to 00:30 the next day is one calendar day apart in the device zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        assertEquals(1, DKDateTime.getNumberOfDaysBetween(t, t + 3600));
    }
}
