/*
 * Shows the preference screen from R.xml.preferences under a toolbar laid over the list, with two
 * panes on extra-large screens. Listeners keep the stored alarms in step with the settings.
 * Switching "notificacion_activa" on rewrites every alarm time from "timeAlarm" and schedules all
 * alarms, while switching it off cancels each one. A new time rewrites the times and reschedules
 * only while notifications are on, and "restaurar_notifi" asks for confirmation before the same
 * rewrite and reschedule. The ringtone entry's summary shows the chosen sound's title, or silent
 * when the value is empty.
 */
package com.dalmetro.calendario_cumple.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.birthday.db.CumpleDao;
import app.birthday.notify.AlarmScheduler;
import app.birthday.notify.DateFormatter;

import com.dalmetro.calendario_cumple.R;
import com.dalmetro.calendario_cumple.clases.AlarmReceiver;
import com.dalmetro.calendario_cumple.clases.DelegatePreferenceActivity;
import com.dalmetro.calendario_cumple.clases.TimePreference;

import java.util.Calendar;

public class SettingsActivity extends DelegatePreferenceActivity {
    /**
     * Set in onCreate and used by the restore listener's AlertDialog.Builder, which needs this
     * activity's context rather than the application one.
     */
    Context context;

    /**
     * Pads the saved "timeAlarm" (default "7:0") to a form such as "07:00:00" and writes it to
     * every row before scheduling. rescheduleAlarms reads the times back from the rows, so this
     * order is required. It schedules whether or not notifications are switched on.
     */
    private void rescheduleAlarmsFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String timeAlarm = prefs.getString("timeAlarm", "7:0");
        String[] ss_time = timeAlarm.split(":");
        String sstimeAlarm = String.format("%02d", Integer.parseInt(ss_time[0])) + ":"
                + String.format("%02d", Integer.parseInt(ss_time[1])) + ":00";

