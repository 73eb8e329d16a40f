/*
 * Checks the month calendar on the main screen and the database queries behind it. Birthdays are
 * inserted through CumpleDao and the activity is started. The tests then search the calendar's
 * view tree for a given day's view to inspect its text spans and background, polling while the
 * month's dates load off the main thread. Other tests call the month and day queries directly, let
 * a month load end after its fragment was replaced, and try the month-name lookup and the three
 * day decorators on their own.
 */
package com.dalmetro.calendario_cumple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dalmetro.calendario_cumple.activity.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;

import app.birthday.db.CumpleDao;
import app.decorator.HighlightDatesDecorator;
import app.decorator.SelectedDateDecorator;
import app.decorator.WeekendDecorator;
import app.fragment.CalendarFragment;

@RunWith(RobolectricTestRunner.class)
public class MonthCalendarTest {
    /**
     * Today's date is read once per test; year and month (zero-based) anchor the dates inserted
     * below.
     */
    private final Calendar now = Calendar.getInstance();
    private final int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH);
    private final CumpleDao dao = new CumpleDao(RuntimeEnvironment.getApplication());

    private String date(int y, int m, int d) {
        // Turns a zero-based month into the stored text form: (1990, 3, 7) gives 1990-04-07.
        return String.format("%04d-%02d-%02d", y, m + 1, d);
    }

    private void add(String name, String fNac) {
        // Only the name and birth date vary; the notification time is set far in the future.
        dao.insertCumple(name, "600", fNac, "0", "Familia", "1", "N", "2099-01-01 07:00:00", null);
    }

    private static TextView day(View v, CalendarDay d) throws Exception {
        // Day views are matched by class simple name, and their date is read by reflection. Only
        // visible ones count, so days shown from a neighbouring month are skipped. Other views are
        // searched depth-first through their children.
        if (v.getClass().getSimpleName().equals("DayView")) {
            Method m = v.getClass().getMethod("getDate");
            m.setAccessible(true);
            return v.getVisibility() == View.VISIBLE && d.equals(m.invoke(v)) ? (TextView) v : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = day(((ViewGroup) v).getChildAt(i), d);
            if (t != null) return t;
        }
        return null;
    }

    private static boolean has(TextView t, Class<?> span) {
        // True when the day's text carries at least one span of the given type.
        return t.getText() instanceof Spanned && ((Spanned) t.getText()).getSpans(0, t.length(), span).length > 0;
    }

    /** Waits for LoadDatesTask to mark the day. */
    private static boolean dotted(View cal, CalendarDay d) throws Exception {
        // Up to 300 rounds of an idle plus 10 ms, about three seconds.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (has(day(cal, d), DotSpan.class)) return true;
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void dotsWeekendsTodayAndMonthChange() throws Exception {
        // Ana was born in an earlier year, so her day 3 gets a dot; Futuro's birth year is next
        // year, so day 5 stays bare in the current month.
        add("Ana", date(year - 20, month, 3));
        add("Futuro", date(year + 1, month, 5));
        Calendar next = Calendar.getInstance();
        next.set(year, month, 1);
        next.add(Calendar.MONTH, 1);
        // Leo falls on day 8 of the following month, which is checked after goToNext.
        add("Leo", date(next.get(Calendar.YEAR) - 1, next.get(Calendar.MONTH), 8));
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        MaterialCalendarView cal = ctl.get().findViewById(R.id.calendarView);

        assertTrue(dotted(cal, CalendarDay.from(year, month, 3)));
        // The dot takes the theme's colorSecondaryVariant.
        TextView third = day(cal, CalendarDay.from(year, month, 3));
        // DotSpan keeps its colour in a private field, read here by reflection.
        Field color = DotSpan.class.getDeclaredField("color");
        color.setAccessible(true);
        assertEquals(ContextCompat.getColor(ctl.get(), R.color.colorPrimaryDark),
                color.get(((Spanned) third.getText()).getSpans(0, third.length(), DotSpan.class)[0]));
        assertFalse(has(day(cal, CalendarDay.from(year, month, 5)), DotSpan.class));
        // Today's day text is styled with a StyleSpan.
        assertTrue(has(day(cal, CalendarDay.today()), StyleSpan.class));
        // Moves to the month's first Saturday, which must have a custom background; two days later
        // is Monday, which must have none.
        Calendar c = Calendar.getInstance();
        c.set(year, month, 1);
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) c.add(Calendar.DATE, 1);
        Field bg = day(cal, CalendarDay.from(c)).getClass().getDeclaredField("customBackground");
        bg.setAccessible(true);
        assertNotNull(bg.get(day(cal, CalendarDay.from(c))));
        c.add(Calendar.DATE, 2);
        assertNull(bg.get(day(cal, CalendarDay.from(c))));

        add("Eva", date(year - 1, month, 10));
        // Pausing and resuming reloads the month, so a birthday added while the screen was open
        // gets its dot.
        ctl.pause().resume();
        assertTrue(dotted(cal, CalendarDay.from(year, month, 10)));

        cal.goToNext();
        assertTrue(dotted(cal, CalendarDay.from(next.get(Calendar.YEAR), next.get(Calendar.MONTH), 8)));

        // Month changes leave no idle load threads behind.
        int threads = Thread.getAllStackTraces().size();
        // Twenty month changes with 50 ms pauses; afterwards the thread count may have grown by at
        // most four.
        for (int i = 0; i < 20; i++) {
            cal.goToNext();
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(Thread.getAllStackTraces().size() < threads + 5);
    }

    /** A month load that ends after the drawer's calendar item replaced its fragment is dropped. */
    @Test
    public void monthLoadEndingAfterItsFragmentIsGone() throws Exception {
        // There is no assertion: the test passes if dropping the late load throws nothing. The 300
        // ms sleeps let the first load finish and the next month's load start before the drawer
        // replaces the fragment.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        ((MaterialCalendarView) a.findViewById(R.id.calendarView)).goToNext();
        Thread.sleep(300);
        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_calendar, 0);
        // Running the pending transaction now removes the old fragment before the looper delivers
        // the load's result.
        a.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void queriesByMonthDayAndUpToYear() {
        add("Zoe", "1990-04-07");
        add("Ana", "1985-04-07");
        add("Ema", "2010-04-20");
        add("Mar", "1990-05-07");
        // For month 04 up to year 2000, Zoe (1990) and Ana (1985) count and Ema (2010) does not;
        // the result has one row per person, both with day 07.
        Cursor days = dao.getDaysByMonth("04", "2000");
        assertEquals(2, days.getCount());
        days.moveToFirst();
        assertEquals("07", days.getString(0));
        // With 2010 as the limit, Ema is included, giving 3.
        days = dao.getDaysByMonth("04", "2010");
        assertEquals(3, days.getCount());
        // The arguments are day, then month; Mar was born in May, so only the two April 7 rows
        // match.
        Cursor today = dao.getByDayMonth("07", "04");
        assertEquals(2, today.getCount());
        // Up to 1989 only Ana (1985) falls on April 7; up to 2020 both come back, Ana first.
        Cursor upTo = dao.getBirthdaysUpTo("1989", "04", "07");
        assertEquals(1, upTo.getCount());
        upTo = dao.getBirthdaysUpTo("2020", "04", "07");
        upTo.moveToFirst();
        assertEquals("Ana", upTo.getString(1));
        upTo.moveToNext();
        assertEquals("Zoe", upTo.getString(1));
        assertFalse(upTo.moveToNext());
    }

    @Test
    public void monthNameAndDecorators() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        CalendarFragment f = (CalendarFragment) a.getSupportFragmentManager().findFragmentById(R.id.myFragment);
        // Month numbers are accepted with or without a leading zero; an out-of-range number gives
        // the text "not month".
        assertEquals("Enero", f.monthName("1"));
        assertEquals("Marzo", f.monthName("03"));
        assertEquals("Diciembre", f.monthName("12"));
        assertEquals("not month", f.monthName("13"));

        // CalendarDay months are zero-based here: (2024, 0, 6) is 6 January 2024, a Saturday, and
        // the 8th is a Monday.
        CalendarDay d = CalendarDay.from(2024, 0, 6);
        HighlightDatesDecorator h = new HighlightDatesDecorator(0, Arrays.asList(d));
        assertTrue(h.shouldDecorate(CalendarDay.from(2024, 0, 6)));
        // The highlight matches the full date, so the same day a year earlier is not decorated.
        assertFalse(h.shouldDecorate(CalendarDay.from(2023, 0, 6)));
        WeekendDecorator w = new WeekendDecorator();
        assertTrue(w.shouldDecorate(CalendarDay.from(2024, 0, 6)));
        assertTrue(w.shouldDecorate(CalendarDay.from(2024, 0, 7)));
        assertFalse(w.shouldDecorate(CalendarDay.from(2024, 0, 8)));
        SelectedDateDecorator s = new SelectedDateDecorator();
        // With no date set, the selection decorator marks today; after setSelectedDate it marks
        // only that date.
        assertTrue(s.shouldDecorate(CalendarDay.today()));
        s.setSelectedDate(d.getDate());
        assertTrue(s.shouldDecorate(d));
        assertFalse(s.shouldDecorate(CalendarDay.today()));
    }
}
