/*
 * Shows birthday rows in a RecyclerView as cards grouped under month headers, and lets the user
 * open, edit or delete each entry. refresh drives the flow: it reads all rows from CumpleDao and
 * calls addMonthHeader before appending each BirthdayDetail, so header positions line up with row
 * indexes. It then builds a new BirthdayAdapter over the fresh list and installs it wrapped in a
 * SectionedAdapter. The birthday list is static, so every instance reads the same list, and each
 * constructor or refresh replaces it.
 */
package app.birthday.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.birthday.db.CumpleDao;
import app.birthday.model.BirthdayDetail;
import app.birthday.model.IdLabel;
import app.birthday.notify.AgeCalculator;
import app.birthday.notify.AlarmScheduler;
import app.birthday.notify.DateFormatter;

import com.google.android.material.button.MaterialButton;
import com.dalmetro.calendario_cumple.R;
import com.dalmetro.calendario_cumple.activity.EditCumple;
import com.dalmetro.calendario_cumple.clases.AlarmReceiver;
import com.dalmetro.calendario_cumple.clases.BackgroundPalette;
import com.dalmetro.calendario_cumple.clases.SectionedAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BirthdayAdapter extends RecyclerView.Adapter<BirthdayAdapter.BirthdayViewHolder> {

    /**
     * Static, so it is shared by every BirthdayAdapter instance; the constructor and refresh each
     * replace it, and every position lookup reads whichever list was set last.
     */
    private static ArrayList<BirthdayDetail> birthdays;
    private Context context;
    /**
     * Adapter that refresh creates over the reloaded list; it is the one actually shown, wrapped
     * in a SectionedAdapter.
     */
    BirthdayAdapter nextAdapter;
    TextView emptyText;
    RecyclerView recyclerView;
    /**
     * Per-month row counts for the current load. A count of zero tells addMonthHeader that the
     * month has no header yet, and refresh resets all twelve to zero.
     */
    int januaryCount;
    int februaryCount;
    int marchCount;
    int aprilCount;
    int mayCount;
    int juneCount;
    int julyCount;
    int augustCount;
    int septemberCount;
    int octoberCount;
    int novemberCount;
    int decemberCount;
    /**
     * Supplies the placeholder backgrounds and maps a row id to a palette index.
     */
    BackgroundPalette palette = new BackgroundPalette();

    /**
     * Header positions and month labels collected by addMonthHeader; it is null until refresh
     * creates it.
     */
    ArrayList<IdLabel> monthHeaders;

    /**
     * Caches the views of one item_cumple card so binding does not repeat findViewById.
     */
    public class BirthdayViewHolder extends RecyclerView.ViewHolder {
        public MaterialButton moreButton;
        public TextView initialText;
        public TextView dayText;
        public TextView nameText;
        public TextView ageText;
        public CircleImageView photo;
        public CardView cardView;

        public BirthdayViewHolder(View view) {
            super(view);
            initialText = view.findViewById(R.id.txt_name_initial);
            dayText = view.findViewById(R.id.txtNroDia);
            nameText = view.findViewById(R.id.txtNameCump);
            ageText = view.findViewById(R.id.txtEdad);
            photo = view.findViewById(R.id.img_foto);
            moreButton = view.findViewById(R.id.btnMore);
            cardView = view.findViewById(R.id.cardview_cumple);
        }
    }

    /**
     * Replaces the shared static list with birthdayList; recyclerView and emptyText are kept for
     * refresh, which rebuilds their content.
     */
    public BirthdayAdapter(Context context, ArrayList<BirthdayDetail> birthdayList, RecyclerView recyclerView, TextView emptyText) {

        birthdays = birthdayList;
        this.context = context;
        this.recyclerView = recyclerView;
        this.emptyText = emptyText;

    }

    @Override
    public int getItemCount() {
        // Counts birthday rows only; the month headers are added by the wrapping SectionedAdapter.
        return birthdays.size();
    }

    /**
     * Decodes the whole byte array; BitmapFactory returns null for data it cannot decode.
     */
    private static Bitmap decodeBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Builds and shows the options popup for the row at position, themed by wrapping context in
     * style.
     */
    private void showPopupMenu(View view, boolean forceShowIcons, int style, int position) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context,style);
        PopupMenu popup = new PopupMenu(wrapper,view);
        // Force-show icons.
        if (forceShowIcons) {
            try {
                // PopupMenu has no public switch for icons, so the private field named mPopup is
                // found by reflection and setForceShowIcon(true) is invoked on the object it
                // holds. Any failure is printed and the menu still shows, without icons.
                for (Field field : popup.getClass().getDeclaredFields()) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popup);
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        popup.getMenuInflater().inflate(R.menu.custom_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Both actions return true, marking the click as handled.
                switch (item.getItemId()) {
                    case R.id.action_edit:
                        // Sends the same extras as the card click in onBindViewHolder, so
                        // EditCumple receives identical data either way.
                        Intent intent = new Intent(context, EditCumple.class);
                        intent.putExtra("ID", birthdays.get(position).getId());
                        intent.putExtra("NOMBRE", birthdays.get(position).getName());
                        intent.putExtra("PHONE", birthdays.get(position).getPhone());
                        intent.putExtra("FN", birthdays.get(position).getBirthDate());
                        intent.putExtra("DIAS", birthdays.get(position).getDaysUntil());
                        intent.putExtra("CATEGORY_NAME", birthdays.get(position).getCategory());
                        intent.putExtra("SINYEA", birthdays.get(position).getWithYear());
                        intent.putExtra("FOT", birthdays.get(position).getPhoto());
                        context.startActivity(intent);
                        break;
                    case R.id.action_delete:

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // The prompt is the alert_delete text followed by the name and a question
                        // mark. With setCancelable(false), back cannot dismiss it; only the two
                        // buttons can.
                        builder.setMessage(context.getResources().getString(R.string.alert_delete)+" " +birthdays.get(position).getName() +" ?")
                                .setCancelable(false)
                                .setPositiveButton(context.getString(R.string.rpta_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // The row is deleted by its id as a string. The
                                        // alarm is cancelled only after the delete succeeds, using
                                        // the id narrowed to int as the alarm's id.
                                        long result = new CumpleDao(context).deleteCumple(birthdays.get(position).getId()+"");

                                        if(result>0)
                                        {
                                            //SISTEMA DE ALARMAS
                                            Intent intent = new Intent(context , AlarmReceiver.class);
                                            AlarmScheduler.cancelAlarm(context, intent, (int)birthdays.get(position).getId());

                                            // Reloads from the database, which replaces the list
                                            // and the adapter set on recyclerView.
                                            refresh();
                                            Toast.makeText(context, "" + context.getString(R.string.rpta_delete), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(context, context.getString(R.string.error_delete), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.rpta_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        android.app.Dialog alertDialog = builder.create();
                        alertDialog.show();
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    public void showMenu(View v, int position) {
        showPopupMenu(v, true, R.style.MyPopupStyle, position);
    }

    @Override
    public void onBindViewHolder(final BirthdayViewHolder holder, final int position) {
        Bitmap bitmap = null;

        // With no photo, a palette background and the first letter of the name are shown.
        // That needs a non-empty name, or charAt(0) throws.
        if(birthdays.get(position).getPhoto() != null) {
            bitmap = decodeBitmap(birthdays.get(position).getPhoto());
            holder.photo.setImageBitmap(bitmap);
            holder.initialText.setText("");
        } else {
            // getPaletteIndex is treated as 1-based here: index n picks backgrounds[n-1], so it
            // must run from 1 to the array length.
            holder.photo.setImageResource(palette.backgrounds[birthdays.get(position).getPaletteIndex()-1]);
            holder.initialText.setText(Character.toString(birthdays.get(position).getName().charAt(0)));
        }

        // Birth dates are read as yyyy-MM-dd. Characters 8 to 10 give the day, so 1990-03-07 shows
        // 07, and characters 0 to 4 below give the year.
        holder.dayText.setText(birthdays.get(position).getBirthDate().substring(8,10));
        holder.nameText.setText(birthdays.get(position).getName());

        // A withYear value of "0" shows the noYear text instead of an age.
        if(birthdays.get(position).getWithYear().equals("0")){ //sin año
            holder.ageText.setText(context.getResources().getString(R.string.noYear));
        } else { //con año
            // An age of exactly 1 uses title_age and any other age uses title_age2. For example,
            // age 34 from 1990-03-07 shows 34, the title_age2 text, then (1990).
            if (birthdays.get(position).getAge() == 1) {
                holder.ageText.setText(birthdays.get(position).getAge() + " " + context.getResources().getString(R.string.title_age) + " (" + birthdays.get(position).getBirthDate().substring(0, 4) + ")");
            } else {
                holder.ageText.setText(birthdays.get(position).getAge() + " " + context.getResources().getString(R.string.title_age2) +" ("+ birthdays.get(position).getBirthDate().substring(0, 4) + ")");
            }
        }

        // The card and menu listeners capture the position passed to this bind call.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditCumple.class);
                intent.putExtra("ID", birthdays.get(position).getId());
                intent.putExtra("NOMBRE", birthdays.get(position).getName());
                intent.putExtra("PHONE", birthdays.get(position).getPhone());
                intent.putExtra("FN", birthdays.get(position).getBirthDate());
                intent.putExtra("DIAS", birthdays.get(position).getDaysUntil());
                intent.putExtra("CATEGORY_NAME", birthdays.get(position).getCategory());
                intent.putExtra("SINYEA", birthdays.get(position).getWithYear());
                intent.putExtra("FOT", birthdays.get(position).getPhoto());
                context.startActivity(intent);
            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchors the popup to the button that was tapped.
                showMenu(holder.moreButton, position);
            }
        });
    }

    /**
     * Called once per row, before that row is added, so birthdays.size() is the index the row will
     * take. A header is recorded only for the first row seen in each month. For example, the dates
     * 2000-01-05, 1995-01-20 and 1988-03-02 give headers (0, January label) and (2, March label).
     * monthHeaders must already exist, which refresh ensures.
     */
    public void addMonthHeader(String monthCode) {
        // The month is characters 5 to 7 of the yyyy-MM-dd date. parseInt throws
        // NumberFormatException if they are not digits, and a value outside 1 to 12 matches no
        // branch and adds nothing.
        int firstCode = Integer.parseInt(monthCode.substring(5,7));

        if(firstCode==1) { //Enero
            if(januaryCount==0) {
                monthHeaders.add(new IdLabel(birthdays.size(), context.getResources().getString(R.string.mes_enero)));
            }
            januaryCount++;
        }

        if(firstCode==2) { //Febrero
            if(februaryCount==0) {
                monthHeaders.add(new IdLabel(birthdays.size(), context.getResources().getString(R.string.mes_febrero)));
            }
            februaryCount++;
        }

        if(firstCode==3) { //Marzo
            if(marchCount==0) {
                monthHeaders.add(new IdLabel(birthdays.size(), context.getResources().getString(R.string.mes_marzo)));
            }
            marchCount++;
        }

        if(firstCode==4) { //Abril
            if(aprilCount==0) {
                monthHeaders.add(new IdLabel(birthdays.size(), context.getResources().getString(R.string.mes_abril)));
            }
            aprilCount++;
        }

        if(firstCode==5) { //Mayo
            if(mayCount==0) {
                monthHeaders.add(new IdLabel(birthdays.size(), context.getResources().getString(R.string.mes_mayo)));
            }
            mayCount++;
        }

        if(firstCode==6) { //Junio
            if(juneCount==0) {
                monthHeaders.add(new IdLabel(birthdays.size(), context.getResources().getString(R.string.mes_junio)));
            }
            juneCount++;
        }

        if(firstCode==7) { //julio
            if(julyCount==0) {
                monthHeaders.add(new IdLabel(birthdays.size(), context.getResources().getString(R.string.mes_julio)));
            }
            julyCount++;
        }

        if(firstCode==8) { //Agosto
            if(augustCount==0) {
                monthHeaders.add(new IdLabel(birthdays.size(), context.getResources().getString(R.string.mes_agost)));
            }
            augustCount++;
        }

        if(firstCode==9) { //Septiembre
            if(septemberCount==0) {
                monthHeaders.add(new IdLabel(birthdays.size(), context.getResources().getString(R.string.mes_septiem)));
            }
            septemberCount++;
        }

        if(firstCode==10) { //Octubre
            if(octoberCount==0) {
                monthHeaders.add(new IdLabel(birthdays.size(), context.getResources().getString(R.string.mes_octub)));
            }
            octoberCount++;
        }

        if(firstCode==11) { //Noviembre
            if(novemberCount==0) {
                monthHeaders.add(new IdLabel(birthdays.size(), context.getResources().getString(R.string.mes_noviem)));
            }
            novemberCount++;
        }

        if(firstCode==12) { //Diciembre
            if(decemberCount==0) {
                monthHeaders.add(new IdLabel(birthdays.size(), context.getResources().getString(R.string.mes_diciem)));
            }
            decemberCount++;
        }
    }

    @Override
    public BirthdayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cumple, parent, false);
        return new BirthdayViewHolder(itemView);
    }

    /**
     * Adds spacing around items laid out in spanCount columns, taking the column from position %
     * spanCount. With includeEdge true, outer edges get the full spacing and the gaps between
     * columns are split. For example, spanCount 3 and spacing 30 give column 1 a left of 30 - 10 =
     * 20 and a right of 2*30/3 = 20.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public SpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {

                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets top spacing, because every row already gets bottom
                // spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // refresh uses spanCount 1, so column is always 0. Left and right come out as 0,
                // and every item except the first gets spacing above it.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;

                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converts density-independent pixels to rounded pixels for the current display; for example,
     * 10dp at density 2.0 gives 20px.
     */
    private int dpToPx(int dp) {
        Resources r = context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Rebuilds the whole list from the database and replaces the RecyclerView's layout manager,
     * decorations and adapter.
     */
    public void refresh() {
        emptyText.setText("");

        // All decorations are removed first; otherwise each refresh would add another spacing
        // decoration and the gaps would grow.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }

        recyclerView.setHasFixedSize(true);
        birthdays = new ArrayList<>();
        monthHeaders = new ArrayList<>();
        monthHeaders.clear();
        // The counters go back to zero so that addMonthHeader creates the headers afresh for this
        // load.
        januaryCount = 0;
        februaryCount = 0;
        marchCount = 0;
        aprilCount = 0;
        mayCount = 0;
        juneCount = 0;
        julyCount = 0;
        augustCount = 0;
        septemberCount = 0;
        octoberCount = 0;
        novemberCount = 0;
        decemberCount = 0;

        final Cursor cursor = new CumpleDao(context).getAllByDate();

        birthdays.clear();

        // With no rows, only the no_datos text is set; the list stays empty and an adapter with no
        // sections is still installed.
        if (cursor.moveToFirst()) {
            do {
                // addMonthHeader must run before add so that its header position equals this row's
                // index.
                addMonthHeader(cursor.getString(3));
                // Column 3 is the yyyy-MM-dd birth date. It is given a midnight time so
                // DateFormatter can parse it as a date-time for AgeCalculator. Column 0 is the row
                // id, used both as the id and to pick the palette index, and column 9 is the photo
                // blob.
                birthdays.add(new BirthdayDetail(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), AgeCalculator.computeAgeYears(DateFormatter.parseDateTime(cursor.getString(3)+" 00:00:00")), cursor.getLong(0), cursor.getString(5),palette.getPaletteIndex(cursor.getInt(0)), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getBlob(9)));
            } while (cursor.moveToNext());

        } else {
            emptyText.setText(context.getResources().getString(R.string.no_datos));
        }
        cursor.close();

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(1, dpToPx(10), false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The new adapter's constructor sets the static list to the birthdays list just built.
        nextAdapter = new BirthdayAdapter(context, birthdays, recyclerView, emptyText);

        List<SectionedAdapter.Section> sections =
                new ArrayList<SectionedAdapter.Section>();

        for(int i=0;i<monthHeaders.size();i++) {
            sections.add(new SectionedAdapter.Section(monthHeaders.get(i).getPosition(),monthHeaders.get(i).getLabel()));
        }

        // The array is sized exactly, so toArray fills it rather than allocating another.
        SectionedAdapter.Section[] dummy = new SectionedAdapter.Section[sections.size()];

        // Wraps nextAdapter and draws a header_item_cumple view, with its title_header text, at
        // each section position.
        SectionedAdapter sectionedAdapter = new SectionedAdapter(context,R.layout.header_item_cumple,R.id.title_header,nextAdapter);
        sectionedAdapter.setSections(sections.toArray(dummy));

        //Apply this adapter to the RecyclerView
        recyclerView.setAdapter(sectionedAdapter);

        nextAdapter.notifyDataSetChanged();
    }
}
