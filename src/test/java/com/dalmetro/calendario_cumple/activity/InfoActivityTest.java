/*
 * Checks the text InfoActivity shows after it is opened from the main screen's drawer, first with
 * two rows and then with none.
 */
package com.dalmetro.calendario_cumple.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalmetro.calendario_cumple.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.birthday.db.CumpleDao;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    /** Opens the screen as a user does: the last drawer item of the main screen. */
    private String shownText() {
        // The intent the main screen starts is checked and then used to build InfoActivity, so the
        // real navigation path is covered.
        MainActivity main = StartAndDrawerTest.pick(R.id.nav_info);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), next.getComponent().getClassName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, next).setup().get();
        return ((TextView) info.findViewById(R.id.txt_datos)).getText().toString();
    }

    @Test
    public void listsEveryRowInBirthDateOrder() {
        CumpleDao dao = new CumpleDao(RuntimeEnvironment.getApplication());
        dao.insertCumple("Luis", "555", "1990-03-02", "2", "Amigos", "1", "A", "2027-02-28 07:00:00", null);
        dao.insertCumple("Ana", "", "1985-07-09", "0", "Familia", "0", "N", "2027-07-09 07:00:00", null);
        // Each row is nine labelled fields, then this line and a blank line. Ana (id 2, born 1985)
        // must come before Luis (id 1, born 1990) even though she was inserted second.
        String sep = "************************************+\n\n";
        assertEquals("ID: 2\nNOMBRE: Ana\nTELEFONO: \nFECHA NAC.: 1985-07-09\nNRO DIAS: 0\nTIPO: Familia\n"
                + "SHOW YEAR: 0\nESTADO: N\nALARMA: 2027-07-09 07:00:00\n" + sep
                + "ID: 1\nNOMBRE: Luis\nTELEFONO: 555\nFECHA NAC.: 1990-03-02\nNRO DIAS: 2\nTIPO: Amigos\n"
                + "SHOW YEAR: 1\nESTADO: A\nALARMA: 2027-02-28 07:00:00\n" + sep, shownText());
    }

    @Test
    public void noRowsShowsEmptyText() {
        // With no rows nothing is written, not even a separator.
        assertEquals("", shownText());
    }
}
