/*
 * Robolectric test of the database upgrade. oldFile writes a cumple table at version 1 or 2, with
 * the columns of that version and some rows. Opening it through CumpleDao must leave a version 3
 * file with the three later columns. For version 1 it must also turn dd/MM/yyyy dates into
 * yyyy-MM-dd and fill in the alarm times computed from the birthday and days of notice. Version 2
 * rows keep their values.
 */
package com.dalmetro.calendario_cumple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.birthday.db.CumpleDao;
import app.birthday.model.Reminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

/** Version 1 and 2 database files open as version 3 with their columns, alarm times and yyyy-mm-dd dates. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File file = app.getDatabasePath("cumpledb.sqlite");

    /**
     * The extra columns are appended to the shared base schema. setVersion writes the version
     * number that the helper compares when it opens the file.
     */
    private void oldFile(int version, String columns, String... rows) {
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table cumple (id integer primary key autoincrement, name text not null, phone text,"
                + " f_nac text not null, nro_dias text not null, type text not null, conyear text not null" + columns + ")");
        db.execSQL("create table categoria (id integer primary key autoincrement, name text not null)");
        for (String row : rows) db.execSQL("insert into cumple values (" + row + ")");
        db.setVersion(version);
        db.close();
    }

    private void assertVersion3() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("PRAGMA table_info(cumple)", null);
        StringBuilder names = new StringBuilder();
        while (c.moveToNext()) names.append(c.getString(1)).append(' ');
        c.close();
        assertEquals(3, db.getVersion());
        assertEquals("id name phone f_nac nro_dias type conyear alarma_anticipo alarma foto ", names.toString());
        db.close();
    }

    /** This year's 25 December minus days at the hour if still ahead, else next year's. */
    private static String next(int hour, int days) {
        Calendar c = Calendar.getInstance();
        // Example: on 1 December, next(8, 3) gives this year's "YYYY-12-22 08:00:00". On 23
        // December it gives next year's.
        c.set(c.get(Calendar.YEAR), Calendar.DECEMBER, 25 - days, hour, 0, 0);
        if (!c.after(Calendar.getInstance())) c.add(Calendar.YEAR, 1);
        return String.format("%04d-12-%02d %02d:00:00", c.get(Calendar.YEAR), 25 - days, hour);
    }

    @Test
    public void versionOneGainsColumnsAlarmTimesAndReorderedDates() {
        oldFile(1, "", "1, 'Ana', '1', '25/12/1990', '3', 'Familia', '1'", "2, 'Luis', '2', '25/12/1985', '0', 'Amigos', '1'");
        // Opening through the DAO is what runs the upgrade; only after that is the file read back
        // read-only to check it.
        Reminder ana = new CumpleDao(app).getById(1);
        Reminder luis = new CumpleDao(app).getById(2);
        assertVersion3();
        assertEquals("1990-12-25", ana.getBirthDate());
        assertEquals("1985-12-25", luis.getBirthDate());
        assertEquals(next(7, 0), ana.getAlarmDateTime());
        assertEquals(next(7, 0), luis.getAlarmDateTime());
        // Ana's 3 days of notice give an early alarm at 08:00 three days before, read through
        // getStatus. Luis's 0 days give none.
        assertEquals(next(8, 3), ana.getStatus());
        assertNull(luis.getStatus());
    }

    @Test
    public void versionTwoGainsThePhotoColumnAndKeepsItsRows() {
        // This version 2 row already uses yyyy-MM-dd and has its alarm values set.
        oldFile(2, ", alarma_anticipo text, alarma text", "1, 'Ana', '1', '1990-12-25', '3', 'Familia', '1', 'A', '2030-12-22 07:00:00'");
        Reminder ana = new CumpleDao(app).getById(1);
        assertVersion3();
        assertEquals("1990-12-25 A 2030-12-22 07:00:00", ana.getBirthDate() + " " + ana.getStatus() + " " + ana.getAlarmDateTime());
    }
}
