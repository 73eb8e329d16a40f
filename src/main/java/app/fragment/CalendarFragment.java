/*
 * Shows a month calendar with weekends shaded, the chosen day enlarged and birthday days dotted,
 * above a list of today's birthdays. The dots come from LoadDatesTask, which queries the shown
 * month's birthday days off the main thread and adds a HighlightDatesDecorator when it returns.
 * The task runs on create, on month change, on resume and when a day dialog closes; the last two
 * first clear the decorators and re-add the weekend and selected ones. Tapping a day that has rows
 * opens a dialog that lists them through DayBirthdayAdapter, and closing that dialog reloads both
 * the dots and today's list, so edits and deletions made from it show up.
 */
package app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.birthday.adapter.DayBirthdayAdapter;
import app.birthday.adapter.TodayAdapter;
import app.birthday.db.CumpleDao;
import app.birthday.model.BirthdayInfo;
import app.birthday.model.BirthdaySummary;
import app.birthday.notify.AgeCalculator;
import app.birthday.notify.DateFormatter;
import app.decorator.HighlightDatesDecorator;
import app.decorator.SelectedDateDecorator;
import app.decorator.WeekendDecorator;

import com.google.android.material.button.MaterialButton;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.dalmetro.calendario_cumple.R;
import com.dalmetro.calendario_cumple.clases.BackgroundPalette;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;

public class CalendarFragment extends Fragment implements OnDateSelectedListener  {
	
	MaterialCalendarView calendarView;

	/**
	 * One instance is kept for the fragment's life, so the chosen day survives each
	 * removeDecorators and re-add.
	 */
	private final SelectedDateDecorator selectedDecorator = new SelectedDateDecorator();

    RecyclerView recyclerView;

	TodayAdapter todayAdapter;
	DayBirthdayAdapter dialogAdapter;

	View rootView;
	
	ArrayList<BirthdaySummary> todayEvents;
	ArrayList<BirthdayInfo> dayEvents;
	BackgroundPalette palette = new BackgroundPalette();
	
	/**
	 * The day whose year and month LoadDatesTask loads. It is set to today on create and to the
	 * date passed on each month change.
	 */
	CalendarDay selectedDay;

