/*
 * Robolectric test of the calendar's day dialog. day() searches the calendar's view tree for the
 * visible DayView of a date, and tap() clicks it and returns the newest dialog. The test stores a
 * birthday on the 3rd of this month twenty years back, plus one with a future birth year. It
 * checks that an empty day opens nothing, that the dialog lists only the past birthday with its
 * age, that Edit sends the right extras and closes the dialog, that the day stays styled, and that
 * removal, once confirmed, deletes the row, its alarm and the list entry.
 */
package com.dalmetro.calendario_cumple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmetro.calendario_cumple.activity.EditCumple;
import com.dalmetro.calendario_cumple.activity.MainActivity;
import com.dalmetro.calendario_cumple.clases.AlarmReceiver;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Calendar;

import app.birthday.db.CumpleDao;
import app.birthday.notify.AlarmScheduler;

@RunWith(RobolectricTestRunner.class)
public class DayDialogTest {
    /**
     * Indexed by Calendar.MONTH, so 0 is January.
     */
    private static final String[] MONTHS = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio",
            "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};

    private static View day(View v, CalendarDay d) throws Exception {
        // The class is matched by simple name and getDate is called by reflection. Only a visible
        // cell counts, so a hidden cell with the same date is passed over.
        if (v.getClass().getSimpleName().equals("DayView")) {
            Method m = v.getClass().getMethod("getDate");
            m.setAccessible(true);
            return v.getVisibility() == View.VISIBLE && d.equals(m.invoke(v)) ? v : null;
        }
        // Depth-first search through ViewGroups; the first match is returned, and null if none is
        // found.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = day(((ViewGroup) v).getChildAt(i), d);
            if (t != null) return t;
        }
        return null;
    }

    private static Dialog tap(MainActivity a, CalendarDay d) throws Exception {
        day(a.findViewById(R.id.calendarView), d).performClick();
        ShadowLooper.idleMainLooper();
        // If the tap opened no dialog in this test, the result is null, which is what the
        // empty-day check expects.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void dayDialogListsEditsAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH);
        // For example, month 4 gives "-05-03", the 3rd of May in yyyy-MM-dd.
        String mm = String.format("-%02d-03", month + 1);
        CumpleDao dao = new CumpleDao(app);
        String id = dao.insertCumple("Ana", "+34 600", (year - 20) + mm, "2", "Familia", "1", "A", "2099-01-01 07:00:00", null)[1];
        // A birth year after this year must not be listed, so the dialog for the 3rd shows one
        // row.
        dao.insertCumple("Futuro", "600", (year + 1) + mm, "0", "Familia", "1", "N", "2099-01-01 07:00:00", null);
        // The alarm uses Ana's id, so removing Ana is expected to cancel it.
        AlarmScheduler.scheduleAlarm(app, new Intent(app, AlarmReceiver.class), Integer.parseInt(id), Calendar.getInstance());
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNull(tap(a, CalendarDay.from(year, month, 4)));

        Dialog dialog = tap(a, CalendarDay.from(year, month, 3));
        assertEquals("03 - " + MONTHS[month], ((TextView) dialog.findViewById(R.id.txt_title_ver)).getText().toString());
        RecyclerView rv = dialog.findViewById(R.id.recycler_vercumple);
        assertEquals(1, rv.getChildCount());
        assertEquals("Ana", ((TextView) rv.getChildAt(0).findViewById(R.id.txtNameCump)).getText().toString());
        // Expected age text for a birth year 20 years back: "20 años (" plus the birth year.
        assertEquals("20 años (" + (year - 20) + ")", ((TextView) rv.getChildAt(0).findViewById(R.id.txtEdad)).getText().toString());

        rv.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditCumple.class.getName(), edit.getComponent().getClassName());
        assertEquals(Long.parseLong(id), edit.getLongExtra("ID", 0));
        assertEquals("Ana", edit.getStringExtra("NOMBRE"));
        assertEquals("+34 600", edit.getStringExtra("PHONE"));
        assertEquals((year - 20) + mm, edit.getStringExtra("FN"));
        assertEquals("1", edit.getStringExtra("SINYEA"));
        // The dialog closes when the edit screen is started.
        assertFalse(dialog.isShowing());
        ShadowLooper.idleMainLooper();
        TextView three = (TextView) day(a.findViewById(R.id.calendarView), CalendarDay.from(year, month, 3));
        // The day with a birthday still carries a StyleSpan in its label after the dialog closes.
        assertTrue(((Spanned) three.getText()).getSpans(0, three.length(), StyleSpan.class).length > 0);

        dialog = tap(a, CalendarDay.from(year, month, 3));
        rv = dialog.findViewById(R.id.recycler_vercumple);
        rv.getChildAt(0).findViewById(R.id.btnRemove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Pressing the negative button keeps both rows.
        assertEquals(2, dao.getAllByName().getCount());
        rv.getChildAt(0).findViewById(R.id.btnRemove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, dao.getAllByName().getCount());
        // A confirmed removal deletes the row, empties the open list and shows the removal toast;
        // then no alarm is left.
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals("Cumpleaños eliminado", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
