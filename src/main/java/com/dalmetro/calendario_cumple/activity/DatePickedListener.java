package com.dalmetro.calendario_cumple.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import app.birthday.notify.DateFormatter;

import com.dalmetro.calendario_cumple.R;

import java.util.Calendar;
import java.util.Formatter;

/**
 * Writes the picked date back to the activity. The date must lie in the past unless the year is
 * hidden.
 */
class DatePickedListener implements DatePickerDialog.OnDateSetListener {

    final DatePickerClickListener listener;

    DatePickedListener(DatePickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int monthDay) {

        // Picker months are 0-based; the stored string needs 1–12 padded to two digits (month 3,
        // day 5 gives "-03-05").
        month = month + 1;
        // Save year, month (MM) and day (DD) of Birth
        listener.activity.birthDate = "" + year + "-" + new Formatter().format("%1$02d-%2$02d", month, monthDay);

        // Set date choosen to Calendar
        listener.activity.calendar.set(Calendar.YEAR, year);
        // Calendar months are 0-based again, so the earlier +1 is undone here.
        listener.activity.calendar.set(Calendar.MONTH, (month - 1));
        listener.activity.calendar.set(Calendar.DAY_OF_MONTH, monthDay);

        // Get system date
        Calendar todayDate = Calendar.getInstance();

        String dateDisplay;
        // birthDate and calendar are already updated at this point, whichever branch follows.
        if (listener.box.isChecked()) {
            dateDisplay = DateFormatter.formatDateMasked(listener.activity.birthDate);
            listener.text.setText(dateDisplay);
        } else {

            // Check if the date is lower to System Date
            if (listener.activity.calendar.getTime().before(todayDate.getTime())) {
                dateDisplay = DateFormatter.formatDateDisplay(listener.activity.birthDate);
                listener.text.setText(dateDisplay);
            } else {
                // Show a message indicating than day isn't valid option
                Toast message;
                message = Toast.makeText(listener.activity, listener.activity.getResources()
                        .getString(R.string.msje_date), Toast.LENGTH_LONG);
                // Show Message
                message.show();
                // Only the visible field is cleared. The rejected date remains in birthDate and
                // calendar.
                listener.text.setText("");
            }
        }

    }
}
