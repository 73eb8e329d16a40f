/*
 * Converts between Calendar values and the "yyyy-MM-dd HH:mm:ss" text used for alarm times, and
 * rewrites "yyyy-MM-dd" dates as day/month/year for display. formatDateTime always writes the
 * seconds as 00, so parsing and then formatting drops any seconds.
 */
package app.birthday.notify;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class DateFormatter {

    // format "yyyy-MM-dd HH:mm:00"
    public static String formatDateTime(Calendar cal) {
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // Month and day are zero-padded to two digits, so month 5 and day 7 give "05-07"; the year
        // is written unpadded.
        String shortDate = year + "-" + new Formatter().format("%1$02d-%2$02d", month, dayOfMonth);
        String shortTime = new Formatter().format("%1$02d:%2$02d", hour, minute) + ":00";

        return shortDate + " " + shortTime;
    }

    // format "yyyy-MM-dd HH:mm:ss"
    public static Calendar parseDateTime(String text) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        try {
            // Slashes are converted so that "yyyy/MM/dd HH:mm:ss" input also parses. A null text
            // throws here.
            String dateTime = text.replace("/","-");
            Date curDate = sdf.parse(dateTime);
            cal.setTime(curDate);
        } catch (ParseException e) {
            // On a parse failure the error is only printed, and cal still holds the current time,
            // so callers get "now" instead of an exception.
            e.printStackTrace();
        }
        return cal;
    }

    public static String formatDateDisplay(String date) {
        // Needs at least ten characters in yyyy-MM-dd layout, so "yyyy-05-07" becomes
        // "07/05/yyyy". Shorter input throws StringIndexOutOfBoundsException.
        return date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4);
    }

    public static String formatDateMasked(String date) {
        // Hides the year, so "yyyy-05-07" becomes "07/05/----".
        return date.substring(8, 10) + "/" + date.substring(5, 7) + "/----";
    }
}
