/*
 * Opens a date picker on the birth-date field, starting at today's date. The chosen date goes to a
 * DateSetListener built around this listener, which reads back these three fields to update the
 * activity, the checkbox and the text field.
 */
package com.dalmetro.calendario_cumple.activity;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.Calendar;

class DateButtonListener implements View.OnClickListener {
    final NewData activity;
    final MaterialCheckBox checkBox;
    final EditText txtDate;

    DateButtonListener(NewData newData, MaterialCheckBox checkBox, EditText txtDate) {
        this.activity = newData;
        this.checkBox = checkBox;
        this.txtDate= txtDate;
    }

    @Override
    public void onClick(View view) {
        // Se obtiene el día actual para mostrarlo sobre el calendario
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // Se crea y muestra el control de calendario
        DatePickerDialog dialog =  new DatePickerDialog(activity, new DateSetListener(this), year, month, day);
        dialog.show();
    }

}
