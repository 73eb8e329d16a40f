/*
 * Opens cumpledb.sqlite at schema version 3. A new file gets both tables from onCreate, while an
 * older file is upgraded step by step in onUpgrade; each step is guarded by the version that
 * introduced it, so a version 1 file runs both steps.
 */
package app.birthday.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "cumpledb.sqlite", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sqlcumple = "create table cumple (id integer primary key autoincrement,"
                + "name text not null,phone text,f_nac text not null,nro_dias text not null,type text not null,conyear text not null,alarma_anticipo text,alarma text,foto blob);";
        db.execSQL(sqlcumple);
        String sqlcategoria = "create table categoria (id integer primary key autoincrement,"
                + "name text not null);";
        db.execSQL(sqlcategoria);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE cumple ADD COLUMN alarma_anticipo text");
            db.execSQL("ALTER TABLE cumple ADD COLUMN alarma text");
            // The four CumpleDao statements read f_nac as dd/mm/yyyy, so they must run before the
            // reorder below; after it, their substr positions would pick the wrong parts.
            db.execSQL(CumpleDao.UPDATE_ANTICIPO_THIS_YEAR);
            db.execSQL(CumpleDao.UPDATE_ANTICIPO_NEXT_YEAR);
            db.execSQL(CumpleDao.UPDATE_ALARMA_THIS_YEAR);
            db.execSQL(CumpleDao.UPDATE_ALARMA_NEXT_YEAR);
            // Reorders f_nac from dd/mm/yyyy to yyyy-mm-dd
            db.execSQL("UPDATE cumple SET f_nac=(substr(f_nac, 7, 4) || '-' || substr(f_nac, 4, 2) || '-' || substr(f_nac, 1, 2))");
        }

        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE cumple ADD COLUMN foto blob");
        }
    }

}
