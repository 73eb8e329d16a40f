/*
 * Stores a time of day as an "H:M" string preference, edited through a TimePicker dialog.
 * onSetInitialValue parses the saved or default string into hora and minuto, and
 * onCreateDialogView builds the picker. onBindDialogView loads the two fields into the picker, and
 * a positive close writes the chosen time back only if the change listener accepts it.
 */
package com.dalmetro.calendario_cumple.clases;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.dalmetro.calendario_cumple.R;

public class TimePreference extends DialogPreference
{
    private int hora = 0;
    private int minuto = 0;
    private TimePicker picker = null;

    public TimePreference(Context context, AttributeSet atributes)
    {
        super(context, atributes);
        setPositiveButtonText(context.getResources().getString(R.string.date_option_show));
        setNegativeButtonText(context.getResources().getString(R.string.date_option_cancel));
    }

    public static int parseHour(String time)
    {
        // Reads the text before the first colon, so "07:30" gives 7; text with non-digits there
        // throws NumberFormatException.
        return Integer.parseInt(time.split(":")[0]);
    }

    public static int parseMinute(String time)
    {
        // A string with no colon has no index 1, so this throws.
        return Integer.parseInt(time.split(":")[1]);
    }

    @Override
    protected void onBindDialogView(View view)
    {
        super.onBindDialogView(view);
        // picker was assigned in onCreateDialogView, which DialogPreference calls before binding
        // the dialog view.
        picker.setCurrentHour(hora);
        picker.setCurrentMinute(minuto);
    }

    @Override
    protected View onCreateDialogView()
    {
        picker = new TimePicker(getContext());
        return(picker);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);

        if (positiveResult)
        {
            hora = picker.getCurrentHour();
            minuto = picker.getCurrentMinute();
            // The parts are not zero-padded, so 7:05 is stored as "7:5", which parseHour and
            // parseMinute still read back as 7 and 5.
            String hora_string = String.valueOf(hora) + ":" + String.valueOf(minuto);

            if (callChangeListener(hora_string))
                persistString(hora_string);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
    {
        String time;
        if (restorePersistedValue) {
            if (defaultValue == null) {
                // With nothing persisted and no default, "00:00" is used, which gives 0 and 0.
                time = getPersistedString("00:00");
            } else {
                time = getPersistedString(defaultValue.toString());
            }
        }
        else
            time = defaultValue.toString();

        hora = parseHour(time);
        minuto = parseMinute(time);
    }
}
