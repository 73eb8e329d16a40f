/*
 * Robolectric test of the boot receiver. Three birthdays are stored: one with an alarm time two
 * hours past, one five days ahead and one with no alarm. The test then sends BOOT_COMPLETED twice.
 * With notifications off, nothing is scheduled. With them on, only the past alarm is scheduled, at
 * its stored time, as an RTC_WAKEUP alarm whose intent carries the row id.
 */
package com.dalmetro.calendario_cumple;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.birthday.db.CumpleDao;
import app.birthday.notify.DateFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** After BOOT_COMPLETED, with notifications on, the alarms whose time has passed are scheduled. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the single AlarmManager; it records every alarm set through the application
     * context.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper runs the receivers the broadcast reached before the asserts read
        // the alarm list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootSchedulesPassedAlarmsOnlyWhenNotificationsAreOn() {
        Calendar past = Calendar.getInstance();
        past.add(Calendar.HOUR_OF_DAY, -2);
        Calendar future = Calendar.getInstance();
        future.add(Calendar.DAY_OF_YEAR, 5);
        CumpleDao dao = new CumpleDao(app);
        // Element 1 of the array returned by insertCumple is parsed as the new row id.
        int due = Integer.parseInt(dao.insertCumple("Ana", "1", "1990-01-01", "0", "Familia", "1", "N", DateFormatter.formatDateTime(past), null)[1]);
        dao.insertCumple("Luis", "2", "1990-01-02", "0", "Familia", "1", "N", DateFormatter.formatDateTime(future), null);
        dao.insertCumple("Eva", "3", "1990-01-03", "0", "Familia", "1", "N", null, null);

        boot();
        // The notification preference has not been written yet, so the boot schedules nothing.
        assertEquals(0, alarms.getScheduledAlarms().size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notificacion_activa", true).commit();
        boot();
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm a = alarms.getNextScheduledAlarm();
        // The expected time goes through format and then parse, giving the same precision as the
        // stored string instead of the live millisecond value.
        assertEquals(DateFormatter.parseDateTime(DateFormatter.formatDateTime(past)).getTimeInMillis(), a.getTriggerAtMs());
        // The NOTIFICATION_ID extra ties the alarm back to the due row.
        assertEquals(due, shadowOf(a.operation).getSavedIntent().getIntExtra("NOTIFICATION_ID", 0));
        assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
    }
}
