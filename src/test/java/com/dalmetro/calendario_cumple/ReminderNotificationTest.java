/*
 * Drives one reminder from alarm to tap under Robolectric. A row is inserted through CumpleDao,
 * and its alarm is scheduled through AlarmScheduler with an AlarmReceiver intent. The recorded
 * PendingIntent is then sent by hand and the main looper drained, so the receiver's work runs
 * before the checks. Each test checks the posted notification's channel, title, text and large
 * icon, the row's new status and alarm time, and the alarm registered for that time. The first
 * test also counts the local refresh broadcast and follows the notification's tap into
 * MainActivity, which removes the notification.
 */
package com.dalmetro.calendario_cumple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.birthday.db.CumpleDao;
import app.birthday.notify.AlarmScheduler;
import app.birthday.notify.DateFormatter;

import com.dalmetro.calendario_cumple.activity.MainActivity;
import com.dalmetro.calendario_cumple.clases.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

/** The reminder alarm fires, its notification is posted, the next alarm stored, and a tap dismisses it. */
@RunWith(RobolectricTestRunner.class)
public class ReminderNotificationTest {
    /**
     * The application, its notification manager and the shadow alarm manager are shared by fire()
     * and both tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The shadow only records alarms and never fires them, so fire() has to send the stored
     * PendingIntent itself.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Schedules the row's alarm as the app does and fires its PendingIntent as Android does. */
    private void fire(int id, String alarm) throws Exception {
        // Scheduling goes through the app's own AlarmScheduler call, so the PendingIntent that
        // fires is the one it builds, extras included, and not one made here.
        AlarmScheduler.scheduleAlarm(app, new Intent(app, AlarmReceiver.class), id, DateFormatter.parseDateTime(alarm));
        // Sending the scheduled alarm's operation delivers the broadcast to AlarmReceiver as the
        // system would when the trigger time arrives.
        alarms.getNextScheduledAlarm().operation.send();
        // Broadcast delivery and anything the receiver posts run on the main looper, so it is
        // drained before any assertion reads the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins status and alarm time, as in "N 2041-05-07 09:00:00", so one assertEquals checks both
     * columns.
     */
    private static String row(CumpleDao dao, int id) {
        return dao.getById(id).getStatus() + " " + dao.getById(id).getAlarmDateTime();
    }

    @Test
    public void birthdayTodayNotifiesReschedulesAndTapDismisses() throws Exception {
        Calendar now = Calendar.getInstance();
        // formatDateTime gives "yyyy-MM-dd HH:mm:ss", so the first ten characters are today's date
        // and the alarm is today at 07:00:00.
        String alarm = DateFormatter.formatDateTime(now).substring(0, 10) + " 07:00:00";
        // alarm.substring(4, 10) is "-MM-dd", so the birth date is today's month and day 28 years
        // back, which makes the expected age exactly 28.
        String born = (now.get(Calendar.YEAR) - 28) + alarm.substring(4, 10);
        CumpleDao dao = new CumpleDao(app);
        // Element 1 of insertCumple's result is the new row id. Days ahead "0" and status "N" make
        // this a plain birthday alarm with no photo.
        int id = Integer.parseInt(dao.insertCumple("Ana", "555", born, "0", "Familia", "1", "N", alarm, null)[1]);
        // A one-element array lets the anonymous receiver increment a counter held in an
        // effectively final local.
        final int[] refreshed = {0};
        // The receiver is registered before the alarm fires, so the refresh broadcast sent while
        // the alarm is handled is counted.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed[0]++;
            }
        }, new IntentFilter("BROADCAST_REFRESH"));

        fire(id, alarm);

        // The notification is posted under the row id, so the same id finds it again and later
        // shows that it was removed.
        Notification n = shadowOf(nm).getNotification(id);
        assertEquals("channel_calendario_1", n.getChannelId());
        assertEquals("Hoy es su cumpleaños", shadowOf(n).getContentTitle().toString());
        assertEquals("Ana (28 años)", shadowOf(n).getContentText().toString());
        // The row has no photo, yet the notification still carries a large icon.
        assertNotNull(n.getLargeIcon());
        // With no days ahead, handling the birthday alarm moves the row to the same time next year
        // and keeps status "N".
        Calendar next = DateFormatter.parseDateTime(alarm);
        next.add(Calendar.YEAR, 1);
        assertEquals("N " + DateFormatter.formatDateTime(next), row(dao, id));
        // The alarm now registered must trigger at next year's time, so the receiver also
        // schedules the next alarm, not just the row.
        assertEquals(next.getTimeInMillis(), alarms.getNextScheduledAlarm().getTriggerAtMs());
        // Exactly one refresh broadcast per fired alarm.
        assertEquals(1, refreshed[0]);

        // The user taps the notification: MainActivity opens and dismisses it.
        n.contentIntent.send();
        // Sending contentIntent only records the activity start, so the intent is read back and
        // used to launch the activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // MainActivity is built with the tapped intent so it sees the same extras. setup() runs it
        // through create, start and resume.
        Robolectric.buildActivity(MainActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(id));
    }

    @Test
    public void comingBirthdayShowsDateAndPhotoThenAlarmsOnTheDay() throws Exception {
        Calendar bd = Calendar.getInstance();
        // The birthday is three days ahead, matching the "3" days-ahead value and status "A", so
        // this alarm is the advance notice.
        bd.add(Calendar.DAY_OF_YEAR, 3);
        String born = String.format("1990-%02d-%02d", bd.get(Calendar.MONTH) + 1, bd.get(Calendar.DAY_OF_MONTH));
        // The advance alarm is today at 08:30:00, so firing it now is on time.
        String alarm = DateFormatter.formatDateTime(Calendar.getInstance()).substring(0, 10) + " 08:30:00";
        // A 40x40 PNG is stored as the row's photo. The icon width checked later shows the
        // notification uses it.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        CumpleDao dao = new CumpleDao(app);
        int id = Integer.parseInt(dao.insertCumple("Luis", "", born, "3", "Amigos", "0", "A", alarm, png.toByteArray())[1]);

        fire(id, alarm);

        Notification n = shadowOf(nm).getNotification(id);
        // day is the birthday's own date, with the year taken from bd. Near the year end this is
        // next year.
        String day = DateFormatter.formatDateTime(bd).substring(0, 10);
        assertEquals("Próximo cumpleaños", shadowOf(n).getContentTitle().toString());
        assertEquals("Luis (" + day + ")", shadowOf(n).getContentText().toString());
        assertEquals(40, n.getLargeIcon().loadDrawable(app).getIntrinsicWidth());
        // After the advance alarm fires, the row moves forward three days to the birthday at the
        // same time of day, and its status becomes "N".
        assertEquals("N " + day + " 08:30:00", row(dao, id));
        assertEquals(DateFormatter.parseDateTime(day + " 08:30:00").getTimeInMillis(), alarms.getNextScheduledAlarm().getTriggerAtMs());
    }
}
