/*
 * Checks the search dialog opened from MainActivity's menu over three stored rows. openSearch
 * inserts the rows, opens the dialog and keeps it and its list in fields. type() writes into the
 * search box and polls the list until the expected names show, because filtering finishes off the
 * main thread. The tests then check that filtering ignores case, accents and surrounding spaces,
 * that tapping a row starts EditCumple with that row's fields as extras, and that the add button
 * starts NewData, with the dialog closing in both cases.
 */
package com.dalmetro.calendario_cumple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.birthday.db.CumpleDao;

import com.dalmetro.calendario_cumple.activity.EditCumple;
import com.dalmetro.calendario_cumple.activity.MainActivity;
import com.dalmetro.calendario_cumple.activity.NewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Set by openSearch and read by type() and the tests, so openSearch must run first.
     */
    private MainActivity main;
    private Dialog dialog;
    private RecyclerView rv;

    private void openSearch() {
        CumpleDao dao = new CumpleDao(RuntimeEnvironment.getApplication());
        // Zoe is inserted first, so it gets id 1, which the edit intent is later expected to
        // carry.
        dao.insertCumple("Zoe", "555", "1990-05-10", "3", "Amigos", "0", "A", "2030-05-07 07:00:00", null);
        dao.insertCumple("José", "111", "1985-11-02", "0", "Familia", "1", "N", "2030-11-02 07:00:00", null);
        dao.insertCumple("Ana", "222", "2001-01-20", "0", "Trabajo", "1", "N", "2030-01-20 07:00:00", null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_search);
        // The search menu item shows the dialog, so the latest dialog is the search dialog.
        dialog = ShadowDialog.getLatestDialog();
        rv = dialog.findViewById(R.id.recycler_select_search);
    }

    /** Types into the search box and waits (the filter runs on its own thread) for the shown names. */
    private void type(String text, String expected) throws InterruptedException {
        ((EditText) dialog.findViewById(R.id.txt_name_search)).setText(text);
        // The loop polls up to 300 times at 10 ms, about three seconds, and stops as soon as the
        // shown names match. The final assertEquals reports the last list seen.
        String shown = null;
        for (int t = 0; t < 300 && !expected.equals(shown); t++) {
            Thread.sleep(10);
            // Filter results are posted back to the main looper, so it is drained before the list
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            // An explicit measure and layout pass creates the RecyclerView's child rows so they
            // can be read by index.
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 2000);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < rv.getChildCount(); i++) {
                sb.append(((TextView) rv.getChildAt(i).findViewById(R.id.txt_name_lista)).getText()).append(',');
            }
            // Names are joined with a trailing comma, so an empty list reads as "".
            shown = sb.toString();
        }
        assertEquals(expected, shown);
    }

    @Test
    public void searchListsFiltersAndOpensEditor() throws Exception {
        openSearch();
        // Rows are listed as Ana, José, Zoe.
        type("", "Ana,José,Zoe,");
        type("jose", "José,");
        type("", "Ana,José,Zoe,");
        assertEquals("----", ((TextView) rv.getChildAt(2).findViewById(R.id.txt_fecha_lista)).getText().toString().substring(6));

        rv.getChildAt(2).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditCumple.class.getName(), edit.getComponent().getClassName());
        // ID, name, phone, birth date, days ahead, category and the sixth insert field ("0") all
        // match Zoe's inserted values.
        assertEquals("1 Zoe 555 1990-05-10 3 Amigos 0", edit.getLongExtra("ID", -1) + " " + edit.getStringExtra("NOMBRE")
                + " " + edit.getStringExtra("PHONE") + " " + edit.getStringExtra("FN") + " " + edit.getIntExtra("DIAS", -1)
                + " " + edit.getStringExtra("CATEGORY_NAME") + " " + edit.getStringExtra("SINYEA"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void searchFilterIgnoresCaseAndAccentsAndAddOpensNewData() throws Exception {
        openSearch();
        // "ZO" finds Zoe regardless of case, and "JOSÉ" finds José just as "jose" did.
        type("ZO", "Zoe,");
        type("JOSÉ", "José,");
        type("xyz", "");
        // "Ana" contains no space, so the surrounding spaces must be ignored for it to match.
        type("  a ", "Ana,");

        dialog.findViewById(R.id.btn_agregar_dialog).performClick();
        assertEquals(NewData.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }
}
