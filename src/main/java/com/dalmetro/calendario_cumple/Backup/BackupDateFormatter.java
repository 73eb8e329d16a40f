package com.dalmetro.calendario_cumple.Backup;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats backup timestamps for display. The Context is used only to read the device's 12 or 24
 * hour setting.
 */
public class BackupDateFormatter {

    private Context context;

    public BackupDateFormatter(Context context) {
        this.context = context;
    }

    /** Formats date and time from a Java {@link Date} object as a long date, using a 12 or 24
     * hours format of time depending on the settings of the device.
     *
     * @param date Date to format in a String object.
     * @return The formatted date and time as a String.
     * */
    public String formatDateTime(Date date) {
        // The long date follows the default locale. The time comes after it, so 14:05 shows as
        // "14:05" in 24-hour mode and as "02:05 PM" or its locale equivalent otherwise.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        DateFormat timeFormat;

        if(android.text.format.DateFormat.is24HourFormat(this.context)) {
            timeFormat = new SimpleDateFormat("HH:mm");
        } else {
            timeFormat = new SimpleDateFormat("hh:mm a");
        }

        return dateFormat.format(date) + " " + timeFormat.format(date);
    }
}
