/*
 * Puts a dot of radius 7 in the given color under each calendar day in the collection. The days
 * are copied into a HashSet, so shouldDecorate is a hash lookup that relies on CalendarDay
 * equality.
 */
package app.decorator;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

public class HighlightDatesDecorator implements DayViewDecorator
{

	private HashSet<CalendarDay>dates;
	private int color;

	public HighlightDatesDecorator(int color, Collection<CalendarDay> dates) {
		this.color = color;
		this.dates = new HashSet<>(dates);
	}

	@Override
	public boolean shouldDecorate(CalendarDay day) {
		return dates.contains(day);
	}

	@Override
	public void decorate(DayViewFacade view) {
		view.addSpan(new DotSpan(7f, color));
	}
}