        CumpleDao controller = new CumpleDao(getApplicationContext());
        controller.updateAlarmTimes(sstimeAlarm);
        rescheduleAlarms(controller);
    }

    /**
     * Schedules one alarm per row, under the row id from column 0, at the date-time in column 8
     * with seconds cleared. The confirmation toast appears only when at least one row exists, and
     * the cursor is closed either way.
     */
    private void rescheduleAlarms(CumpleDao controller) {
        int idNo;
        String sDesc;
        Cursor cursor = controller.getAllByDateAsc();

        if (cursor.moveToFirst()) {
            do {
                idNo = Integer.parseInt(cursor.getString(0));
                sDesc = cursor.getString(8);
                Intent intent = new Intent(getBaseContext(), AlarmReceiver.class);
                Calendar c = DateFormatter.parseDateTime(sDesc);
                c.set(Calendar.SECOND, 0);
                AlarmScheduler.scheduleAlarm(getBaseContext(), intent, idNo, c);
            } while (cursor.moveToNext());
            Toast.makeText(getApplicationContext(), R.string.alert_notifi_restore, Toast.LENGTH_SHORT).show();
        }
        cursor.close();
    }

    /**
     * Keeps only the size bits of screenLayout; only the XLARGE bucket passes, so LARGE screens
     * show a single pane.
     */
    private static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;

	}

    /**
     * Inflating with the content root attaches the toolbar on top of the preference list, which is
     * why onCreate pads the list's top.
     */
    private void setupToolbar() {
        ViewGroup root = findViewById(android.R.id.content);
        getLayoutInflater().inflate(R.layout.toolbar, root);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_action_back_black);

	}

	@Override
	public boolean onIsMultiPane() {
		return isLargeScreen(this);
	}

	/**
	 * Home, the toolbar's back icon, falls back to onBackPressed only when the superclass did not
	 * handle it, and is reported as handled in both cases.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();
		boolean result = super.onMenuItemSelected( featureId, item );
		switch (id) {
			case android.R.id.home: {
				if (!result) {
					onBackPressed();
				}
				result = true;
				break;
			}
		}
		return( result );
	}

	@Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			// dark status bar icons on a light background
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			// finally change the color
			window.setStatusBarColor(this.getResources().getColor(R.color.white));
		}

		setupToolbar();
        addPreferencesFromResource(R.xml.preferences);

		context = this;

		// 2dp converted to pixels for this screen's density; the same value is used for both sides
		// and the bottom.
		int horizontalPadding = (int) TypedValue.applyDimension(
		        TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		int verticalPadding = (int) TypedValue.applyDimension(
		        TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

		// The top padding is the vertical margin plus 30, converted as dp, which leaves room for
		// the toolbar laid over the list.
		int verticalListPadding = (int) TypedValue.applyDimension(
		        TypedValue.COMPLEX_UNIT_DIP,
				(int) getResources().getDimension(R.dimen.activity_vertical_margin)+30, getResources().getDisplayMetrics());

	    getListView().setPadding(horizontalPadding, verticalListPadding, horizontalPadding, verticalPadding);

        SwitchPreference notifSwitch = (SwitchPreference) findPreference("notificacion_activa");

        if (notifSwitch != null) {
            notifSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    int idNo = 0;
                    // newValue is the switch's new state; its string form "true" means it is being
                    // switched on, which reuses the saved time.
                    if (newValue.toString().equals("true")) {
                        rescheduleAlarmsFromPrefs();
                    } else {
                        // Cancels each row's alarm under its plain row id from column 0. An empty
                        // table cancels nothing but still shows the toast.
                        CumpleDao controller = new CumpleDao(getApplicationContext());
                        Cursor cursor = controller.getAllByDateAsc();
                        if (cursor.moveToFirst()) {
                            do {
                                idNo = Integer.parseInt(cursor.getString(0));
                                Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
                                AlarmScheduler.cancelAlarm(getApplicationContext(), intent, idNo);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        Toast.makeText(getApplicationContext(), R.string.notifications_cancel, Toast.LENGTH_LONG).show();
                    }

                    return true;
                }

            });
        }
        RingtonePreference ringtone = (RingtonePreference) findPreference("notification_ringtone");

        SharedPreferences prefs_ringtone = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // When nothing is stored, the notification plays the default sound, so that is shown.
        String ringtoneUri = prefs_ringtone.getString("notification_ringtone", Settings.System.DEFAULT_NOTIFICATION_URI.toString());

        if (ringtone instanceof RingtonePreference) {
            // An empty stored value means silent. A URI that RingtoneManager cannot resolve gives
            // a null summary.
            if (TextUtils.isEmpty(ringtoneUri)) {
                ringtone.setSummary(R.string.pref_ringtone_silent);
            } else {
                Ringtone ringtones = RingtoneManager.getRingtone(ringtone.getContext(), Uri.parse(ringtoneUri));
                ringtone.setSummary(ringtones == null ? null : ringtones.getTitle(ringtone.getContext()));
            }
        }

        if (ringtone != null) {
            ringtone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String stringValue = newValue.toString();

                    if (TextUtils.isEmpty(stringValue)) {
                        // Empty values correspond to 'silent' (no ringtone).
                        preference.setSummary(R.string.pref_ringtone_silent);

                    } else {
                        Ringtone ringtone = RingtoneManager.getRingtone(
                                preference.getContext(), Uri.parse(stringValue));

                        preference.setSummary(ringtone == null ? null : ringtone.getTitle(preference.getContext()));
                    }
                    return true;
                }
            });
        }


        TimePreference timeAlarm = (TimePreference) findPreference("timeAlarm");
        if (timeAlarm != null) {
            timeAlarm.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is parsed instead of prefs, because the change listener runs before
                    // the new time is saved. "7:5" becomes "07:05:00". Alarms are set again only
                    // while notifications are on.
                    String[] ss_time = newValue.toString().split(":");
                    String sstimeAlarm = String.format("%02d", Integer.parseInt(ss_time[0])) + ":" + String.format("%02d", Integer.parseInt(ss_time[1])) + ":00";
                    CumpleDao controller = new CumpleDao(getApplicationContext());
                    controller.updateAlarmTimes(sstimeAlarm);
                    // Read from preferences because the switch's value is already saved by the
                    // time the time changes.
                    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("notificacion_activa", false)) {
                        rescheduleAlarms(controller);
                    }
                    return true;
                }
            });
        }

        Preference restaurar = findPreference("restaurar_notifi");
        if (restaurar != null) {
            restaurar.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference arg0) {
                    // Yes runs the same rewrite-and-schedule as switching notifications on, even
                    // while they are off; No only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(getApplicationContext().getResources().getString(R.string.alert_restore_notifi));
                    builder.setTitle(getResources().getString(R.string.title_notifi_restore));
                    builder.setPositiveButton(getApplicationContext().getString(R.string.rpta_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            rescheduleAlarmsFromPrefs();
                        }
                    });
                    builder.setNegativeButton(getApplicationContext().getString(R.string.rpta_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    return true;
                }
            });
        }
	}
}
