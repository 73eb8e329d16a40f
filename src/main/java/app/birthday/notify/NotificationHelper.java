/*
 * Builds and posts the Android notification for a birthday reminder, together with the helpers it
 * needs. These are a notification channel on Android O and newer, a round copy of the contact
 * photo, and the text for an on-the-day or an advance reminder. showNotification chooses its text
 * from the reminder's status and reads user preferences for vibration, ringtone and waking the
 * screen. Tapping the notification opens MainActivity with the notification id. cancelNotification
 * removes a posted notification using that same id.
 */
package app.birthday.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import app.birthday.model.Reminder;

import com.dalmetro.calendario_cumple.R;
import com.dalmetro.calendario_cumple.activity.MainActivity;

import java.util.Calendar;

public class NotificationHelper {

    /**
     * Used as the wake lock tag in showNotification.
     */
    public static String logTag = "TAG";

    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        // Config value ARGB_8888 indicates a 32-bit bitmap
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the alpha of this colour matters, because SRC_IN keeps source pixels only where the
        // mask is opaque; any opaque colour would work.
        final int color = 0xffff0000;
        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the output to fully transparent, so everything outside the oval ends with zero
        // alpha.
        canvas.drawARGB(0, 0, 0, 0);
        // draw the circular mask
        paint.setColor(color);
        // The oval fills the whole bounds, so a square bitmap gives a circle and a non-square one
        // gives an ellipse.
        canvas.drawOval(rectF, paint);

        // keep only the source pixels that fall inside the circle
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The input is recycled here, so callers must use only the returned bitmap afterwards.
        bitmap.recycle();
        return output;
    }

    private static Bitmap decodeBitmap(byte[] bb) {
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bb, 0, bb.length);
    }
    public static String createChannel(Context context, SharedPreferences prefs) {
        // Channels exist only from Android O on. Below that, null is returned and passed to the
        // compat builder, which ignores the channel id on older versions.
        if ( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O ) {
            return null;
        }
        String name = context.getResources().getString(R.string.header_nav_title);
        String description = context.getResources().getString(R.string.notificaciones_descrip_chaanel);
        String CHANNEL_ID = "channel_calendario_1";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // Android keeps the settings of a channel from when it was first created. Re-creating it
        // with the same id later does not change its vibration setting, even if the preference has
        // changed.
        boolean vibrator = prefs.getBoolean("vibrar_ok", false);
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
        mChannel.setDescription(description);
        mChannel.enableVibration(vibrator);
        // On the lock screen, the notification's content is hidden at channel level.
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(mChannel);
        // showNotification passes this id to the builder, so the notification is posted on this
        // channel.
        return CHANNEL_ID;
    }

    /**
     * Shifts alarmDateTime forward by daysAhead days and keeps the first ten characters. For
     * example, a 7 May time with daysAhead 3 gives "(yyyy-05-10)".
     */
    public static String formatBirthdayDate(Context context, String alarmDateTime, int daysAhead) {
        Calendar calTmp = DateFormatter.parseDateTime(alarmDateTime);
        calTmp.add(Calendar.DAY_OF_YEAR, daysAhead);
        String birthDate = DateFormatter.formatDateTime(calTmp);
        birthDate = "(" + birthDate.substring(0, 10) + ")"; // yyyy-MM-dd

        return birthDate;
    }

    /**
     * Returns "" unless yearFlag is "1" and the computed age is positive, so a hidden year or a
     * birth year not yet reached shows nothing. Age 1 uses title_age and larger ages use
     * title_age2; for age 30 the result is "(30 " followed by that string and ")".
     */
    public static String formatAgeText(String yearFlag, String birthDate, Context context) {
        String edad = "";
        if (yearFlag.equals("1")) {
            // The midnight time is appended because parseDateTime needs the full date-time
            // pattern, so birthDate must be yyyy-MM-dd or the slash form.
            Calendar cal = DateFormatter.parseDateTime(birthDate + " 00:00:00");
            int age = AgeCalculator.computeAgeYears(cal);
            if (age > 0) {
                if (age == 1) {
                    edad = "(" + age + " " + context.getResources().getString(R.string.title_age) + ")";
                } else {
                    edad = "(" + age + " " + context.getResources().getString(R.string.title_age2) + ")";
                }
            }
        }
        return edad;
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    public static void showNotification(Context context, Reminder item) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Called on every notification; on versions before O it returns null.
        String channel = createChannel(context, prefs);
        String title;
        String bigText;
        String bigContentTitle;
        int notificationId = item.getNotificationId();
        // "N" is the on-the-day reminder and shows the name with the age. Any other status is an
        // advance reminder and shows the birthday date, found by adding daysUntil days to the
        // alarm time.
        if (item.getStatus().equals("N")) {
            title = context.getResources().getString(R.string.title_hoy_notifi);
            bigText = item.getName() + " " + formatAgeText(item.getYearFlag(), item.getBirthDate(), context);
            bigContentTitle = title;
        } else {
            title = context.getResources().getString(R.string.title_next_cumple);
            bigText = item.getName() + " " + formatBirthdayDate(context, item.getAlarmDateTime(), item.getDaysUntil());
            bigContentTitle = title;
        }
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(bigText);
        bigTextStyle.setBigContentTitle(bigContentTitle);
        bigTextStyle.setSummaryText(title);
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("NOTIFICATION_ID", item.getNotificationId());
        resultIntent.putExtra("NOTIFICATION_DISMISS", true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Using the notification id as the request code keeps one PendingIntent per reminder. With
        // a shared code, FLAG_UPDATE_CURRENT would overwrite the extras of other reminders'
        // intents.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, item.getNotificationId(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel);
        com.dalmetro.calendario_cumple.clases.NotificationStyler.applyStyle(builder);
        Bitmap icon;
        byte[] photo = item.getPhoto();
        // With a stored photo, the large icon is that photo cut to a circle; otherwise it is the
        // round launcher icon.
        if (photo != null) {
            icon = decodeBitmap(photo);
            icon = toCircleBitmap(icon);
        } else {
            icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_round);
        }
        builder.setStyle(bigTextStyle);
        builder.setContentTitle(bigContentTitle);
        builder.setContentText(bigText);
        builder.setSmallIcon(R.mipmap.ic_launcher_round);
        builder.setLargeIcon(icon);
        builder.setContentIntent(resultPendingIntent);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setColor(context.getResources().getColor(R.color.colorPrimary));
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        String defaultRingtoneUri = prefs.getString("notification_ringtone", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        // The preference defaults to the system notification sound; an empty stored value skips
        // setSound.
        if (defaultRingtoneUri.length() != 0) {
            builder.setSound(Uri.parse(defaultRingtoneUri));
        }
        if (prefs.getBoolean("vibrar_ok", false)) {
            // The values are milliseconds alternating pause and vibration, starting with a pause:
            // wait 100, vibrate 200, wait 300, vibrate 400, and so on.
            long [] pattern1 = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
            builder.setVibrate(pattern1);
        }
        Notification notification = builder.build();
        // Posting with the reminder's id means a later notification for the same reminder replaces
        // this one, and cancelNotification with that id removes it.
        notificationManager.notify(notificationId, notification);
        // When led_ok is on, the screen is woken with a full wake lock. The timed acquire releases
        // it by itself after 15000 ms, so no release call follows.
        if (prefs.getBoolean("led_ok", false)) {
            PowerManager pManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pManager.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP, logTag);
            //acquire the lock
            wakeLock.acquire(15000);
        }
    }
}
