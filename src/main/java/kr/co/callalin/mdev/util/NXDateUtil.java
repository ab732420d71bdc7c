package kr.co.callalin.mdev.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kr.co.callalin.mdev.log.NXLog;

public class NXDateUtil {

    public static String getCurrentTimeFormat(String format) {
        return formattedDate(new Date(), format);
    }

    public static String getTodayDateString(String format) {
        return formattedDate(new Date(), format);
    }

    public static String formattedDate(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /**
     * Reads time in fromFormat and writes it in toFormat. Text that does not parse is returned as
     * it was.
     */
    public static String formattedDate(String time, String fromFormat, String toFormat) {
        try {
            Date date = new SimpleDateFormat(fromFormat, Locale.US).parse(time);
            return formattedDate(date, toFormat);
        } catch (ParseException | NullPointerException e) {
            NXLog.error("formattedDate: " + e);
            return time;
        }
    }

    /**
     * Adds hours (may be negative) to time, read and written in format. Text that does not parse
     * is returned as it was.
     */
    public static String changeHour(String time, String format, int hours) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFormat.parse(time));
            calendar.add(Calendar.HOUR_OF_DAY, hours);
            return dateFormat.format(calendar.getTime());
        } catch (ParseException | NullPointerException e) {
            NXLog.error("changeHour: " + e);
            return time;
        }
    }
}
