/*
 * Checks MainActivity's "today" list against rows whose birth dates are shifted from today. add()
 * builds each birth date from a given year and a day offset, with a far-future alarm that stays
 * out of the way. The tests check the heading, the row count, each row's age text and the initial
 * letter shown when there is no photo, and that the heading is empty and no rows show when no
 * birthday falls today.
 */
package com.dalmetro.calendario_cumple;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmetro.calendario_cumple.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import app.birthday.db.CumpleDao;

/**
 * The 1000dp-tall screen gives the list room to lay out all three rows as children read by index.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TodayBirthdaysTest {
    private final Calendar now = Calendar.getInstance();
    private final int year = now.get(Calendar.YEAR);
    /**
     * Each test builds its own dao on the test's application.
     */
    private final CumpleDao dao = new CumpleDao(RuntimeEnvironment.getApplication());

    private void add(String name, int y, int dayShift, String conYear, byte[] photo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, dayShift);
        // The month and day come from today shifted by dayShift days, and the year is given
        // separately. For example, dayShift 1 puts the birthday tomorrow, so that row is left out
        // of today's list.
        String fNac = String.format("%04d-%02d-%02d", y, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        dao.insertCumple(name, "600", fNac, "0", "Familia", conYear, "N", "2099-01-01 07:00:00", photo);
    }

    private static String text(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTodaysPeopleWithAgeOrNoYear() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Ana turns 30 today and has no photo. Bea turns 1 and has a photo. Cid has no year ("0").
        // Dan's birthday is tomorrow.
        add("Ana", year - 30, 0, "1", null);
        add("Bea", year - 1, 0, "1", png.toByteArray());
        add("Cid", 2000, 0, "0", null);
        add("Dan", year - 30, 1, "1", null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_cumpleHoy);

        assertEquals("Cumpleaños de hoy", ((TextView) a.findViewById(R.id.title_today)).getText().toString());
        // Dan is left out, so three rows show.
        assertEquals(3, rv.getChildCount());
        assertEquals("Ana", text(rv, 0, R.id.txtNameCump_hoy));
        // The age text is the age plus the birth year in brackets.
        assertEquals("30 años (" + (year - 30) + ")", text(rv, 0, R.id.txtEdad_hoy));
        // Without a photo the row shows the name's first letter. Bea has a photo, so her initial
        // is empty.
        assertEquals("A", text(rv, 0, R.id.txt_name_initial));
        assertEquals("1 año (" + (year - 1) + ")", text(rv, 1, R.id.txtEdad_hoy));
        assertEquals("", text(rv, 1, R.id.txt_name_initial));
        // With the year flag "0" the age text reads "Sin año".
        assertEquals("Sin año", text(rv, 2, R.id.txtEdad_hoy));
    }

    @Test
    public void noHeadingWhenNobodyToday() {
        add("Dan", year - 30, 1, "1", null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With only a birthday tomorrow, the heading text is empty and the list has no rows.
        assertEquals("", ((TextView) a.findViewById(R.id.title_today)).getText().toString());
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.recycler_cumpleHoy)).getChildCount());
    }
}
