/*
 * Drives the edit screen for an existing birthday, reached by picking the first row of the main
 * screen's search dialog. The tests check that stored fields are shown, and that a save writes the
 * row and reschedules its alarm keyed by the row id. They also check that delete removes both the
 * row and its alarm, the order of save's validation messages, the alarm times computed for several
 * birth dates, and that the photo view waits for camera and storage permissions. Expected alarm
 * strings come from AddBirthdayTest.expected.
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
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmetro.calendario_cumple.activity.EditCumple;
import com.dalmetro.calendario_cumple.activity.MainActivity;
import com.dalmetro.calendario_cumple.clases.AlarmReceiver;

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

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import app.birthday.db.CumpleDao;
import app.birthday.notify.AlarmScheduler;
import app.birthday.notify.DateFormatter;

import static org.junit.Assert.*;

/** A search row → EditCumple with the extras the search dialog puts; save and delete. */
@RunWith(RobolectricTestRunner.class)
public class EditBirthdayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CumpleDao dao = new CumpleDao(app);
    /**
     * Shadow of the system alarm service, used to read what the activity scheduled or cancelled.
     */
    private final ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Activity.ALARM_SERVICE));

    /** Opens the first row of the search dialog (rows are sorted by name). */
    private EditCumple open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Choosing the search menu item shows a dialog whose list is filled once the main looper
        // idles.
        Shadows.shadowOf(main).clickMenuItem(R.id.action_search);
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_select_search);
        ShadowLooper.idleMainLooper();
        rv.getChildAt(0).performClick();
        // The edit activity is built from the intent MainActivity started, so it receives whatever
        // extras the row click put on it.
        return Robolectric.buildActivity(EditCumple.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void setText(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Returns the latest toast of any origin, so a save that shows no toast would read back the
     * previous message.
     */
    private static String save(Activity a) {
        a.findViewById(R.id.btnGuardarCumple).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The month m is zero-based, as in Calendar: passing 4 selects May.
     */
    private static void pickDate(Activity a, int y, int m, int d) {
        a.findViewById(R.id.txtFechaCump_edit).performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(y, m, d);
        // Confirming the picker writes the date into the field; idling runs any posted update
        // before the caller reads it.
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editsBirthday() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A small PNG stored as the photo blob lets the test check that the image view gets a
        // bitmap.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        dao.insertCumple("Ana", "555", "1990-05-07", "3", "Amigos", "0", "A", "2000-05-04 07:00:00", png.toByteArray());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notificacion_activa", true).commit();
        EditCumple a = open();
        assertEquals("Ana", text(a, R.id.txtName_edit));
        assertEquals("555", text(a, R.id.txtPhone_edit));
        assertEquals("Amigos", text(a, R.id.dropdown_menu_categorias_edit));
        // The shown date has dashes in place of the year, and the no-year check box is ticked for
        // this row.
        assertEquals("07/05/----", text(a, R.id.txtFechaCump_edit));
        assertTrue(((CheckBox) a.findViewById(R.id.sinYear_edit)).isChecked());
        assertEquals("3", text(a, R.id.txtFechaNotif_edit));
        assertTrue(((ImageView) a.findViewById(R.id.img_foto)).getDrawable() instanceof BitmapDrawable);

        setText(a, R.id.txtName_edit, "bea");
        // Tapping the days field opens a number picker dialog preset to the stored 3; the test
        // sets it to 0 and confirms.
        a.findViewById(R.id.txtFechaNotif_edit).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        NumberPicker days = d.findViewById(R.id.number_picker);
        assertEquals(3, days.getValue());
        days.setValue(0);
        d.findViewById(R.id.btnOkDias).performClick();
        // Save capitalises the name, so bea becomes Bea, and then closes the screen.
        assertEquals("Cambios guardados", save(a));
        assertTrue(a.isFinishing());

        Cursor c = dao.getAllByName();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // Expected columns 7 and 8 for May 7 (month index 4) with 0 days ahead, at the default
        // 7:00, since no timeAlarm preference is set here.
        String[] want = AddBirthdayTest.expected(4, 7, 0, 7, 0);
        assertArrayEquals(new String[]{"Bea", "555", "1990-05-07", "0", "Amigos", "0", want[0], want[1]},
                new String[]{c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8)});
        // The photo blob is still there after the save, although the image was not changed.
        assertNotNull(c.getBlob(9));
        // The next alarm fires at the time stored in column 8, and its PendingIntent request code
        // is the row id.
        assertEquals(DateFormatter.parseDateTime(want[1]).getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(c.getInt(0), Shadows.shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());
    }

    @Test
    public void deletesBirthdayAndItsAlarm() {
        dao.insertCumple("Ana", "555", "1990-05-07", "0", "Amigos", "1", "N", "2000-05-07 07:00:00", null);
        // The only row gets id 1, so an alarm with request code 1 belongs to it; deleting the row
        // must cancel it.
        AlarmScheduler.scheduleAlarm(app, new Intent(app, AlarmReceiver.class), 1, Calendar.getInstance());
        EditCumple a = open();
        // Delete asks for confirmation; the positive button runs it, and idling lets the toast and
        // finish happen.
        a.findViewById(R.id.btnEliminarCumple).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Cumpleaños eliminado", ShadowToast.getTextOfLatestToast());
        assertEquals(0, dao.getAllByName().getCount());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(a.isFinishing());
    }

    @Test
    public void saveChecksInOrderDuplicateLeavesThisRowOut() {
        // Two rows share the phone 555, so the save can hit the duplicate check; open picks Ana
        // because she comes first by name.
        dao.insertCumple("Ana", "555", "1990-05-07", "3", "Amigos", "1", "A", "2000-05-04 07:00:00", null);
        dao.insertCumple("Bea", "555", "1991-06-08", "0", "Amigos", "1", "N", "2000-06-08 07:00:00", null);
        EditCumple a = open();
        // Each save below corrects one field and expects the next message, so the order of the
        // checks is part of the test: category, name, name length, phone length, birth date, days
        // of notice, duplicate.
        setText(a, R.id.dropdown_menu_categorias_edit, " ");
        assertEquals("Elige una categoría", save(a));
        setText(a, R.id.dropdown_menu_categorias_edit, "Trabajo");
        setText(a, R.id.txtName_edit, " ");
        assertEquals("Escribe el nombre", save(a));
        // 51 copies of 'a', one over the 50-character limit; the phone string below has 21 digits,
        // one over 20.
        setText(a, R.id.txtName_edit, new String(new char[51]).replace('\0', 'a'));
        assertEquals("El nombre admite hasta 50 caracteres", save(a));
        setText(a, R.id.txtName_edit, "bea");
        setText(a, R.id.txtPhone_edit, "123456789012345678901");
        assertEquals("El teléfono admite hasta 20 caracteres", save(a));
        // Even with a trailing space on the phone and the lower-case bea, the duplicate check
        // still matches the Bea row.
        setText(a, R.id.txtPhone_edit, "555 ");
        setText(a, R.id.txtFechaCump_edit, "");
        assertEquals("Indica la fecha de nacimiento", save(a));
        pickDate(a, 1990, 4, 9);
        assertEquals("09/05/1990", text(a, R.id.txtFechaCump_edit));
        setText(a, R.id.txtFechaNotif_edit, "");
        assertEquals("Indica los días de aviso", save(a));
        setText(a, R.id.txtFechaNotif_edit, "3");
        assertEquals("Otro cumpleaños ya tiene ese nombre y teléfono", save(a));
        // Ana is this row's own name, so the duplicate check leaves the row out and the save goes
        // through.
        setText(a, R.id.txtName_edit, "ana");
        assertEquals("Cambios guardados", save(a));
        Cursor c = dao.getAllByName();
        c.moveToFirst();
        // Column 5 is the category and column 3 the birth date picked above.
        assertEquals("Trabajo 1990-05-09", c.getString(5) + " " + c.getString(3));
    }

    @Test
    public void alarmTimeRules() {
        dao.insertCumple("Ana", "555", "1990-05-07", "3", "Amigos", "1", "A", "2000-05-04 07:00:00", null);
        // The 9:5 preference sets the hour and minute that each expected time below uses.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("timeAlarm", "9:5").commit();
        EditCumple a = open();
        int[][] cases = {{10, 0}, {10, 3}, {10, 20}, {-10, 0}, {-10, 3}};   // birthday in / days ago, days ahead
        for (int[] k : cases) {
            Calendar b = Calendar.getInstance();
            b.add(Calendar.DAY_OF_YEAR, k[0]);
            // The birth year is fixed at 2000; month and day come from today shifted by k[0] days,
            // for example 10 days from now.
            pickDate(a, 2000, b.get(Calendar.MONTH), b.get(Calendar.DAY_OF_MONTH));
            // computeAlarmTimes takes the days of notice and must return the same pair that
            // AddBirthdayTest.expected builds.
            assertArrayEquals(AddBirthdayTest.expected(b.get(Calendar.MONTH), b.get(Calendar.DAY_OF_MONTH), k[1], 9, 5), a.computeAlarmTimes(k[1]));
        }
    }

    @Test
    public void photoWaitsForPermissionsRefusalOffersSettings() {
        dao.insertCumple("Ana", "", "1990-05-07", "0", "Amigos", "1", "N", "2000-05-07 07:00:00", null);
        EditCumple a = open();
        // The photo view stays disabled until both permissions are granted.
        assertFalse(a.findViewById(R.id.img_foto).isEnabled());
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Request code 100 with storage denied and camera granted; the first item of the dialog
        // this shows opens this app's settings page.
        a.onRequestPermissionsResult(100, perms, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent settings = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dalmetro.calendario_cumple", settings.getDataString());
        // A later result with both permissions granted enables the photo view.
        a.onRequestPermissionsResult(100, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(a.findViewById(R.id.img_foto).isEnabled());
    }
}
