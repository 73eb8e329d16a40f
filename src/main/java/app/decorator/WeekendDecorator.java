/*
 * Gives Saturdays and Sundays a background of a fixed highlight color. Each check copies the day
 * into one reused Calendar to read its weekday, so a single decorator instance must not be checked
 * from two threads at once. The same ColorDrawable is handed to every weekend day.
 */
package app.decorator;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

public class WeekendDecorator implements DayViewDecorator {

	private final Calendar calendar = Calendar.getInstance();
	private final Drawable drawable;
	private static final int highlightColor = Color.parseColor("#228BC34A");

	public WeekendDecorator() {
		drawable = new ColorDrawable(highlightColor);
	}

	@Override
	public boolean shouldDecorate(CalendarDay day) {
		// Reusing the field instead of creating a Calendar on every call; copyTo overwrites its
		// date fields.
		day.copyTo(calendar);
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
		return weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
	}

	@Override
	public void decorate(DayViewFacade view) {
		view.setBackgroundDrawable(drawable);
	}
}
