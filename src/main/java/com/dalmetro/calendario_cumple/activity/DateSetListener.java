/*
 * Receives the date chosen in the picker and stores it on the activity, both as a "yyyy-MM-dd"
 * string and in the activity's shared calendar. It then fills the birth-date field. With the
 * no-year checkbox checked, the date is shown in masked form and no check is made. Otherwise the
 * date must fall before the current moment, or a warning is shown and the field is cleared.
 */
package com.dalmetro.calendario_cumple.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import app.birthday.notify.DateFormatter;

import com.dalmetro.calendario_cumple.R;

import java.util.Calendar;
import java.util.Formatter;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final DateButtonListener buttonListener;

    DateSetListener(DateButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public void onDateSet(DatePicker datepicker, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based, so adding one gives the calendar month. For example,
        // month index 0 and day 5 are written as "-01-05" after the year, each padded to two
        // digits.
        monthOfYear = monthOfYear + 1;
        NewData newData = buttonListener.activity;
        StringBuilder sb = new StringBuilder();
        Formatter f = new Formatter();
       newData.birthDate = sb.append(year).append("-").append(f.format("%1$02d-%2$02d", new Object[]{monthOfYear, dayOfMonth})).toString();

        this.buttonListener.activity.calendar.set(Calendar.YEAR, year);
        // The month is set back to zero-based for Calendar. The time of day already held in the
        // calendar is left as it was.
        this.buttonListener.activity.calendar.set(Calendar.MONTH, monthOfYear - 1);
        this.buttonListener.activity.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // Ahora se obtiene la fecha actual, para validar contra la de cumpleanios
        Calendar calend= Calendar.getInstance();

	    if (buttonListener.checkBox.isChecked()) { // Se utiliza un String diferente al mostrado por pantalla
		    buttonListener.txtDate.setText(DateFormatter.formatDateMasked(buttonListener.activity.birthDate));
	    } else {
            // La fecha de cumple debe ser anterior a hoy
            if (!buttonListener.activity.calendar.getTime().before(calend.getTime())) {
                Toast toast= Toast.makeText(buttonListener.activity, buttonListener.activity.getResources().getString(R.string.msje_date), Toast.LENGTH_LONG);
                toast.show();
                // birthDate and calendar keep the rejected date and only the field is emptied.
                // saveBirthday refuses an empty field, so the rejected date is never saved from
                // here.
                buttonListener.txtDate.setText("");
            }else{
                buttonListener.txtDate.setText(DateFormatter.formatDateDisplay(buttonListener.activity.birthDate)); // En caso contrario, se utiliza un formato diferente
            }
	    }
    }
}
