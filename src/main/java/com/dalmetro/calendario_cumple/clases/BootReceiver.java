/*
 * Re-arms pending reminder alarms when it receives a broadcast, but only while the
 * notificacion_activa preference is true; that preference defaults to false. For each pending
 * reminder, it parses the stored alarm date-time into a Calendar and zeroes the seconds. It then
 * hands the Calendar to AlarmScheduler with an AlarmReceiver intent and the reminder's
 * notification id.
 */
package com.dalmetro.calendario_cumple.clases;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.birthday.db.CumpleDao;
import app.birthday.model.Reminder;
import app.birthday.notify.AlarmScheduler;
import app.birthday.notify.DateFormatter;

import java.util.Calendar;
import java.util.List;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean isNotificationOn = preferences.getBoolean("notificacion_activa", false);

        if (isNotificationOn) {
            CumpleDao db = new CumpleDao(context);
            List<Reminder> alarms = db.getPendingAlarms();
            if (alarms.size() > 0) {
                // One intent object is built once and reused for every reminder in the loop.
                Intent i = new Intent(context, AlarmReceiver.class);

                for (Reminder cumpleañeros : alarms) {
                    Calendar cal = DateFormatter.parseDateTime(
                            cumpleañeros.getAlarmDateTime());
                    // Clearing the seconds puts the alarm on the start of the stored minute.
                    cal.set(Calendar.SECOND, 0);
                    AlarmScheduler.scheduleAlarm(context, i,
                            cumpleañeros.getNotificationId(), cal);
                }
            }
        }
    }
}
