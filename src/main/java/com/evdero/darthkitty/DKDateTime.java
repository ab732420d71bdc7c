/*
 * Converts between Unix times in seconds and text, and counts calendar days between two such
 * times. Each method multiplies or divides by 1000 to move between seconds and the milliseconds
 * that Date and Calendar use. The formatting and parsing methods catch any exception, print its
 * stack trace and return a fixed value: an empty string when formatting, -1 when parsing.
 */
package com.evdero.darthkitty;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DKDateTime {
    @SuppressLint("SimpleDateFormat")
    public static String formatDateTime(String formatString, String language, long unixTimeSeconds) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(formatString,
                    new Locale(language));

            Date date = new Date();
            date.setTime(unixTimeSeconds * 1000);
            return sdf.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    @SuppressLint("SimpleDateFormat")
    public static int getNumberOfDaysBetween(long ts1, long ts2) {
        // Both times are moved to midnight in the default time zone before subtracting. So 23:00
        // on one day and 01:00 on the next count as one day apart.
        Date start = new Date(ts1 * 1000);
        Date end = new Date(ts2 * 1000);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date startNote = calendar.getTime();

        calendar = Calendar.getInstance();
        calendar.setTime(end);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date endNote = calendar.getTime();

        long diff = endNote.getTime() - startNote.getTime(); // result in millis
        // Rounding instead of truncating absorbs days that are 23 or 25 hours long under daylight
        // saving. A 23-hour gap gives about 0.958, which rounds to 1.
        return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
    }

    @SuppressLint("SimpleDateFormat")
    public static long parseDateTimeToInstantWithTimeZone(String formatString, String timeString, String timeZone) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(formatString);
            // An empty zone name selects the device default. A null name throws inside the try and
            // yields -1.
            if (timeZone.equals(""))
                sdf.setTimeZone(TimeZone.getDefault());
            else
                sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
            Date date = sdf.parse(timeString);

            return date.getTime() / 1000;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    @SuppressLint("SimpleDateFormat")
    public static long parseStandardDateTimeToInstant(String timeString, String formatString) {
        try {
            // No zone is set here, so the text is read in the default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat(formatString);
            Date date = sdf.parse(timeString);
            return date.getTime() / 1000;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

}
