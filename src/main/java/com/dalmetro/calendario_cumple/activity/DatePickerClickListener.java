package com.dalmetro.calendario_cumple.activity;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.checkbox.MaterialCheckBox;

//Display Date Picker and Send Data Choesed
class DatePickerClickListener implements View.OnClickListener {

    final EditCumple activity;
    final MaterialCheckBox box;
    final EditText text;

    DatePickerClickListener(EditCumple activity,
                            final MaterialCheckBox box, final EditText text) {
        this.activity = activity;
        this.box = box;
        this.text = text;
    }

    /**
     * Opens the picker on the stored birth date, read from fixed positions of "yyyy-MM-dd":
     * characters 0-4 year, 5-7 month, 8-10 day.
     */
    @Override
    public void onClick(View v) {
        // Year of the current birth date
        int year = Integer.parseInt(activity.birthDate.toString().substring(0, 4));

        // Month of the current birth date
        int month = Integer.parseInt(activity.birthDate.toString().substring(5, 7)) - 1;

        // Day of the current birth date
        int day = Integer.parseInt(activity.birthDate.toString().substring(8, 10));

        // DatePickerDialog months are 0-based, hence the month minus 1 above, so "07" opens on
        // index 6.
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickedListener(this), year, month, day);
        dialog.show();
    }
}
