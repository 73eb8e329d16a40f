/*
 * Data access for the birthday database: each instance opens the writable SQLite database through
 * DatabaseHelper, and every method runs its query or update on that one connection. Cumple rows
 * are written by column name and read back by column position, following the order of the cumple
 * create statement, and methods that return a Cursor leave closing it to the caller. The query
 * methods and updateAlarmTimes read f_nac as yyyy-mm-dd, while the four static UPDATE strings read
 * the older dd/mm/yyyy form and are run by DatabaseHelper's upgrade. Alarm columns are set per row
 * by updateAlarms or in bulk by updateAlarmTimes, and getPendingAlarms reads back the rows whose
 * alarma time has passed.
 */
package app.birthday.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.birthday.model.Reminder;
import app.birthday.notify.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CumpleDao {

    /**
     * Captured once, when the class is loaded; today is its formatted value and is concatenated
     * into the four statements below, so they compare against that moment and not against the time
     * they are executed.
     */
    static Calendar calendar = Calendar.getInstance();
    static String today = DateFormatter.formatDateTime(calendar);
    /**
     * Sets alarma_anticipo to this year's birthday at 08:00, moved back nro_dias days, for rows
     * where that moment is still after today; f_nac is read as dd/mm/yyyy, so substr 4,2 is the
     * month and substr 1,2 the day. For example, day 25, month 12 and nro_dias 3 give the current
     * year's December 22 at 08:00:00.
     */
    public static final String UPDATE_ANTICIPO_THIS_YEAR = "UPDATE cumple"
            + " SET alarma_anticipo=strftime('%Y-%m-%d %H:%M:%S', datetime("
            + "(select strftime('%Y', 'now'))" + " || '-' || "
            + "substr(f_nac, 4, 2)" + " || '-' || "
            + "substr(f_nac, 1, 2)" + " || ' ' || "
            + "'08:00:00'), '-'|| nro_dias ||' day') "
            + " WHERE strftime('%Y-%m-%d %H:%M:%S', datetime((select strftime('%Y', 'now')) || '-' || substr(f_nac, 4, 2) || '-' || substr(f_nac, 1, 2) || ' ' || '08:00:00'), '-'|| nro_dias ||' day') > datetime('"+today+"')"
            + " and nro_dias<>0";

    /**
     * Uses the same this-year expression with the opposite comparison and adds one to the year
     * only on the SET side, so rows whose advance moment has already passed get next year's value.
     */
    public static final String UPDATE_ANTICIPO_NEXT_YEAR = "UPDATE cumple"
            + " SET alarma_anticipo=strftime('%Y-%m-%d %H:%M:%S', datetime("
            + "((select strftime('%Y', 'now'))+1)" + " || '-' || "
            + "substr(f_nac, 4, 2)" + " || '-' || "
            + "substr(f_nac, 1, 2)" + " || ' ' || "
            + "'08:00:00'), '-'|| nro_dias ||' day') "
            + " WHERE strftime('%Y-%m-%d %H:%M:%S', datetime((select strftime('%Y', 'now')) || '-' || substr(f_nac, 4, 2) || '-' || substr(f_nac, 1, 2) || ' ' || '08:00:00'), '-'|| nro_dias ||' day') <= datetime('"+today+"')"
            + " and nro_dias<>0";

    /**
     * Sets alarma to this year's birthday at 07:00 where that is still after today, whatever
     * nro_dias is; the value is built by plain concatenation without datetime(), so it keeps the
     * padding of f_nac as stored.
     */
    public static final String UPDATE_ALARMA_THIS_YEAR = "UPDATE cumple"
            + " SET alarma=("
            + "(select strftime('%Y', 'now'))" + " || '-' || "
            + "substr(f_nac, 4, 2)" + " || '-' || "
            + "substr(f_nac, 1, 2)" + " || ' ' || "
            + "'07:00:00') "
            + " WHERE datetime((select strftime('%Y', 'now')) || '-' || substr(f_nac, 4, 2) || '-' || substr(f_nac, 1, 2) || ' ' || '07:00:00') > datetime('"+today+"')";

    /**
     * Same birthday-at-07:00 test with <=, so a birthday already past this year gets next year's
     * date instead.
     */
    public static final String UPDATE_ALARMA_NEXT_YEAR = "UPDATE cumple"
            + " SET alarma=("
            + "((select strftime('%Y', 'now'))+1)" + " || '-' || "
            + "substr(f_nac, 4, 2)" + " || '-' || "
            + "substr(f_nac, 1, 2)" + " || ' ' || "
            + "'07:00:00') "
            + " WHERE datetime((select strftime('%Y', 'now')) || '-' || substr(f_nac, 4, 2) || '-' || substr(f_nac, 1, 2) || ' ' || '07:00:00') <= datetime('"+today+"')";

    private DatabaseHelper helper;
    private SQLiteDatabase db;

    public CumpleDao(Context contex) {
        this.helper = new DatabaseHelper(contex);
        // The calendar opens the database from the main thread and from LoadDatesTask at once; the
        // first open creates the tables, so opens are taken one at a time.
        synchronized (CumpleDao.class) {
            this.db = helper.getWritableDatabase();
        }
    }

    /**
     * Maps the arguments to cumple columns by name: alarmKind goes to alarma_anticipo and
     * alarmDateTime to alarma, and nroDias is stored as text to match the column type.
     */
    private ContentValues contructorCumple(String name, String phone, String fNac, String nroDias,
                                           String type, String conyear, String alarmKind, String alarmDateTime, byte[] data) {
        ContentValues dato = new ContentValues();
        dato.put("name", name);
        dato.put("phone", phone);
        dato.put("f_nac", fNac);
        dato.put("nro_dias", nroDias);
        dato.put("type", type);
        dato.put("conyear", conyear);
        dato.put("alarma_anticipo", alarmKind);
        dato.put("alarma", alarmDateTime);
        dato.put("foto", data);
        return dato;
    }

    private ContentValues contructorCategoria(String name) {
        ContentValues dato = new ContentValues();
        dato.put("name", name);
        return dato;
    }

    /**
     * Counts rows other than id that match both name and phone; leaving out id lets an edited row
     * be checked without counting itself. LIKE makes the match case-insensitive for ASCII letters
     * and treats % and _ in the inputs as wildcards.
     */
    public int countDuplicados(String name, String phone, String id) {
        String sql = "SELECT count(*) FROM cumple WHERE name like ? and phone like ? and id<>?";
        Cursor c = db.rawQuery(sql, new String[]{name, phone, id});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Same LIKE matching as countDuplicados, so a result of 0 means no category name matches,
     * ignoring ASCII case.
     */
    public int countCategoria(String name) {
        String sql = "SELECT count(*) FROM categoria WHERE name like ?";
        String[] campos = {name};
        Cursor c = db.rawQuery(sql, campos);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Returns the number of rows deleted, 0 when no category has that id.
     */
    public long deleteCategoria(String id) {
        String where = "id=?";
        String[] args = {id};
        return db.delete("categoria", where, args);
    }

    /**
     * Overwrites every column except id, foto included, so callers must pass the full record;
     * returns the number of rows changed, 0 if the id is absent.
     */
    public long updateCumple(String id, String name, String phone, String fecha, String nro_dias, String type, String conyear, String alarmKind, String alarmDateTime, byte[] data) {
        ContentValues dato = contructorCumple(name, phone, fecha, nro_dias, type, conyear, alarmKind, alarmDateTime, data);
        String where = "id=?";
        String[] args = {id};
        return db.update("cumple", dato, where, args);
    }

    public Cursor getDaysByMonth(String month, String year) {
        // Here substr 9,2 is the day, 6,2 the month and 1,4 the year. The year test compares
        // strings, which orders four-digit years correctly, and leaves out people born after the
        // given year. GROUP BY f_nac merges identical full dates only, so two births on the same
        // day in different years give that day twice.
        String sql = "SELECT substr(f_nac,9,2) FROM cumple where substr(f_nac,6,2) like ? and substr(f_nac,1,4) <= ?  GROUP BY f_nac";
        return db.rawQuery(sql, new String[]{month, year});
    }

    /**
     * Reads columns by position in create order (id, name, phone, f_nac, nro_dias, type, conyear,
     * alarma_anticipo, alarma, foto); the caller must pass an id that exists, because the fields
     * are read straight after moveToFirst.
     */
    public Reminder getById(int idNotificacion) {
        String sql = "SELECT * FROM cumple WHERE id = ? LIMIT 1";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(idNotificacion)});
        c.moveToFirst();
        Reminder birthday = new Reminder();
        birthday.setNotificationId(idNotificacion);
        birthday.setName(c.getString(1));
        birthday.setPhone(c.getString(2));
        birthday.setBirthDate(c.getString(3));
        birthday.setDaysUntil(c.getInt(4));
        birthday.setCategory(c.getString(5));
        birthday.setYearFlag(c.getString(6));
        birthday.setStatus(c.getString(7));
        birthday.setAlarmDateTime(c.getString(8));
        birthday.setPhoto(c.getBlob(9));
        c.close();
        return birthday;
    }

    public List<Reminder> getPendingAlarms() {
        List<Reminder> alarmas = new ArrayList<>();
        // A NULL or unparseable alarma makes datetime() return NULL, so such rows are never
        // selected.
        String sql = "SELECT * FROM cumple WHERE datetime(alarma) < datetime('now','localtime')";
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                Reminder alarma = new Reminder();
                // Same positional mapping as getById, with the id taken from column 0.
                alarma.setNotificationId(c.getInt(0));
                alarma.setName(c.getString(1));
                alarma.setPhone(c.getString(2));
                alarma.setBirthDate(c.getString(3));
                alarma.setDaysUntil(c.getInt(4));
                alarma.setCategory(c.getString(5));
                alarma.setYearFlag(c.getString(6));
                alarma.setStatus(c.getString(7));
                alarma.setAlarmDateTime(c.getString(8));
                alarma.setPhoto(c.getBlob(9));
                alarmas.add(alarma);
            } while (c.moveToNext());
        }
        c.close();
        return alarmas;
    }

    public void updateAlarms(int id, String alarma_anticipo, String alarma) {
        String sql = "UPDATE cumple"
                + " SET alarma_anticipo=?, alarma=?"
                + " WHERE id=?";
        db.execSQL(sql, new Object[]{alarma_anticipo, alarma, id});
    }

    public String[] insertCumple(String name, String phone, String fecha, String nro_dias, String type, String conyear, String alarmKind, String alarmDateTime, byte[] data) {
        String[] values = new String[2];
        ContentValues dato = contructorCumple(name, phone, fecha, nro_dias, type, conyear, alarmKind, alarmDateTime, data);
        // insert returns the new rowid, or -1 on failure; autoincrement ids start at 1, so any
        // positive value means success.
        long resp = db.insert("cumple", null, dato);
        if (resp > 0) {
            values[0] = "1";
            int ultimoID = 0;
            // With autoincrement the highest id is the row just inserted, as long as no other
            // insert on this database runs in between.
            Cursor cursor = db.rawQuery("SELECT id FROM cumple ORDER BY id DESC LIMIT 1", null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                ultimoID = cursor.getInt(0);
                cursor.close();
            }
            // On failure values[1] stays null, so callers check values[0] before using it.
            values[1] = ultimoID + "";
        } else {
            values[0] = "0";
        }
        return values;
    }

    public long insertCategoria(String name) {
        ContentValues dato = contructorCategoria(name);
        return db.insert("categoria", null, dato);
    }

    public Cursor getAllByName() {
        return db.rawQuery("SELECT * FROM cumple ORDER BY name asc", null);
    }

    public Cursor getAllByDate() {
        // Sorts by month, then day, then name, ignoring the birth year, which gives calendar
        // order; getAllByDateAsc instead sorts by full date, oldest birth first.
        return db.rawQuery("SELECT * FROM cumple order by substr(f_nac,6,2), substr(f_nac,9,2),name asc", null);
    }

    public Cursor getAllByDateAsc() {
        return db.rawQuery("SELECT * FROM cumple ORDER BY date(f_nac) asc", null);
    }

    public Cursor getByType(String type) {
        // Same month-day ordering as getAllByDate, limited to rows whose type matches by LIKE.
        String sql = "SELECT * FROM cumple WHERE type like ? order by substr(f_nac,6,2), substr(f_nac,9,2),name asc";
        return db.rawQuery(sql, new String[]{type});
    }

    public Cursor getByDayMonth(String day, String month) {
        // day and month are matched against the two-digit parts of f_nac, so they must be
        // zero-padded, for example '05' and not '5'.
        String query = "SELECT * FROM cumple WHERE substr(f_nac,9,2) like ? and substr(f_nac,6,2) like ?";
        return db.rawQuery(query, new String[]{day, month});
    }

    public Cursor getBirthdaysUpTo(String year, String month, String day) {
        // Returns people born no later than year whose birthday falls on the given month and day;
        // passing '%' for day returns the whole month, and that is when the ordering by day
        // matters.
        String query = "SELECT * FROM cumple"
                + " where substr(f_nac,1,4) <= ?"
                + " and substr(f_nac,6,2) like ?"
                + " and substr(f_nac,9,2) like ?"
                + " order by substr(f_nac,9,2),name asc";
        return db.rawQuery(query, new String[]{year, month, day});
    }

    public Cursor getCategorias() {
        String[] columnas = {"id", "name"};
        // Reads only id and name, ordered by id, which follows insertion order.
        return db.query(true, "categoria", columnas, null, null, null, null, "id ASC", null);
    }

    public long deleteCumple(String id) {
        String where = "id=?";
        String[] args = {id};
        return db.delete("cumple", where, args);
    }

    public int countByNameAndPhone(String name, String phone) {
        String sql;
        String[] selectionArgs;
        // An empty phone counts every row whose name matches, whatever its phone; otherwise both
        // must match.
        if (phone.equals("")) {
            sql = "SELECT count(*) FROM cumple WHERE name like ?";
            String[] arr = {name};
            selectionArgs = arr;
        } else {
            sql = "SELECT count(*) FROM cumple WHERE name like ? and phone like ?";
            selectionArgs = new String[]{name, phone};
        }
        Cursor c = db.rawQuery(sql, selectionArgs);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    // Recomputes every alarm at the given time of day: 'N' fires on the birthday itself,
    // 'A' fires nro_dias days in advance.
    public void updateAlarmTimes(String timeOfDay) {
        // fecha, the current time, is bound as ?2 and timeOfDay as ?1; numbered parameters let
        // each value appear several times in a statement while being bound once.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        String fecha = DateFormatter.formatDateTime(cal);
        Object[] args = new Object[]{timeOfDay, fecha};
        // nro_dias 0 with this year's birthday at timeOfDay already reached: the alarm moves to
        // next year's birthday. With month 12, day 25 and timeOfDay '09:00:00', the value is next
        // year followed by '-12-25 09:00:00'.
        db.execSQL("UPDATE cumple"
                + " SET alarma_anticipo='N'"
                + ", alarma=(((select strftime('%Y', 'now'))+1)"
                + " || '-' || " + "substr(f_nac, 6, 2)"
                + " || '-' || " + "substr(f_nac, 9, 2)"
                + " || ' ' || " + "?1)"
                + " WHERE datetime((select strftime('%Y', 'now')) || '-' || substr(f_nac, 6, 2) || '-' || substr(f_nac, 9, 2) || ' ' || ?1) <= datetime(?2) and nro_dias=0", args);
        // nro_dias 0 with the birthday still ahead this year: the alarm is this year's birthday.
        db.execSQL("UPDATE cumple"
                + " SET alarma_anticipo='N'"
                + ", alarma=((select strftime('%Y', 'now'))"
                + " || '-' || " + "substr(f_nac, 6, 2)"
                + " || '-' || " + "substr(f_nac, 9, 2)"
                + " || ' ' || " + "?1)"
                + " WHERE datetime((select strftime('%Y', 'now')) || '-' || substr(f_nac, 6, 2) || '-' || substr(f_nac, 9, 2) || ' ' || ?1) > datetime(?2) and nro_dias=0", args);
        // nro_dias above 0 whose birthday this year has passed: the alarm is next year's birthday
        // minus nro_dias days, kind 'A'.
        db.execSQL("UPDATE cumple"
                + " SET alarma_anticipo='A'"
                + ", alarma=(select strftime('%Y-%m-%d %H:%M:%S', datetime("
                + "((select strftime('%Y', 'now'))+1)"
                + " || '-' || " + "substr(f_nac, 6, 2)"
                + " || '-' || " + "substr(f_nac, 9, 2)"
                + " || ' ' || " + "?1), '-'|| nro_dias ||' day'))"
                + " WHERE datetime((select strftime('%Y', 'now')) || '-' || substr(f_nac, 6, 2) || '-' || substr(f_nac, 9, 2) || ' ' || ?1) <= datetime(?2) and nro_dias>0", args);
        // Birthday still ahead but the advance moment already passed, for example nro_dias 3 with
        // the birthday two days away: the advance is dropped and the birthday itself is used, kind
        // 'N'.
        db.execSQL("UPDATE cumple"
                + " SET alarma_anticipo='N'"
                + ", alarma=((select strftime('%Y', 'now'))"
                + " || '-' || " + "substr(f_nac, 6, 2)"
                + " || '-' || " + "substr(f_nac, 9, 2)"
                + " || ' ' || " + "?1)"
                + " WHERE datetime(strftime('%Y-%m-%d %H:%M:%S', datetime("
                + "(select strftime('%Y', 'now'))"
                + " || '-' || " + "substr(f_nac, 6, 2)"
                + " || '-' || " + "substr(f_nac, 9, 2)"
                + " || ' ' || " + "?1), '-'|| nro_dias ||' day'))"
                + " <= datetime(?2)"
                + " and datetime((select strftime('%Y', 'now')) || '-' || substr(f_nac, 6, 2) || '-' || substr(f_nac, 9, 2) || ' ' || ?1) > datetime(?2) and nro_dias>0", args);
        // Advance moment and birthday both still ahead: the alarm is this year's birthday minus
        // nro_dias days. All five WHERE clauses read only f_nac and nro_dias, never the columns
        // being set, and they exclude each other, so the order of the statements does not change
        // the result.
        db.execSQL("UPDATE cumple"
                + " SET alarma_anticipo='A'"
                + ", alarma=(select strftime('%Y-%m-%d %H:%M:%S', datetime("
                + "(select strftime('%Y', 'now'))"
                + " || '-' || " + "substr(f_nac, 6, 2)"
                + " || '-' || " + "substr(f_nac, 9, 2)"
                + " || ' ' || " + "?1), '-'|| nro_dias ||' day'))"
                + " WHERE datetime(strftime('%Y-%m-%d %H:%M:%S', datetime("
                + "(select strftime('%Y', 'now'))"
                + " || '-' || " + "substr(f_nac, 6, 2)"
                + " || '-' || " + "substr(f_nac, 9, 2)"
                + " || ' ' || " + "?1), '-'|| nro_dias ||' day'))"
                + " > datetime(?2)"
                + " and datetime((select strftime('%Y', 'now')) || '-' || substr(f_nac, 6, 2) || '-' || substr(f_nac, 9, 2) || ' ' || ?1) > datetime(?2) and nro_dias>0", args);
    }

}
