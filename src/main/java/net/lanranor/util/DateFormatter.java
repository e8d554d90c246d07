/*
 * String helpers for times. They reformat text from one pattern to another in the default locale,
 * normalize AM/PM markers, and format epoch milliseconds in a named time zone.
 */
package net.lanranor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

    public static String format(String unixTimestamp, String fromFormat, String toFormat) {
        SimpleDateFormat fromInputFormat = new SimpleDateFormat(fromFormat, Locale.getDefault());
        SimpleDateFormat toInputFormat = new SimpleDateFormat(toFormat, Locale.getDefault());

        try {
            Date date = fromInputFormat.parse(unixTimestamp);
            unixTimestamp = toInputFormat.format(date);
        } catch (ParseException e) {
            // On a parse failure the input string is returned unchanged.
            System.out.println("Parse Exception: " + e);
        }

        return unixTimestamp;
    }

    public static String correctTime(String time24) {
        // Normalize locale-specific AM/PM markers
        time24 = time24.replace("a.m.", "AM");
        time24 = time24.replace("p.m.", "PM");
        // The spaced forms are normalized as well, so "9:00 a. m." becomes "9:00 AM".
        time24 = time24.replace("a. m.", "AM");
        time24 = time24.replace("p. m.", "PM");

        time24 = time24.replace("am", "AM");
        time24 = time24.replace("pm", "PM");

        return time24;
    }

    public static String format(long unixTimestamp, String format, String timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        // For example, 0 with "HH:mm" and "UTC" gives "00:00"; an unrecognized zone id falls back
        // to GMT.
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(unixTimestamp);
    }
}
