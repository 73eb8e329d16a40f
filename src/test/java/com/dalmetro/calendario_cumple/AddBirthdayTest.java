/*
 * Robolectric tests that drive the add-birthday screen the way a user fills it in. open() starts
 * MainActivity, clicks its add menu item and builds NewData from the intent that click started.
 * pickDate, text and save wrap the date dialog, reading a field and the save button; save returns
 * the latest toast, which is the validation or success message. The tests check the stored row's
 * columns, the photo blob, the scheduled alarm, the order of the save checks, and
 * calculateNotificationDate against the independent computation in expected().
 */
package com.dalmetro.calendario_cumple;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalmetro.calendario_cumple.activity.MainActivity;
import com.dalmetro.calendario_cumple.activity.NewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

import app.birthday.db.CumpleDao;
import app.birthday.notify.DateFormatter;

import static org.junit.Assert.*;

/** Menu add → NewData, through the form as a user fills it. */
@RunWith(RobolectricTestRunner.class)
public class AddBirthdayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept across calls within one test, so the three passes of the photo test reuse one
     * MainActivity instead of building a new one each time.
     */
    private MainActivity main;

    private NewData open() {
        new CumpleDao(app);
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(main).clickMenuItem(R.id.action_add);
        // The intent started by the menu click becomes NewData's launch intent, so NewData sees
        // exactly what MainActivity put in it.
        return Robolectric.buildActivity(NewData.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Month is zero-based as in Calendar, so pickDate(a, 1990, 4, 7) shows as 07/05/1990. Idling
     * the main looper lets work posted by the dialog's listener run before the caller asserts.
     */
    private static void pickDate(Activity a, int y, int m, int d) {
        a.findViewById(R.id.txtFechaCump).performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(y, m, d);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String save(Activity a) {
        a.findViewById(R.id.btnGuardarCumple).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The alarm the app computes: the birthday (month m, day d) at h:mi this year, or next year
     *  once passed; n days early while this year's early day is ahead, and always once passed. */
    static String[] expected(int m, int d, int n, int h, int mi) {
        // Both calendars come from getInstance at nearly the same moment, so "now" here is the
        // time of the call, not of the save being checked.
        Calendar now = Calendar.getInstance();
        Calendar b = Calendar.getInstance();
        b.set(now.get(Calendar.YEAR), m, d, h, mi, 0);
        // Example with m=4, d=7, n=3, h=7 on 10 May: this year's 7 May 07:00 is not after now, so
        // passed is true and the date moves to next year's 7 May, then to next year's 4 May,
        // flagged "A".
        boolean passed = !b.after(now);
        if (passed) b.add(Calendar.YEAR, 1);
        b.add(Calendar.DAY_OF_YEAR, -n);
        // On 1 May, 4 May is still ahead, so the result is "A" with this year's 4 May. On 5 May
        // 08:00, 4 May is gone, so the 3 days are added back and the result is "N" with this
        // year's 7 May. When n is 0, the result is never early.
        boolean early = n > 0 && (passed || b.after(now));
        if (!early) b.add(Calendar.DAY_OF_YEAR, n);
        // %tF prints yyyy-MM-dd. The seconds are written as a literal 00, matching the zero
        // seconds set above.
        return new String[]{early ? "A" : "N", String.format("%tF %<tH:%<tM:00", b)};
    }

    @Test
    public void addsBirthday() {
        // Turning notifications on before the screen opens is what lets the save below be expected
        // to schedule an alarm.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notificacion_activa", true).commit();
        NewData a = open();
        // Without the camera and storage permissions the photo view stays disabled; the photo test
        // grants them and expects it enabled.
        assertFalse(a.findViewById(R.id.img_foto).isEnabled());
        assertEquals("Familia", text(a, R.id.dropdown_menu_categorias));
        ((EditText) a.findViewById(R.id.txtName)).setText("ana");
        ((EditText) a.findViewById(R.id.txtPhone)).setText(" 555 ");
        pickDate(a, 1990, 4, 7);
        // The zero-based month 4 shows as 05 in the dd/MM/yyyy field.
        assertEquals("07/05/1990", text(a, R.id.txtFechaCump));
        a.findViewById(R.id.txtFechaNotif).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.number_picker)).setValue(3);
        d.findViewById(R.id.btnOkDias).performClick();
        // The NumberPicker value chosen in the days dialog is copied into the notification-days
        // field as plain text.
        assertEquals("3", text(a, R.id.txtFechaNotif));

        assertEquals("Cumpleaños guardado", save(a));
        assertTrue(a.isFinishing());
        Cursor c = new CumpleDao(app).getAllByName();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The hour 7:00 is the alarm time expected when no timeAlarm preference is set;
        // notificationDateRules sets 9:5 and expects 9, 5 instead.
        String[] want = expected(4, 7, 3, 7, 0);
        // The expected values show that the name is stored capitalized, the phone trimmed, the
        // date as yyyy-MM-dd, the year flag as "1", then the early flag and the alarm time from
        // expected().
        assertArrayEquals(new String[]{"Ana", "555", "1990-05-07", "3", "Familia", "1", want[0], want[1]},
                new String[]{c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8)});
        // Column 9 holds the photo; no photo was picked, so it is null.
        assertNull(c.getBlob(9));
        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf((AlarmManager) app.getSystemService(Activity.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(DateFormatter.parseDateTime(want[1]).getTimeInMillis(), alarm.triggerAtTime);
        // The PendingIntent request code equals the row id, which keeps each birthday's alarm
        // distinct.
        assertEquals(c.getInt(0), Shadows.shadowOf(alarm.operation).getRequestCode());
        // The "count_register" counter in the "MyAPP" preferences is expected to go from 0 to 1
        // after the first save.
        assertEquals(1, app.getSharedPreferences("MyAPP", 0).getInt("count_register", 0));
    }

    @Test
    public void photoFromCameraAndGalleryIsSavedRemoveDropsIt() throws Exception {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x30 PNG serves both as the file the camera would write and as the gallery stream.
        // Either way, the stored photo is expected to be 150x150.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://gallery/images/1");
        // Registering the stream means that when the app opens the picked content URI, it reads
        // these PNG bytes.
        Shadows.shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // option 0 camera, 1 gallery; a third pass also removes the gallery photo (option 2)
        for (int pass = 0; pass < 3; pass++) {
            // Each pass saves a new row. The distinct names p0, p1 and p2 keep the duplicate check
            // from refusing passes after the first.
            NewData a = open();
            assertTrue(a.findViewById(R.id.img_foto).isEnabled());
            ((EditText) a.findViewById(R.id.txtName)).setText("p" + pass);
            pickDate(a, 1990, 4, 7);
            ((EditText) a.findViewById(R.id.txtFechaNotif)).setText("0");
            a.findViewById(R.id.img_foto).performClick();
            Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pass == 0 ? 0 : 1);
            ShadowLooper.idleMainLooper();
            // The photo choice is expected to start an activity for result. The intent captured
            // here is the one answered below.
            Intent sent = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
            if (pass == 0) {
                Uri out = sent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                // The camera result carries no data, so the test writes the image itself under
                // misImagenesPrueba/misFotos, using the name from the intent's EXTRA_OUTPUT URI.
                // It then reports RESULT_OK with a null intent.
                try (OutputStream os = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "misImagenesPrueba/misFotos/" + out.getLastPathSegment()))) {
                    os.write(png.toByteArray());
                }
                Shadows.shadowOf(a).receiveResult(sent, Activity.RESULT_OK, null);
            } else {
                Shadows.shadowOf(a).receiveResult(sent, Activity.RESULT_OK, new Intent().setData(picked));
            }
            if (pass == 2) {
                a.findViewById(R.id.img_foto).performClick();
                // Option 2 of the photo dialog drops the gallery photo picked just before, so this
                // pass must store no blob.
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            }
            assertEquals("Cumpleaños guardado", save(a));
            Cursor c = new CumpleDao(app).getAllByName();
            // The names p0, p1 and p2 are chosen so that the row just saved is expected to come
            // last in getAllByName.
            c.moveToLast();
            byte[] foto = c.getBlob(9);
            if (pass == 2) {
                assertNull(foto);
            } else {
                Bitmap saved = BitmapFactory.decodeByteArray(foto, 0, foto.length);
                assertEquals("150x150", saved.getWidth() + "x" + saved.getHeight());
            }
        }
    }

    @Test
    public void dateFieldRefusesFutureUnlessNoYear() {
        NewData a = open();
        // Tomorrow's date is used because any future date should be refused while the year is
        // known.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_YEAR, 1);
        pickDate(a, next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        assertEquals("La fecha debe ser anterior a hoy", ShadowToast.getTextOfLatestToast());
        // After a refused date the field is left empty, not set to the refused value.
        assertEquals("", text(a, R.id.txtFechaCump));
        ((CheckBox) a.findViewById(R.id.sinYear)).setChecked(true);
        // With the no-year box checked, even a date in 2030 is accepted and the year is shown as
        // ----.
        pickDate(a, 2030, 11, 25);
        assertEquals("25/12/----", text(a, R.id.txtFechaCump));
        ((CheckBox) a.findViewById(R.id.sinYear)).setChecked(false);
        // Unchecking the box brings back the picked year, so that year is kept even while it is
        // hidden.
        assertEquals("25/12/2030", text(a, R.id.txtFechaCump));
    }

    @Test
    public void saveChecksInOrder() {
        NewData a = open();
        // An existing Ana/555 row is what the duplicate check at the end runs into.
        new CumpleDao(app).insertCumple("Ana", "555", "1990-05-07", "0", "Familia", "1", "N", "2027-05-07 07:00:00", null);
        EditText name = a.findViewById(R.id.txtName), phone = a.findViewById(R.id.txtPhone);
        ((TextView) a.findViewById(R.id.dropdown_menu_categorias)).setText(" ");
        assertEquals("Elige una categoría", save(a));
        ((TextView) a.findViewById(R.id.dropdown_menu_categorias)).setText("Amigos");
        assertEquals("Escribe el nombre", save(a));
        // 51 copies of 'a', built by replacing the NUL chars of a new char[51], is one more than
        // the 50 allowed.
        name.setText(new String(new char[51]).replace('\0', 'a'));
        assertEquals("El nombre admite hasta 50 caracteres", save(a));
        name.setText("ana");
        // 21 digits is one more than the 20 allowed.
        phone.setText("123456789012345678901");
        assertEquals("El teléfono admite hasta 20 caracteres", save(a));
        phone.setText(" 555 ");
        assertEquals("Indica la fecha de nacimiento", save(a));
        pickDate(a, 1990, 4, 7);
        assertEquals("Indica los días de aviso", save(a));
        ((EditText) a.findViewById(R.id.txtFechaNotif)).setText("0");
        // "ana" with " 555 " matches the stored "Ana"/"555", so the name comparison ignores case
        // and the phone is trimmed before it is compared.
        assertEquals("Ya existe un cumpleaños con ese nombre y teléfono", save(a));
        phone.setText("");   // an empty phone compares the name alone
        assertEquals("Ya existe un cumpleaños con ese nombre y teléfono", save(a));
        phone.setText("556");
        // 556 differs from the stored phone, so the row is accepted and the table now holds 2
        // rows.
        assertEquals("Cumpleaños guardado", save(a));
        assertEquals(2, new CumpleDao(app).getAllByName().getCount());
    }

    @Test
    public void notificationDateRules() {
        // "9:5" is expected to mean 09:05, as the hour and minute passed to expected() below show.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("timeAlarm", "9:5").commit();
        NewData a = open();
        // Example: a birthday 10 days ahead with 20 days of notice puts the early day 10 days in
        // the past, so expected() gives "N" on the birthday itself. For a birthday 10 days ago,
        // the alarm moves to next year, and any notice above 0 gives "A".
        int[][] cases = {{10, 0}, {10, 3}, {10, 20}, {-10, 0}, {-10, 3}};   // birthday in / days ago, days ahead
        for (int[] k : cases) {
            Calendar b = Calendar.getInstance();
            b.add(Calendar.DAY_OF_YEAR, k[0]);
            // The year 2000 keeps the picked date in the past so the date field accepts it. Only
            // the month and day matter for the alarm.
            pickDate(a, 2000, b.get(Calendar.MONTH), b.get(Calendar.DAY_OF_MONTH));
            assertArrayEquals(expected(b.get(Calendar.MONTH), b.get(Calendar.DAY_OF_MONTH), k[1], 9, 5), a.calculateNotificationDate(k[1]));
        }
    }
}
