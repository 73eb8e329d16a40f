/*
 * Drives the settings screen reached from MainActivity's drawer, and checks each switch against
 * the stored rows, the shadow alarm manager and toasts. click() taps a preference by key, and
 * setTime() answers the time dialog. Both drain the main looper, so effects can be read at once.
 * The single test runs in order: the ringtone summary, notifications on, a new time, notifications
 * off, a time change while off, restore, then vibrate and screen-on shaping a fired notification,
 * and finally the back arrow.
 */
package com.dalmetro.calendario_cumple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.birthday.db.CumpleDao;

import com.dalmetro.calendario_cumple.activity.MainActivity;
import com.dalmetro.calendario_cumple.activity.StartAndDrawerTest;
import com.dalmetro.calendario_cumple.activity.SettingsActivity;
import com.dalmetro.calendario_cumple.clases.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The settings screen reached from the drawer, its switches, time, restore and ringtone. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The application, alarm shadow and default preferences are shared by the test. The
     * preferences are written before the settings screen opens.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Finds the list position whose adapter item is the very Preference object for the key, and
     * clicks it. An unknown key clicks nothing.
     */
    private static void click(SettingsActivity a, String key) {
        ListView list = a.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == a.findPreference(key)) list.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setTime(SettingsActivity s, int hour, int minute) {
        click(s, "timeAlarm");
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's custom container holds the TimePicker as its first child.
        TimePicker picker = (TimePicker) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alarmOf(CumpleDao dao, int id) {
        return dao.getById(id).getAlarmDateTime();
    }

    @Test
    public void settingsFromDrawerDriveTheAlarms() {
        Calendar bd = Calendar.getInstance();
        // The birthday is tomorrow, so this year's date is still ahead and the rewritten alarm
        // stays in bd's year.
        bd.add(Calendar.DAY_OF_YEAR, 1);
        String born = String.format("1990-%02d-%02d", bd.get(Calendar.MONTH) + 1, bd.get(Calendar.DAY_OF_MONTH));
        CumpleDao dao = new CumpleDao(app);
        // Both rows start with a null alarm, so any alarm read later was written by the settings
        // actions.
        int ana = Integer.parseInt(dao.insertCumple("Ana", "1", born, "0", "Familia", "1", "N", null, null)[1]);
        int luis = Integer.parseInt(dao.insertCumple("Luis", "2", born, "0", "Amigos", "1", "N", null, null)[1]);
        // The time is stored unpadded as "9:30". An empty ringtone value is shown as "Silencio".
        prefs.edit().putString("timeAlarm", "9:30").putString("notification_ringtone", "").commit();

        // Picks the settings entry in MainActivity's drawer, and the started intent is checked
        // next.
        MainActivity main = StartAndDrawerTest.pick(R.id.nav_settings);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        Toolbar toolbar = s.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getNavigationIcon());

        assertEquals("Silencio", s.findPreference("notification_ringtone").getSummary().toString());

        // Notifications on: times rewritten from the time preference, one alarm per row.
        click(s, "notificacion_activa");
        // "9:30" becomes 09:30:00 on bd's year plus the birth month and day, for example born
        // "-MM-dd" giving "yyyy-MM-dd 09:30:00".
        assertEquals(String.format("%04d-%s 09:30:00", bd.get(Calendar.YEAR), born.substring(5)), alarmOf(dao, ana));
        assertEquals(alarmOf(dao, ana), alarmOf(dao, luis));
        // One alarm for each of the two rows.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals("Notificaciones programadas", ShadowToast.getTextOfLatestToast());

        // Alarm time 7:05: stored as "7:5", rows rewritten to 07:05:00 and rescheduled.
        setTime(s, 7, 5);
        // Hour and minute are stored without padding: 7 and 5 become "7:5", while the rows are
        // written as 07:05:00.
        assertEquals("7:5", prefs.getString("timeAlarm", null));
        assertTrue(alarmOf(dao, ana).endsWith(" 07:05:00"));

        // Off: every alarm cancelled.
        click(s, "notificacion_activa");
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals("Notificaciones desactivadas", ShadowToast.getTextOfLatestToast());
        // While off, a new time rewrites the rows but schedules nothing.
        setTime(s, 8, 0);
        assertTrue(alarmOf(dao, ana).endsWith(" 08:00:00"));
        // Rows still get the new time, but nothing is scheduled while notifications are off.
        assertEquals(0, alarms.getScheduledAlarms().size());

        // Restore asks first; yes schedules them again.
        click(s, "restaurar_notifi");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes on the restore prompt schedules both rows again, even though the on/off switch was
        // last set to off.
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Vibrate and screen-on switches shape the next notification.
        click(s, "vibrar_ok");
        click(s, "led_ok");
        // The broadcast goes straight to AlarmReceiver with the row id as NOTIFICATION_ID, so the
        // next notification is shaped by the switches just set.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("NOTIFICATION_ID", ana));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(ana));
        // Vibration shows on the channel, since the notification itself is checked through
        // channel_calendario_1.
        assertTrue(nm.getNotificationChannel("channel_calendario_1").shouldVibrate());
        // The screen-on switch shows as a held wake lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Back arrow closes the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        // Tapping the toolbar's ImageButton, the navigation arrow, finishes the activity.
        assertTrue(s.isFinishing());
    }
}
