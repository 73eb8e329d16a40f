/*
 * Covers the list of birthdays grouped by month, opened from the main drawer. openList stores four
 * people, so the adapter shows seven positions: three month headers and four rows. The tests read
 * the laid-out rows as text, follow row clicks and popup menu items to the edit intent and the
 * delete dialog, and check that database changes show after a pause and resume. The second test
 * checks the sectioned adapter's position, view type and id rules, and the empty state.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.birthday.db.CumpleDao;

import com.dalmetro.calendario_cumple.activity.EditCumple;
import com.dalmetro.calendario_cumple.activity.ListadoCumpleMesActivity;
import com.dalmetro.calendario_cumple.activity.MainActivity;
import com.dalmetro.calendario_cumple.activity.StartAndDrawerTest;
import com.dalmetro.calendario_cumple.clases.AlarmReceiver;
import com.dalmetro.calendario_cumple.clases.SectionedAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MonthListTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final CumpleDao dao = new CumpleDao(app);

    /** Stores four people and opens the list from the drawer of MainActivity. */
    private ActivityController<ListadoCumpleMesActivity> openList() {
        // Insertion order sets the ids: Zoe 1, José 2, Ana 3, Bea 4. Zoe's row is the one shown
        // without a year.
        dao.insertCumple("Zoe", "555", "1990-05-10", "3", "Amigos", "0", "A", "2030-05-07 07:00:00", null);
        dao.insertCumple("José", "111", "1985-11-02", "0", "Familia", "1", "N", "2030-11-02 07:00:00", null);
        dao.insertCumple("Ana", "222", "2001-01-20", "0", "Trabajo", "1", "N", "2030-01-20 07:00:00", null);
        dao.insertCumple("Bea", "333", "1970-05-03", "0", "Trabajo", "1", "N", "2030-05-03 07:00:00", null);
        MainActivity main = StartAndDrawerTest.pick(R.id.nav_list);
        return Robolectric.buildActivity(ListadoCumpleMesActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static View row(RecyclerView rv, int i) {
        // Under Robolectric the list has no size until it is measured and laid out; a 1000 by 4000
        // box is tall enough for all seven positions to get views.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        return rv.getChildAt(i);
    }

    /** Headers as [title], rows as name, day and age text. */
    private static String rows(RecyclerView rv) {
        // Called only to force layout before the children are read.
        row(rv, 0);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            // Header views are plain TextViews with no name field, which is how a null here tells
            // them apart from rows.
            TextView name = v.findViewById(R.id.txtNameCump);
            sb.append(name == null ? "[" + ((TextView) v).getText() + "]" : name.getText() + " "
                    + ((TextView) v.findViewById(R.id.txtNroDia)).getText() + " " + ((TextView) v.findViewById(R.id.txtEdad)).getText()).append(',');
        }
        return sb.toString();
    }

    private void popup(RecyclerView rv, int position, int item) {
        row(rv, position).findViewById(R.id.btnMore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the chosen menu item instead of clicking the shown
        // popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void monthListShowsHeadersEditsAndDeletes() {
        AlarmManager am = app.getSystemService(AlarmManager.class);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, 1);
        // An alarm with request code 3 matches Ana's id; deleting her must cancel it.
        am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
                PendingIntent.getBroadcast(app, 3, new Intent(app, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
        ActivityController<ListadoCumpleMesActivity> ctl = openList();
        ListadoCumpleMesActivity list = ctl.get();
        RecyclerView rv = list.findViewById(R.id.recycler_cumples);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Months come in calendar order and rows within a month by day. Ages are the current year
        // minus the birth year, and Zoe shows Sin año.
        assertEquals("[Enero],Ana 20 " + (year - 2001) + " años (2001),[Mayo],Bea 03 " + (year - 1970) + " años (1970),Zoe 10 Sin año,"
                + "[Noviembre],José 02 " + (year - 1985) + " años (1985),", rows(rv));

        // Position 4 is Zoe: 0 [Enero], 1 Ana, 2 [Mayo], 3 Bea, 4 Zoe, 5 [Noviembre], 6 José.
        row(rv, 4).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditCumple.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the row's id and stored fields, with the days of notice as an
        // int.
        assertEquals("1 Zoe 555 1990-05-10 3 Amigos 0", edit.getLongExtra("ID", -1) + " " + edit.getStringExtra("NOMBRE")
                + " " + edit.getStringExtra("PHONE") + " " + edit.getStringExtra("FN") + " " + edit.getIntExtra("DIAS", -1)
                + " " + edit.getStringExtra("CATEGORY_NAME") + " " + edit.getStringExtra("SINYEA"));
        popup(rv, 6, R.id.action_edit);
        edit = shadowOf(list).getNextStartedActivity();
        assertEquals("2 José", edit.getLongExtra("ID", -1) + " " + edit.getStringExtra("NOMBRE"));

        // Position 1 is Ana; after the confirmed delete, the list drops both her row and the now
        // empty Enero header.
        popup(rv, 1, R.id.action_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, dao.getAllByName().getCount());
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        // The regex cuts each entry at its first space, leaving only names and headers.
        assertEquals("[Mayo],Bea,Zoe,[Noviembre],José,", rows(rv).replaceAll(" [^,]*", ""));

        // An edit saved elsewhere shows on return.
        dao.updateCumple("4", "Beatriz", "333", "1970-08-03", "0", "Trabajo", "1", "N", "2030-08-03 07:00:00", null);
        // Moving Bea to August puts her under a new Agosto header and leaves Zoe alone in Mayo
        // once the screen resumes.
        ctl.pause().resume();
        assertEquals("[Mayo],Zoe,[Agosto],Beatriz,[Noviembre],José,", rows(rv).replaceAll(" [^,]*", ""));
    }

    @Test
    public void sectionedAdapterRulesAndEmptyList() {
        ActivityController<ListadoCumpleMesActivity> ctl = openList();
        RecyclerView rv = ctl.get().findViewById(R.id.recycler_cumples);
        // [Enero] Ana [Mayo] Bea Zoe [Noviembre] José
        SectionedAdapter sa = (SectionedAdapter) rv.getAdapter();
        assertEquals(7, sa.getItemCount());
        StringBuilder rules = new StringBuilder();
        for (int p = 0; p < 7; p++) {
            // Encodes each position as H or R, then its content position, its view type, and
            // Integer.MAX_VALUE minus its item id.
            rules.append(sa.isHeader(p) ? "H" : "R").append(sa.toContentPosition(p)).append(':')
                    .append(sa.getItemViewType(p)).append(':').append(Integer.MAX_VALUE - sa.getItemId(p)).append(' ');
        }
        // Rows use RecyclerView.NO_ID (-1), so their encoded value is 2147483648. Headers have
        // content position -1 and ids counting down from Integer.MAX_VALUE, which encode to 0, 1
        // and 2.
        long noId = Integer.MAX_VALUE - RecyclerView.NO_ID;
        assertEquals("H-1:0:0 R0:1:" + noId + " H-1:0:1 R1:1:" + noId + " R2:1:" + noId + " H-1:0:2 R3:1:" + noId + " ", rules.toString());

        // Deleting every id and resuming must leave no positions at all, headers included, and
        // must show the no-data text.
        for (int id = 1; id <= 4; id++) dao.deleteCumple("" + id);
        ctl.pause().resume();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.no_datos), ((TextView) ctl.get().findViewById(R.id.txt_no_datos)).getText().toString());
    }
}
