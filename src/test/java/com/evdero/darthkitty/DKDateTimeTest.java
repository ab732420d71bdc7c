/*
 * Tests DKDateTime's parsing to epoch seconds, its localized formatting and its counting of
 * calendar days in the device zone. The default time zone is set for each case and restored in
 * finally. A failed parse returns -1, and a bad format pattern returns "".
 */
package com.evdero.darthkitty;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DKDateTimeTest {
    @Test
    public void formatsParsesAndCountsCalendarDays() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            long t = DKDateTime.parseDateTimeToInstantWithTimeZone("yyyy-MM-dd HH:mm", "2024-03-01 23:30", "UTC");
            // 2024-03-01 23:30 in UTC is 1709335800 seconds after the epoch.
            assertEquals(1709335800L, t);
            // An empty zone name gives the same instant as UTC here, where UTC is the default
            // zone.
            assertEquals(t, DKDateTime.parseDateTimeToInstantWithTimeZone("yyyy-MM-dd HH:mm", "2024-03-01 23:30", ""));
            // Paris is one hour ahead of UTC in March, so the same wall-clock time there comes
            // 3600 seconds earlier.
            assertEquals(t - 3600, DKDateTime.parseDateTimeToInstantWithTimeZone("yyyy-MM-dd HH:mm", "2024-03-01 23:30", "Europe/Paris"));
            assertEquals(t, DKDateTime.parseStandardDateTimeToInstant("2024-03-01T23:30", "yyyy-MM-dd'T'HH:mm"));
            assertEquals(-1L, DKDateTime.parseDateTimeToInstantWithTimeZone("yyyy-MM-dd", "not a date", "UTC"));
            assertEquals(-1L, DKDateTime.parseStandardDateTimeToInstant("not a date", "yyyy-MM-dd"));
            assertEquals("vendredi 1 mars 2024", DKDateTime.formatDateTime("EEEE d MMMM yyyy", "fr", t));
            assertEquals("", DKDateTime.formatDateTime("bad pattern q", "en", t));
            // 23:30 to 00:30 the next day is one calendar day apart in the device zone.
            assertEquals(1, DKDateTime.getNumberOfDaysBetween(t, t + 3600));

            // Across the spring-forward night the two midnights are 47 hours apart: still 2 days.
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            long march9Noon = DKDateTime.parseDateTimeToInstantWithTimeZone("yyyy-MM-dd HH:mm", "2024-03-09 12:00", "");
            // Adding 2 * 86400 - 3600 to noon on March 9 lands on noon on March 11 in local time,
            // because the night of March 10 is one hour short.
            assertEquals(2, DKDateTime.getNumberOfDaysBetween(march9Noon, march9Noon + 2 * 86400 - 3600));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
