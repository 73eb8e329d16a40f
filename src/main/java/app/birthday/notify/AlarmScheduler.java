/*
 * Works out when a birthday reminder fires next, saves that time and status through the DAO, and
 * registers a wake-up alarm that broadcasts to AlarmReceiver. scheduleReminder computes the
 * calendar, stores it, then hands it to scheduleAlarm. cancelAlarm removes an alarm when it gets
 * the same notification id and an intent that matches the one scheduled.
 */
package app.birthday.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.birthday.db.CumpleDao;
import app.birthday.model.Reminder;

import com.dalmetro.calendario_cumple.clases.AlarmReceiver;

import java.util.Calendar;

public class AlarmScheduler {

    public static void cancelAlarm(Context context, Intent intent, int notificationId) {
        // getBroadcast finds the registered PendingIntent only when the request code and the
        // intent match; extras are not compared, and cancel needs that same object.
        PendingIntent logicalIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(logicalIntent);
    }

    public static void scheduleAlarm(Context context, Intent intent, int notificationId, Calendar cal) {
        PendingIntent pendingIntent;
        // Set before getBroadcast so that FLAG_UPDATE_CURRENT writes this id into the extras the
        // receiver gets.
        intent.putExtra("NOTIFICATION_ID", notificationId);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //if in Doze mode it will fire with this
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, plain set may be delayed and batched, so setExact keeps the
            // requested time.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        } else {
            // Before KitKat, set already fires at the exact time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        }
    }

    public static void scheduleReminder(Context context, Reminder item, CumpleDao dao) {
        Calendar cal;
        String status;
        // The alarm was on the birthday and no advance notice is wanted, so the same time next
        // year is booked and the status stays "N".
        if (item.getDaysUntil() == 0) {
            cal = DateFormatter.parseDateTime(item.getAlarmDateTime());
            cal.set(Calendar.SECOND, 0);
            cal.add(Calendar.YEAR, 1);
            status = "N";
        } else if (item.getStatus().equals("N") ) {
            // The on-the-day alarm has fired, so the next one is daysUntil days before next year's
            // birthday. For example, a 10 May alarm with daysUntil 3 moves to 10 May next year and
            // then to 7 May, with status "A".
            cal = DateFormatter.parseDateTime(item.getAlarmDateTime());
            cal.set(Calendar.SECOND, 0);
            cal.add(Calendar.YEAR, 1); // first advance one year
            cal.add(java.util.Calendar.DAY_OF_YEAR, item.getDaysUntil() * -1);
            status = "A";
        } else {
            // An advance alarm has fired, so daysUntil days are added to reach the birthday
            // itself. For example, 7 May plus 3 gives 10 May, with status "N".
            cal = DateFormatter.parseDateTime(item.getAlarmDateTime());
            cal.set(Calendar.SECOND, 0);
            cal.add(java.util.Calendar.DAY_OF_YEAR, item.getDaysUntil());
            status = "N";
        }

        // Seconds were zeroed above, so this string matches the stored "HH:mm:00" form exactly.
        String alarmDate = DateFormatter.formatDateTime(cal);
        // The stored time and status are written before the alarm is set, so the row holds the
        // time the alarm will use.
        dao.updateAlarms(item.getNotificationId(), status, alarmDate);
        Intent intent = new Intent(context, AlarmReceiver.class);
        scheduleAlarm(context, intent, item.getNotificationId(), cal);
    }
}
