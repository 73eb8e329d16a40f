/*
 * Checks the date rules behind the reminder jobs directly against CumpleDao, AlarmScheduler,
 * DateFormatter and NotificationHelper, without firing anything. One test checks how
 * scheduleReminder moves a stored row forward. Another builds its own expected status and alarm
 * for five birthday/advance combinations and compares them with what updateAlarmTimes writes. The
 * last pins the datetime format and the age text's empty and one-year cases.
 */
package com.dalmetro.calendario_cumple;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.birthday.db.CumpleDao;
import app.birthday.model.Reminder;
import app.birthday.notify.AlarmScheduler;
import app.birthday.notify.DateFormatter;
import app.birthday.notify.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The rules the reminder jobs rest on: next alarm after one fires, alarm times from the time of day, date and age texts. */
@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inserts a row born 1990-05-07 with the given status, days ahead and alarm, and passes the
     * stored row to scheduleReminder. It returns the row's status and alarm as they stand
     * afterwards.
     */
    private String afterFiring(CumpleDao dao, String status, int days, String alarm) {
        int id = Integer.parseInt(dao.insertCumple("Ana", "1", "1990-05-07", "" + days, "Familia", "1", status, alarm, null)[1]);
        AlarmScheduler.scheduleReminder(app, dao.getById(id), dao);
        return dao.getById(id).getStatus() + " " + dao.getById(id).getAlarmDateTime();
    }

    @Test
    public void scheduleReminderStepsToTheNextAlarm() {
        CumpleDao dao = new CumpleDao(app);
        // No days ahead: the birthday again next year, seconds dropped.
        assertEquals("N 2041-05-07 09:00:00", afterFiring(dao, "N", 0, "2040-05-07 09:00:45"));
        // Birthday with days ahead: next year's advance alarm.
        assertEquals("A 2041-05-04 09:00:00", afterFiring(dao, "N", 3, "2040-05-07 09:00:00"));
        // Advance alarm: forward to the birthday, across the year end.
        assertEquals("N 2041-01-02 09:00:00", afterFiring(dao, "A", 3, "2040-12-30 09:00:00"));
    }

    /** This year's date k days from now at 09:30 (a 29 February is stepped over). */
    private static Calendar at(int k) {
        // Built from today plus k days, then forced back into this year at 09:30:00.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, k);
        // Landing on 29 February moves the date to 1 March, so the date exists in any year it is
        // later moved to.
        if (c.get(Calendar.MONTH) == Calendar.FEBRUARY && c.get(Calendar.DAY_OF_MONTH) == 29) c.add(Calendar.DAY_OF_YEAR, 1);
        // The year is reset to the current one. For example, k = 10 in late December lands in
        // early January of this year, which is already past, so expected values compare with now
        // and not with the sign of k.
        c.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 30);
        c.set(Calendar.SECOND, 0);
        return c;
    }

    @Test
    public void updateAlarmTimesCoversItsFiveCases() {
        CumpleDao dao = new CumpleDao(app);
        Calendar now = Calendar.getInstance();
        // Each pair is {birthday offset in days, days ahead}: past without advance, future without
        // advance, past with advance, future with the advance day already past (+1 day with 3
        // ahead puts the advance 2 days ago), and future with the advance still ahead.
        int[][] cases = {{-10, 0}, {10, 0}, {-10, 3}, {1, 3}, {10, 3}};
        String[] expected = new String[cases.length];
        for (int i = 0; i < cases.length; i++) {
            Calendar bd = at(cases[i][0]);
            int days = cases[i][1];
            // The stored birth year is 1980 with this date's month and day. Status and alarm are
            // null, so updateAlarmTimes has to fill in both.
            dao.insertCumple("P" + i, "" + i, DateFormatter.formatDateTime(bd).replaceFirst("^\\d{4}", "1980").substring(0, 10), "" + days, "Familia", "1", null, null, null);
            Calendar advance = (Calendar) bd.clone();
            advance.add(Calendar.DAY_OF_YEAR, -days);
            String status = "N";
            // A birthday not after now moves to next year, three days earlier with status "A" when
            // there are days ahead. A future birthday keeps status "N" unless its advance day is
            // also still ahead.
            if (!bd.after(now)) {
                bd.add(Calendar.YEAR, 1);
                if (days > 0) {
                    bd.add(Calendar.DAY_OF_YEAR, -days);
                    status = "A";
                }
            } else if (days > 0 && advance.after(now)) {
                bd = advance;
                status = "A";
            }
            expected[i] = status + " " + DateFormatter.formatDateTime(bd);
        }
        // Every row is rewritten using this time of day, which matches the 09:30:00 that at()
        // sets.
        dao.updateAlarmTimes("09:30:00");
        for (int i = 0; i < cases.length; i++) {
            // Ids are taken as 1 to 5 in insert order.
            Reminder r = dao.getById(i + 1);
            assertEquals("case " + i, expected[i], r.getStatus() + " " + r.getAlarmDateTime());
        }
    }

    @Test
    public void datesAndAgeTexts() {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, 7, 5, 42);
        // formatDateTime drops the seconds: 07:05:42 is written as 07:05:00.
        assertEquals("2024-03-05 07:05:00", DateFormatter.formatDateTime(c));

        int year = Calendar.getInstance().get(Calendar.YEAR);
        // With "0" as the first argument the text is empty, even for a 1990 birth.
        assertEquals("", NotificationHelper.formatAgeText("0", "1990-01-01", app));
        // A birth in the current year gives no age text.
        assertEquals("", NotificationHelper.formatAgeText("1", year + "-01-01", app));
        // Born on 31 December of last year: one year on the next birthday's year count.
        assertEquals("(1 año)", NotificationHelper.formatAgeText("1", (year - 1) + "-12-31", app));
    }
}
