/*
 * Exercises the backup screen end to end under Robolectric. Each test opens it from the main
 * drawer, works its buttons and dialogs, then checks the files written under the app's drive
 * folder, the toasts and the backup list. Work done off the main thread is awaited by polling with
 * short sleeps and idling the main looper, because results reach the views only once the looper
 * runs their callbacks. The restore test adds data after the backup to show that restore replaces
 * it, and intercepts the process exit that restore triggers.
 */
package com.dalmetro.calendario_cumple;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmetro.calendario_cumple.Backup.BackupDateFormatter;
import com.dalmetro.calendario_cumple.Backup.BackupGoogleDrive;
import com.dalmetro.calendario_cumple.activity.MainActivity;
import com.dalmetro.calendario_cumple.activity.StartAndDrawerTest;
import com.dalmetro.calendario_cumple.clases.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.birthday.db.CumpleDao;
import app.birthday.notify.AlarmScheduler;

/** Drive backup, from the drawer's backup item, against the Drive replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {
    /**
     * Shared application context; the database file and the drive folder both live under it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the backup activity from the exact intent MainActivity started, so it gets the same
     * extras. The asserts fail early if the drawer item opens another screen or the toolbar is not
     * set as the action bar.
     */
    private BackupGoogleDrive openBackup() {
        MainActivity main = StartAndDrawerTest.pick(R.id.nav_backup);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BackupGoogleDrive.class.getName(), started.getComponent().getClassName());
        BackupGoogleDrive backup = Robolectric.buildActivity(BackupGoogleDrive.class, started).setup().get();
        assertNotNull(backup.getSupportActionBar());
        return backup;
    }

    private File[] driveFiles() {
        // listFiles gives null when the folder does not exist yet, as before any backup; returning
        // an empty array keeps the length checks simple.
        File[] files = new File(app.getFilesDir(), "drive").listFiles();
        return files == null ? new File[0] : files;
    }

    private void clickYes(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button posted to the main thread, such as the work it
        // starts or the dialog it dismisses.
        ShadowLooper.idleMainLooper();
    }

    /** Create button, yes; waits for UploadThread and the callbacks that list the new backup. */
    private void createBackup(BackupGoogleDrive backup) throws Exception {
        backup.findViewById(R.id.btnBackupDrive).performClick();
        clickYes(ShadowAlertDialog.getLatestAlertDialog());
        // Polls up to 500 times at 10 ms, about five seconds, until the list has an adapter with
        // at least one item. Each round idles the looper so results posted by the upload can reach
        // the adapter.
        for (int i = 0; i < 500 && (list(backup).getAdapter() == null || list(backup).getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // One more idle lets callbacks queued after the list was filled, such as the toast, run
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView list(BackupGoogleDrive backup) {
        return backup.findViewById(R.id.recycler_backup);
    }

    private String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void createAndList() throws Exception {
        new CumpleDao(app).insertCumple("Ana", "555", "1990-05-10", "0", "Familia", "1", "N", "2000-05-10 07:00:00", null);
        BackupGoogleDrive backup = openBackup();
        // Asking for the list before any backup exists must show the empty-state text.
        backup.findViewById(R.id.btnBackupDriveView).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("No hay datos", text(backup.findViewById(R.id.txt_nodatos)));

        createBackup(backup);
        File[] files = driveFiles();
        assertEquals(1, files.length);
        // The backup file name ends in _cumpledb.sqlite after a prefix, and the copy must be
        // exactly the same size as the live database file.
        assertTrue(files[0].getName().endsWith("_cumpledb.sqlite"));
        long size = app.getDatabasePath("cumpledb.sqlite").length();
        assertTrue(size > 0);
        assertEquals(size, files[0].length());
        assertEquals("Copia guardada en Drive", ShadowToast.getTextOfLatestToast());
        // Once a backup is listed, the empty-state text is set to an empty string.
        assertEquals("", text(backup.findViewById(R.id.txt_nodatos)));
        assertEquals(1, list(backup).getChildCount());
        // The row's time is the file's last-modified time passed through BackupDateFormatter. Its
        // second text is the size formatted by the platform Formatter, so both follow the device
        // locale.
        assertEquals(new BackupDateFormatter(backup).formatDateTime(new Date(files[0].lastModified())),
                text(list(backup).getChildAt(0).findViewById(R.id.item_history_time)));
        assertEquals(Formatter.formatFileSize(backup, size), text(list(backup).getChildAt(0).findViewById(R.id.item_history_type)));
    }

    @Test
    public void noBackupWithoutTheDatabaseFile() throws Exception {
        BackupGoogleDrive backup = openBackup();
        // The database is removed after the screen is open, so the upload finds no file to copy.
        assertTrue(app.getDatabasePath("cumpledb.sqlite").delete());
        backup.findViewById(R.id.btnBackupDrive).performClick();
        clickYes(ShadowAlertDialog.getLatestAlertDialog());
        // Waits up to about one second for any toast. It then idles once more after 100 ms, so a
        // later toast would replace an early one before the assertion.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals("No se pudo crear la copia", ShadowToast.getTextOfLatestToast());
        // A failed copy must leave nothing in the drive folder.
        assertEquals(0, driveFiles().length);
    }

    @Test
    public void restore() throws Exception {
        CumpleDao dao = new CumpleDao(app);
        dao.insertCumple("Ana", "555", "1990-05-10", "0", "Familia", "1", "N", "2000-05-10 07:00:00", null);
        BackupGoogleDrive backup = openBackup();
        createBackup(backup);
        // After the backup: a second person with a pending alarm, notifications on at 9:05.
        String[] beto = dao.insertCumple("Beto", "666", "1985-03-02", "0", "Familia", "1", "N", "2000-03-02 07:00:00", null);
        // Beto's alarm uses his row id as its notification id, so after the restore it must be
        // gone along with his row.
        AlarmScheduler.scheduleAlarm(app, new Intent(app, AlarmReceiver.class), Integer.parseInt(beto[1]), Calendar.getInstance());
        // The restore is expected to reschedule using these preferences: hour 9, minute 5, which
        // shows up below as 09:05:00.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notificacion_activa", true).putString("timeAlarm", "9:5").commit();

        list(backup).getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The restore dialog repeats the list row's time and the current size of the single backup
        // file.
        assertEquals(text(list(backup).getChildAt(0).findViewById(R.id.item_history_time)), text(dialog.findViewById(R.id.dialog_backup_restore_created)));
        assertEquals(Formatter.formatFileSize(backup, driveFiles()[0].length()), text(dialog.findViewById(R.id.dialog_backup_restore_size)));
        dialog.findViewById(R.id.dialog_backup_restore_button_restore).performClick();
        // Restore ends the process with System.exit. A security manager that throws on checkExit
        // turns that into a catchable exception, and its empty checkPermission lets every other
        // action through. The previous manager is put back in finally so later tests are
        // unaffected.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The restore work runs when the looper idles, so the exit, and with it the exception,
            // surfaces here.
            ShadowLooper.idleMainLooper();
            fail("the restore must end the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }

        // A new CumpleDao reads the restored database: only Ana from the backup remains, because
        // Beto was added later.
        Cursor c = new CumpleDao(app).getAllByName();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Ana", c.getString(1));
        // Column 8 held 2000-05-10 07:00:00 in the backup. After the restore its time follows the
        // 9:5 preference; the year is not checked.
        assertTrue(c.getString(8), c.getString(8).endsWith("-05-10 09:05:00"));
        List<String> alarms = new ArrayList<>();
        // Each scheduled alarm is reduced to its target's short class name and its NOTIFICATION_ID
        // extra, with -1 when the extra is absent.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent in = shadowOf(a.operation).getSavedIntent();
            alarms.add(in.getComponent().getShortClassName() + " " + in.getIntExtra("NOTIFICATION_ID", -1));
        }
        // Exactly two alarms: one aimed at MainActivity without a notification id, and Ana's
        // birthday alarm keyed by her row id; Beto's is gone.
        assertEquals(2, alarms.size());
        assertTrue(alarms.toString(), alarms.contains(".activity.MainActivity -1"));
        assertTrue(alarms.toString(), alarms.contains(".clases.AlarmReceiver " + c.getInt(0)));
    }

    @Test
    public void deleteAndCloseAccount() throws Exception {
        BackupGoogleDrive backup = openBackup();
        createBackup(backup);
        list(backup).getChildAt(0).performClick();
        // Delete is reached through the same dialog as restore and needs a second confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_backup_restore_button_delete).performClick();
        clickYes(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, driveFiles().length);
        assertEquals("Copia eliminada", ShadowToast.getTextOfLatestToast());
        assertEquals("No hay datos", text(backup.findViewById(R.id.txt_nodatos)));
        assertEquals(0, list(backup).getChildCount());

        // Closing the account also asks for confirmation and then finishes the activity.
        backup.findViewById(R.id.btnBackupDriveCerrarCuenta).performClick();
        clickYes(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(backup.isFinishing());
    }
}
