/*
 * Checks that MainActivity rewrites the stored birthday alarm only when the MyAPPVERSION
 * preferences hold an older value than the 19 a launch stores, and that it schedules the alarm
 * only when notifications are on. One row dated tomorrow is seeded, and before each launch the
 * test changes either the stored value or the notification switch.
 */
package com.dalmetro.calendario_cumple;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import app.birthday.db.CumpleDao;
import app.birthday.notify.DateFormatter;

import com.dalmetro.calendario_cumple.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** Version change: a start after an update rewrites the alarm times and reschedules them. */
@RunWith(RobolectricTestRunner.class)
public class UpdateStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final SharedPreferences version = app.getSharedPreferences("MyAPPVERSION", Context.MODE_PRIVATE);

    /**
     * Each call is a fresh start from the launcher intent, brought up by Robolectric's setup.
     */
    private void launch() {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    /**
     * Columns 7 and 8 hold insertCumple's seventh and eighth arguments, the state letter and the
     * alarm time, giving for example A 2000-01-01 07:00:00. Only the first row is read, since the
     * test inserts just one.
     */
    private static String alarmOf(CumpleDao dao) {
        Cursor c = dao.getAllByDateAsc();
        c.moveToFirst();
        String s = c.getString(7) + " " + c.getString(8);
        c.close();
        return s;
    }

    @Test
    public void onlyAVersionChangeRewritesAndReschedules() {
        Calendar bd = Calendar.getInstance();
        bd.add(Calendar.DAY_OF_YEAR, 1);
        String born = String.format("1990-%02d-%02d", bd.get(Calendar.MONTH) + 1, bd.get(Calendar.DAY_OF_MONTH));
        // This is the expected row after a rewrite: state N, tomorrow's year and month-day, and
        // the 8:15 setting zero-padded. Taking the year from tomorrow keeps the value right when
        // tomorrow falls in the next year.
        String rewritten = String.format("N %04d-%s 08:15:00", bd.get(Calendar.YEAR), born.substring(5));
        CumpleDao dao = new CumpleDao(app);
        int id = Integer.parseInt(dao.insertCumple("Ana", "1", born, "0", "Familia", "1", "A", "2000-01-01 07:00:00", null)[1]);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notificacion_activa", true).putString("timeAlarm", "8:15").commit();

        // First install, then the same version again: nothing rewritten, nothing scheduled.
        launch();
        assertEquals(19, version.getInt("app_first_time", 0));
        launch();
        assertEquals("A 2000-01-01 07:00:00", alarmOf(dao));
        assertEquals(0, alarms.getScheduledAlarms().size());

        // Update with notifications off: rewritten only.
        version.edit().putInt("app_first_time", 18).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notificacion_activa", false).commit();
        launch();
        assertEquals(rewritten, alarmOf(dao));
        assertEquals(0, alarms.getScheduledAlarms().size());

        // Update with notifications on: rewritten and scheduled at the new time.
        dao.updateAlarms(id, "A", "2000-01-01 07:00:00");
        version.edit().putInt("app_first_time", 18).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notificacion_activa", true).commit();
        launch();
        assertEquals(rewritten, alarmOf(dao));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // substring(2) drops the leading N and space, and the alarm must fire at that local date
        // and time.
        assertEquals(DateFormatter.parseDateTime(rewritten.substring(2)).getTimeInMillis(), alarms.getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(19, version.getInt("app_first_time", 0));
    }
}
