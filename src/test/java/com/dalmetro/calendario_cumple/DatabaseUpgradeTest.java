package com.dalmetro.calendario_cumple;

import static org.junit.Assert.assertArrayEquals;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Job 19: version 1 and 2 database files open as version 3 with their columns, alarm times and yyyy-mm-dd dates. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SQLiteDatabase oldFile(int version, String cumple) {
        File f = app.getDatabasePath("cumpledb.sqlite");
        f.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("create table cumple (id integer primary key autoincrement, name text not null, phone text,"
                + " f_nac text not null, nro_dias text not null, type text not null, conyear text not null" + cumple + ")");
        db.execSQL("create table categoria (id integer primary key autoincrement, name text not null)");
        db.setVersion(version);
        return db;
    }

    private static String[] columns(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        Cursor c = db.rawQuery("PRAGMA table_info(cumple)", null);
        while (c.moveToNext()) names.add(c.getString(1));
        c.close();
        return names.toArray(new String[0]);
    }

    /** This year's 25 December at the given time if still ahead, else next year's, minus days. */
    private static String next(int hour, int days) {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), Calendar.DECEMBER, 25 - days, hour, 0, 0);
        if (!c.after(Calendar.getInstance())) c.add(Calendar.YEAR, 1);
        return String.format("%04d-12-%02d %02d:00:00", c.get(Calendar.YEAR), 25 - days, hour);
    }

    private static final String[] V3 = {"id", "name", "phone", "f_nac", "nro_dias", "type", "conyear", "alarma_anticipo", "alarma", "foto"};

    @Test
    public void versionOneGainsColumnsAlarmTimesAndReorderedDates() {
        SQLiteDatabase old = oldFile(1, "");
        old.execSQL("insert into cumple (name, phone, f_nac, nro_dias, type, conyear) values ('Ana', '1', '25/12/1990', '3', 'Familia', '1')");
        old.execSQL("insert into cumple (name, phone, f_nac, nro_dias, type, conyear) values ('Luis', '2', '25/12/1985', '0', 'Amigos', '1')");
        old.close();

        Reminder ana = new CumpleDao(app).getById(1);
        Reminder luis = new CumpleDao(app).getById(2);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("cumpledb.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(3, db.getVersion());
        assertArrayEquals(V3, columns(db));
        db.close();
        assertEquals("1990-12-25", ana.getBirthDate());
        assertEquals("1985-12-25", luis.getBirthDate());
        assertEquals(next(7, 0), ana.getBirthDateTime());
        assertEquals(next(7, 0), luis.getBirthDateTime());
        assertEquals(next(8, 3), ana.getStatus());
        assertNull(luis.getStatus());
        assertNull(ana.getPhoto());
    }

    @Test
    public void versionTwoGainsThePhotoColumnAndKeepsItsRows() {
        SQLiteDatabase old = oldFile(2, ", alarma_anticipo text, alarma text");
        old.execSQL("insert into cumple (name, phone, f_nac, nro_dias, type, conyear, alarma_anticipo, alarma)"
                + " values ('Ana', '1', '1990-12-25', '3', 'Familia', '1', 'A', '2030-12-22 07:00:00')");
        old.close();

        Reminder ana = new CumpleDao(app).getById(1);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("cumpledb.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(3, db.getVersion());
        assertArrayEquals(V3, columns(db));
        db.close();
        assertEquals("1990-12-25", ana.getBirthDate());
        assertEquals("A", ana.getStatus());
        assertEquals("2030-12-22 07:00:00", ana.getBirthDateTime());
    }
}