	/**
	 * Converts dp to whole pixels with the screen density; for example, 10 dp at density 2.0 gives
	 * 20 px.
	 */
	private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));}

    @Override
    public void onResume() {

       super.onResume();
       
		// Runs on the first display too, right after onCreateView, and again whenever the user
		// comes back from another screen, such as EditCumple.
		refreshTodayEvents();
		// Drops every decorator, old highlight dots included, before new dots are loaded for the
		// current month.
		calendarView.removeDecorators();
		calendarView.addDecorators(new WeekendDecorator(),selectedDecorator);
		new LoadDatesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		rootView = inflater.inflate(R.layout.fragment_calendar,container,false);

		calendarView = rootView.findViewById(R.id.calendarView);

		calendarView.setOnDateChangedListener(this); //about listening date selection

		// Starts with today selected, which matches the selected decorator's default day.
		calendarView.setDateSelected(Calendar.getInstance(), true);

		calendarView.addDecorators(new WeekendDecorator(),selectedDecorator);
		
		calendarView.setOnMonthChangedListener(new OnMonthChangedListener()
		{
				@Override
				public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
					// Only the year and month of this date are used by the task.
					selectedDay = date;
					new LoadDatesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});

		// Must be set before the task is created, because LoadDatesTask copies this field when it
		// is built and a null would fail at getMonth in the background.
		selectedDay = CalendarDay.today();
		// Set a new task to Load Dates
		new LoadDatesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
        // Needs rootView, which is assigned above.
        refreshTodayEvents();

		return rootView;
		
	}
	
    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected)
	{
		
		// Moves the enlarged style to the tapped day, and invalidateDecorators then redraws it.
		selectedDecorator.setSelectedDate(date.getDate());
		calendarView.invalidateDecorators();

        String dayOfMonth ="";
		String month ="";
		
		// Zero-pads to two digits; for example, day 5 gives "05", and getMonth() 2 plus 1 gives
		// "03".
		dayOfMonth +=(new Formatter()).format("%1$02d", date.getDay());
		month +=(new Formatter()).format("%1$02d", date.getMonth()+1);

	    CumpleDao base=new CumpleDao(getActivity());
		// Here the query is used only to count rows, and the dialog opens only when that count is
		// above 0.
		Cursor puntero=base.getBirthdaysUpTo(date.getYear()+"", month, dayOfMonth );//Cargamos todas las amigos que cumplen cada dia
		if(puntero.getCount() > 0){
			showDayEvents(date.getYear()+"", month, dayOfMonth);
		}
		puntero.close();

    }

    /**
     * Builds and shows a full-width dialog with the birthdays of the given day.
     */
    public void showDayEvents(String year,String month,String day){
		final Dialog dialog = new Dialog(getActivity());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_dialog_vercumple);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copies the window's current attributes so that only width, height and gravity change.
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lp);

		TextView txtDescripcion = dialog.findViewById(R.id.txt_title_ver);
		// For example, day "05" and month "03" give "05 - " followed by the mes_marzo string.
		txtDescripcion.setText(day + " - " + monthName(month));

		populateDialogList(year,month,day,dialog);


		MaterialButton btnOK = dialog.findViewById(R.id.btn_ok_ver);

		btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});


		// Runs however the dialog closes, including the OK button and the dismiss done by the edit
		// button, and refreshes the calendar dots and today's list.
		dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(android.content.DialogInterface dialogInterface) {
					calendarView.removeDecorators();
					calendarView.addDecorators(new WeekendDecorator(),selectedDecorator);
					new LoadDatesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					refreshTodayEvents();
				}

			});
		dialog.show();

	}
	
	/**
	 * Fills the dialog's list with one BirthdayInfo per row for the given date. Any exception is
	 * caught and ignored, which can leave the list without an adapter.
	 */
	public void populateDialogList(String year, String month, String day, Dialog dialog)
    { 
		try
		{
			recyclerView = dialog.findViewById(R.id.recycler_vercumple);
			recyclerView.setHasFixedSize(true);

			LinearLayoutManager llm = new LinearLayoutManager(getActivity());	

			dayEvents = new ArrayList<>();

			Calendar c_hoy = Calendar.getInstance();

			CumpleDao base=new CumpleDao(getActivity());
			Cursor puntero=base.getBirthdaysUpTo(year, month, day);//Cargamos todas las amigos que cumplen cada dia

			dayEvents.clear ();
			if(puntero.moveToFirst()){

				do{
					// Appends a midnight time so the date-only string in column 3 can be parsed as
					// a date-time to compute the age.
					int actualAge = AgeCalculator.computeAgeYears(DateFormatter.parseDateTime(puntero.getString(3)+" 00:00:00"));
					// Column 0 feeds both the id and the palette index.
					dayEvents.add(new BirthdayInfo(puntero.getString(1), puntero.getString(2), puntero.getString(3), puntero.getInt(4), actualAge,puntero.getLong(0),puntero.getString(5), palette.getPaletteIndex(puntero.getInt(0)),puntero.getString(6), puntero.getBlob(9)));}while(puntero.moveToNext());
			}
			puntero.close();

			recyclerView.setLayoutManager(llm);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			 
			// Receives the dialog so that its edit button can close it.
			dialogAdapter = new DayBirthdayAdapter(getActivity(),dayEvents, dialog);
			recyclerView.setAdapter(dialogAdapter);
			dialogAdapter.notifyDataSetChanged();
		}
		catch (Exception ex)
		{		
		}
    }
	
	 /**
	  * Parses the two-digit month; for example, "03" becomes 3 and gives mes_marzo. A number
	  * outside 1..12 gives "not month", and text that isn't a number throws NumberFormatException.
	  */
	 public String monthName(String month) {
        switch (Integer.parseInt(month)) {
            case 1:
				return getResources().getString(R.string.mes_enero);
            case 2:
                return getResources().getString(R.string.mes_febrero);
            case 3:
                return getResources().getString(R.string.mes_marzo);
            case 4:
                return getResources().getString(R.string.mes_abril);
            case 5:
                return getResources().getString(R.string.mes_mayo);
            case 6:
                return getResources().getString(R.string.mes_junio);
            case 7:
                return getResources().getString(R.string.mes_julio);
            case 8:
                return getResources().getString(R.string.mes_agost);
            case 9:
                return getResources().getString(R.string.mes_septiem);
            case 10:
                return getResources().getString(R.string.mes_octub);
            case 11:
                return getResources().getString(R.string.mes_noviem);
			case 12:
                return getResources().getString(R.string.mes_diciem);	
            default:
                return "not month";
        }
    }
	
	/**
	 * Rebuilds the list of today's birthdays from scratch, with a new list, adapter and spacing,
	 * and shows the title only when there are rows.
	 */
	public void refreshTodayEvents(){

        TextView textView = rootView.findViewById(R.id.title_today);

        // The loop below removes every spacing decoration added by earlier calls, so that the one
        // added further down is not stacked again on each resume.
        recyclerView = rootView.findViewById(R.id.recycler_cumpleHoy);

		// definir separaciones entre elementos de lista
		while (recyclerView.getItemDecorationCount() > 0)
			recyclerView.removeItemDecorationAt(0);

        recyclerView.setHasFixedSize(true);

        todayEvents = new ArrayList<>();

        Calendar c_hoy = Calendar.getInstance();
		
		String dayOfMonth = "" ;
		String month = "";

		// Calendar.MONTH counts from 0, hence the + 1; for example, March gives "03".
		dayOfMonth += (new Formatter()).format("%1$02d", c_hoy.get(Calendar.DAY_OF_MONTH));
		month += (new Formatter()).format("%1$02d", c_hoy.get(Calendar.MONTH) + 1);

	    CumpleDao base=new CumpleDao(getActivity());
		// Takes the day before the month, the reverse of the order used in the month query.
		Cursor puntero=base.getByDayMonth(dayOfMonth, month); //Cargamos todas las amigos que cumplen cada dia

		// limpiar datos
		todayEvents.clear ();

			if(puntero.moveToFirst()){

				do{
					int actualAge = AgeCalculator.computeAgeYears(DateFormatter.parseDateTime(puntero.getString(3)+" 00:00:00"));
					todayEvents.add(new BirthdaySummary(puntero.getString(1), puntero.getString(2), puntero.getString(3), puntero.getInt(4), actualAge,puntero.getLong(0),puntero.getString(5), palette.getPaletteIndex(puntero.getInt(0)),puntero.getString(6), puntero.getBlob(9)));
				}while(puntero.moveToNext());

				textView.setText(getResources().getString(R.string.title_today));

			} else {
				// Hides the title when no birthday falls today.
				textView.setText("");
			}
			puntero.close();

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        // espacio entre elementos card
        recyclerView.addItemDecoration(new SpacingItemDecoration(1, dpToPx(10), false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Creamos el adaptador
        todayAdapter = new TodayAdapter(getActivity(),todayEvents);

        recyclerView.setAdapter(todayAdapter);
        todayAdapter.notifyDataSetChanged();
    }

	  /**
	   * Splits a fixed spacing across grid columns so that every column keeps the same width. For
	   * example, with spanCount 3, spacing 30 and no edge, column 1 gets 10 on the left and 30 -
	   * 20 = 10 on the right.
	   */
	  public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private boolean includeEdge;
        private int spacing;

        private int spanCount;

        public SpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position

            // With spanCount 1, as used here, every item is in column 0.
            int column = position % spanCount; // item column

            // With edges, the outer sides also get spacing, and the first row also gets it on top.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount;    // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges and with spanCount 1: left = 0 and right = 20 - 20 = 0, and only
                // items from position 1 on get a top gap, so the space appears only between rows.
                outRect.left = column * spacing / spanCount;     // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /  spanCount) * spacing)

                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
	
	/**
	 * Loads the shown month's birthday days on a pool thread and adds them to the calendar as dots
	 * on the main thread.
	 */
	private class LoadDatesTask extends AsyncTask<Void, Void, List<CalendarDay>>{

		// Taken on the main thread when the task is made, so a month change while it runs can't
		// mix two months in one load.
		private final CalendarDay selectedDay = CalendarFragment.this.selectedDay;
		// Taken with it, so the load still reaches the database if the fragment is detached meanwhile.
		private final Context context = getActivity();

		@Override
		protected List<CalendarDay> doInBackground(Void[] params)
		{
			try
			{
				Thread.sleep(0L);

			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			List<CalendarDay>dates = new ArrayList<>();

			String month = "";

			// Zero-pads the month after adding 1, as in the other queries; for example, getMonth()
			// 10 gives "11".
			month += (new Formatter()).format("%1$02d", (selectedDay.getMonth() + 1));
			
			CumpleDao base=new CumpleDao(context);
			// Takes the month first and then the year, both as text.
			Cursor puntero=base.getDaysByMonth(month, selectedDay.getYear() + ""); //Cargamos todas las amigos que cumplen cada dia

			if(puntero.moveToFirst()){
				do{
					// Column 0 is parsed as the day number, and the month passed here is
					// selectedDay's own value without the + 1 used for the query.
					dates.add(CalendarDay.from(selectedDay.getYear(), selectedDay.getMonth(), Integer.parseInt(puntero.getString(0))));

				}while(puntero.moveToNext());

			}
			puntero.close();

			return dates;
		}

		@Override
		protected void onPostExecute(List<CalendarDay>calendarDays){
			// The fragment may have been detached while the month loaded.
			if(getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			TypedValue highlight = new TypedValue();
			// Reads the theme's colorSecondaryVariant, and resolveAttribute fills highlight.data
			// with the resolved color.
			getActivity().getTheme().resolveAttribute(R.attr.colorSecondaryVariant, highlight, true);
			// Rebuilding the color from its red, green and blue channels with Color.rgb sets alpha
			// to 255, so the dots are always fully opaque.
			calendarView.addDecorator(new HighlightDatesDecorator(Color.rgb(Color.red(highlight.data), Color.green(highlight.data), Color.blue(highlight.data)), calendarDays));

			super.onPostExecute(calendarDays);
		}
	}

}
