/*
 * Robolectric test of the birthdays-by-category list. Four birthdays are stored in a user category
 * and a default one, plus an alarm that uses the id of one of them as its request code. The test
 * checks the spinner order, the month-header grouping for each category and the empty-state text.
 * It also checks the extras sent to EditCumple on a row tap or the popup Edit, that deleting
 * through the popup removes the row and its alarm, and that the add button opens NewData and hides
 * while the list scrolls down.
 */
package com.dalmetro.calendario_cumple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.birthday.db.CumpleDao;

import com.dalmetro.calendario_cumple.activity.EditCumple;
import com.dalmetro.calendario_cumple.activity.ListadoCumpleCategoriasActivity;
import com.dalmetro.calendario_cumple.activity.MainActivity;
import com.dalmetro.calendario_cumple.activity.StartAndDrawerTest;
import com.dalmetro.calendario_cumple.activity.NewData;
import com.dalmetro.calendario_cumple.clases.AlarmReceiver;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {

    /**
     * Measuring and laying out at 1000x4000 makes the RecyclerView create its children without a
     * window, so the rows can be read or clicked. Returns null when there is no child i.
     */
    private static View row(RecyclerView rv, int i) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        return rv.getChildAt(i);
    }

    /** Headers as [title], rows as the name. */
    private static String rows(RecyclerView rv) {
        row(rv, 0);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            TextView name = v.findViewById(R.id.txtNameCump);
            // Header views have no txtNameCump and are TextViews themselves, so they are shown as
            // [title]; for example "[Mayo],Bea,Zoe,".
            sb.append(name == null ? "[" + ((TextView) v).getText() + "]" : name.getText()).append(',');
        }
        return sb.toString();
    }

    private static void popup(RecyclerView rv, int position, int item) {
        row(rv, position).findViewById(R.id.btnMore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu listener is called directly with the chosen item, as if that item had been
        // picked in the popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static String select(Spinner sp, int i, RecyclerView rv) {
        sp.setSelection(i);
        // Idling lets the spinner's selection listener reload the list before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return rows(rv);
    }

    @Test
    public void categoryListFiltersByCategoryEditsDeletesAndAdds() {
        Context app = RuntimeEnvironment.getApplication();
        CumpleDao dao = new CumpleDao(app);
        dao.insertCategoria("Club");
        dao.insertCategoria("Vecinos");
        // Rows get ids 1 to 4 in insertion order, so Zoe is 1 and José is 2, as the extras checked
        // below confirm.
        dao.insertCumple("Zoe", "555", "1990-05-10", "3", "Club", "0", "A", "2030-05-07 07:00:00", null);
        dao.insertCumple("José", "111", "1985-11-02", "0", "Club", "1", "N", "2030-11-02 07:00:00", null);
        dao.insertCumple("Ana", "222", "2001-01-20", "0", "Familia", "1", "N", "2030-01-20 07:00:00", null);
        dao.insertCumple("Bea", "333", "1970-05-03", "0", "Club", "1", "N", "2030-05-03 07:00:00", null);
        AlarmManager am = app.getSystemService(AlarmManager.class);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, 1);
        // Request code 2 matches José's id, so deleting José is expected to leave no scheduled
        // alarm.
        am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
                PendingIntent.getBroadcast(app, 2, new Intent(app, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));

        MainActivity main = StartAndDrawerTest.pick(R.id.nav_cat);
        ListadoCumpleCategoriasActivity list = Robolectric.buildActivity(ListadoCumpleCategoriasActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Spinner sp = list.findViewById(R.id.spinner_category2);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < sp.getCount(); i++) items.append(sp.getItemAtPosition(i)).append(',');
        // The three defaults come first, then the user categories in insertion order, then "Otros"
        // last.
        assertEquals("Familia,Amigos,Trabajo,Club,Vecinos,Otros,", items.toString());

        RecyclerView rv = list.findViewById(R.id.recycler_categories);
        TextView noData = list.findViewById(R.id.txt_no_categ);
        assertEquals("[Enero],Ana,", select(sp, 0, rv));
        // Position 4 is "Vecinos", which has no birthdays, so the list is empty and the no_datos
        // text shows.
        assertEquals("", select(sp, 4, rv));
        assertEquals(app.getString(R.string.no_datos), noData.getText().toString());
        // Club rows are grouped under month headers in calendar order, May before November.
        assertEquals("[Mayo],Bea,Zoe,[Noviembre],José,", select(sp, 3, rv));
        assertEquals("", noData.getText().toString());

        // Child 2 is Zoe: 0 is [Mayo], 1 is Bea, 2 is Zoe, 3 is [Noviembre] and 4 is José.
        row(rv, 2).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditCumple.class.getName(), edit.getComponent().getClassName());
        // Expected: id 1, name, phone, birth date, days as int 3, category and the year flag "0",
        // all as extras.
        assertEquals("1 Zoe 555 1990-05-10 3 Club 0", edit.getLongExtra("ID", -1) + " " + edit.getStringExtra("NOMBRE")
                + " " + edit.getStringExtra("PHONE") + " " + edit.getStringExtra("FN") + " " + edit.getIntExtra("DIAS", -1)
                + " " + edit.getStringExtra("CATEGORY_NAME") + " " + edit.getStringExtra("SINYEA"));
        popup(rv, 4, R.id.action_edit);
        edit = shadowOf(list).getNextStartedActivity();
        assertEquals("2 José", edit.getLongExtra("ID", -1) + " " + edit.getStringExtra("NOMBRE"));

        popup(rv, 4, R.id.action_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, dao.getAllByName().getCount());
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        // With José gone, the November header goes with him.
        assertEquals("[Mayo],Bea,Zoe,", rows(rv));

        FloatingActionButton fab = list.findViewById(R.id.btnAdd);
        fab.performClick();
        assertEquals(NewData.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // A height of 100 makes the list shorter than its rows, so scrollBy can actually move it.
        rv.layout(0, 0, 1000, 100);
        rv.scrollBy(0, 50);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling down hides the add button and scrolling back up shows it again.
        assertEquals(View.GONE, fab.getVisibility());
        rv.scrollBy(0, -50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, fab.getVisibility());
    }
}
