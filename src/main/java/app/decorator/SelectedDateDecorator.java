/*
 * Makes one calendar day bold and 1.4 times as large. It starts as today, and setSelectedDate
 * moves it, after which the calendar has to re-run its decorators for the change to show.
 */
package app.decorator;

import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Date;

public class SelectedDateDecorator implements DayViewDecorator {

    private CalendarDay selectedDay = CalendarDay.today();


    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Matches a single day by equality with the stored CalendarDay.
        return selectedDay != null && day.equals(selectedDay);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.addSpan(new RelativeSizeSpan(1.4f));
    }

    public void setSelectedDate(Date selectedDate) {
        // Converts the Date back to a CalendarDay so that it compares equal to the days the
        // calendar passes in.
        this.selectedDay = CalendarDay.from(selectedDate);
    }
}
