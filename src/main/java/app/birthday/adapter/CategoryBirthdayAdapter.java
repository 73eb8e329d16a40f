/*
 * Shows the birthdays of one category, read through CumpleDao by the filter string, as a
 * single-column list with a month header before the first row of each month. refresh() runs the
 * query and calls addMonthHeader for each row before appending it, so each header position matches
 * a row index. It then builds a new CategoryBirthdayAdapter over that list, wraps it in a
 * SectionedAdapter and installs it on the RecyclerView. Tapping a card, or the popup's edit item,
 * opens EditCumple with the row's fields. The popup's delete item removes the row, cancels its
 * alarm and calls refresh() again.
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
import android.view.MenuInflater;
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

import com.dalmetro.calendario_cumple.R;
import com.dalmetro.calendario_cumple.activity.EditCumple;
import com.dalmetro.calendario_cumple.clases.AlarmReceiver;
import com.dalmetro.calendario_cumple.clases.BackgroundPalette;
import com.dalmetro.calendario_cumple.clases.SectionedAdapter;

import app.birthday.db.CumpleDao;
import app.birthday.model.BirthdayInfo;
import app.birthday.model.IdLabel;
import app.birthday.notify.AgeCalculator;
import app.birthday.notify.AlarmScheduler;
import app.birthday.notify.DateFormatter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * An instance binds only its own items list. After refresh(), the instance on screen is the new
 * one stored in adapter, not the one refresh() was called on.
 */
public class CategoryBirthdayAdapter extends RecyclerView.Adapter<CategoryBirthdayAdapter.BirthdayHolder> {
    /**
     * The adapter built in refresh() is handed the list that refresh() fills.
     */
    private ArrayList<BirthdayInfo> items;
    /**
     * Used for resources, the DAO, dialogs, toasts and starting EditCumple.
     */
    private Context context;
    /**
     * Null until refresh() creates it, and refilled on every refresh().
     */
    ArrayList<IdLabel> sections;
    /**
     * The instance built by the last refresh(), which the SectionedAdapter wraps.
     */
    CategoryBirthdayAdapter adapter;
    /**
     * Each counter counts rows of one month seen in the current refresh(). Only whether it is
     * still zero matters: zero means that month's header has not been added yet.
     */
    int janCount,febCount,marCount,aprCount,mayCount,junCount,julCount,agoCount,sepCount,octCount,novCount,decCount;
    /**
     * Supplies a 1-based palette index from a row id, and the backgrounds array that the index
     * selects from.
     */
    BackgroundPalette palette = new BackgroundPalette();
    RecyclerView recyclerView;
    TextView emptyView;
    /**
     * Passed to CumpleDao.getByType in refresh() to choose which rows are loaded.
     */
    String filter;

    /**
     * BitmapFactory returns null when the bytes cannot be decoded, and setImageBitmap(null) then
     * leaves the photo view empty.
     */
    private static Bitmap decodeBitmap(byte[] photo) {
        return BitmapFactory.decodeByteArray(photo, 0, photo.length);
    }

    public class BirthdayHolder extends RecyclerView.ViewHolder {
        public TextView initialText,dayText,nameText,ageText;
        public de.hdodenhof.circleimageview.CircleImageView photoView;
        public com.google.android.material.button.MaterialButton moreButton;
        public CardView cardView;

        public BirthdayHolder(View v) {
            super(v);
            initialText= v.findViewById(R.id.txt_name_initial);
            dayText= v.findViewById(R.id.txtNroDia);
            nameText= v.findViewById(R.id.txtNameCump);
            ageText= v.findViewById(R.id.txtEdad);
            photoView= v.findViewById(R.id.img_foto);
            moreButton= v.findViewById(R.id.btnMore);
            cardView= v.findViewById(R.id.cardview_cumple);
        }
    }

    /**
     * Only stores references and runs no query, so the list shown is the one passed in until
     * refresh() replaces it.
     */
    public CategoryBirthdayAdapter(Context context, ArrayList<BirthdayInfo> cumpleaneros, RecyclerView recyclerView, TextView emptyView, String filter) {
        this.items = cumpleaneros;
        this.context = context;
        this.recyclerView=recyclerView;
        this.emptyView =emptyView;
        this.filter = filter;

    }

    /**
     * The theme is applied through a ContextThemeWrapper so the popup takes that style. position
     * is the index captured when the row was bound, and it is used to read items.
     */
    private void showPopupMenu(View view, boolean useForceFlag, int theme,final int position) {
        Context wrapper = new ContextThemeWrapper(context, theme);
        PopupMenu popup = new PopupMenu(wrapper, view);
        if (useForceFlag) {
            // Force the popup to show icons through the hidden helper
            try {
                // Looks through PopupMenu's declared fields for one named mPopup and calls
                // setForceShowIcon(true) on the object it holds. If no such field exists nothing
                // changes. Any reflective failure is caught and printed, and the menu still opens.
                Field[] fields = popup.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popup);
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(R.menu.custom_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Sends the same eight extras, under the same keys, as the card click in
                    // onBindViewHolder.
                    case R.id.action_edit:
                        Intent intent = new Intent(context, EditCumple.class);
                        intent.putExtra("ID", items.get(position).getId());
                        intent.putExtra("NOMBRE", items.get(position).getName());
                        intent.putExtra("PHONE", items.get(position).getPhone());
                        intent.putExtra("FN", items.get(position).getBirthDate());
                        intent.putExtra("DIAS", items.get(position).getDaysUntil());
                        intent.putExtra("CATEGORY_NAME", items.get(position).getCategory());
                        intent.putExtra("SINYEA", items.get(position).getWithYear());
                        intent.putExtra("FOT", items.get(position).getPhoto());
                        context.startActivity(intent);
                        break;
                    case R.id.action_delete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(context.getResources().getString(R.string.alert_delete)+" "+items.get(position).getName()+" ?");
                        // The dialog can then be closed only through its Yes or No button.
                        builder.setCancelable(false);
                        builder.setPositiveButton(context.getString(R.string.rpta_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                String respuesta;
                                CumpleDao dao = new CumpleDao(context);
                                // The row is deleted by its id, passed as a string.
                                long newId = dao.deleteCumple(""+items.get(position).getId() );


                                // A return above zero counts as success. Zero or less shows the
                                // error toast and leaves the list as it was.
                                if ( newId > 0 ) {
                                    Intent updateServiceIntent = new Intent(context, AlarmReceiver.class);
                                    // The alarm is cancelled before refresh() because refresh
                                    // replaces items, after which position may point at another
                                    // row. The cast keeps the low 32 bits of the id, so
                                    // this only matches an alarm registered under that same int.
                                    AlarmScheduler.cancelAlarm(context, updateServiceIntent, (int)items.get(position).getId());
                                    refresh();
                                    respuesta = "" + context.getString(R.string.rpta_delete);
                                    Toast.makeText(context, respuesta, Toast.LENGTH_SHORT).show();
                                    } else {
                                        respuesta = "" + context.getString(R.string.error_delete);
                                    Toast.makeText(context, respuesta, Toast.LENGTH_LONG).show();
                                }
                            }

                        });
                        builder.setNegativeButton(context.getString(R.string.rpta_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();

                        break;
                    default:
                        break;
                }
                // Returning true marks every click as handled, including ids that match no case.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Spreads a gap of spacing pixels across spanCount columns. Example with spanCount 2, spacing
     * 10 and includeEdge: column 0 gets left 10 and right 5, and column 1 gets left 5 and right
     * 10, so the outer edges get the full gap and the inner gap adds up to 10.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public SpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // With spanCount 1, as used by refresh(), column is always 0.
            int column = position % spanCount;

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges, spanCount 1 gives left 0 and right 10 - 10 = 0, so only the top
                // gap applies, and only from the second position on.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }

    /**
     * Converts by the display density and rounds. For example, 10 dp at density 2.0 gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public BirthdayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false takes layout params from the parent without attaching, because
        // the RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cumple, parent, false);
        return new BirthdayHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void showPopup(View v,int position) {
        showPopupMenu(v, true, R.style.MyPopupStyle,position);
    }

    @Override
    public void onBindViewHolder(final BirthdayHolder holder, final int position) {

        // Holders are recycled, so both branches set both the photo and the initial. Otherwise a
        // reused card could keep the previous row's letter or image.
        if ( items.get(position).getPhoto() != null) {
            Bitmap bitmap = decodeBitmap (  items.get(position).getPhoto()  );
            holder.photoView.setImageBitmap(bitmap);
            holder.initialText.setText("");
        }else{
            // The palette index is 1-based here, so a value of 0 reads backgrounds[-1] and throws.
            // An empty name makes charAt(0) throw.
            final int bgIndex = items.get(position).getPaletteIndex() - 1;
            holder.photoView.setImageResource(palette.backgrounds[bgIndex]);
            holder.initialText.setText(Character.toString(items.get(position).getName().charAt(0)));
        }

        // getBirthDate() is read as yyyy-MM-dd. "1990-03-07" shows "07".
        holder.dayText.setText(items.get(position).getBirthDate().substring(8,10));
        holder.nameText.setText(items.get(position).getName());
        // A withYear of "0" marks an unknown year, and noYear is shown instead of the age.
        if ( items.get(position).getWithYear().equals("0") ){
            holder.ageText.setText(context.getResources().getString(R.string.noYear));
        }else{
            // Age 1 takes the singular title_age. The year is the first four characters, so
            // "1990-03-07" adds "(1990)".
            if (items.get(position).getAge()==1){
                holder.ageText.setText(items.get(position).getAge() + " "+context.getResources().getString(R.string.title_age)+ " ("+ items.get(position).getBirthDate().substring(0, 4)+")");
            }else{
                holder.ageText.setText(items.get(position).getAge() + " "+context.getResources().getString(R.string.title_age2)+ " ("+ items.get(position).getBirthDate().substring(0, 4)+")");
            }
        }

        // position is fixed when the row is bound, and the click reads items at that index.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(context, EditCumple.class);
                    intent.putExtra("ID", items.get(position).getId());
                    intent.putExtra("NOMBRE", items.get(position).getName());
                    intent.putExtra("PHONE", items.get(position).getPhone());
                    intent.putExtra("FN", items.get(position).getBirthDate());
                    intent.putExtra("DIAS", items.get(position).getDaysUntil());
                    intent.putExtra("CATEGORY_NAME", items.get(position).getCategory());
                    intent.putExtra("SINYEA", items.get(position).getWithYear());
                    intent.putExtra("FOT", items.get(position).getPhoto());
                    context.startActivity(intent);
            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the button that was tapped.
                showPopup(holder.moreButton,position);
            }
        });
    }

    /**
     * Adds a month header before the first row of each month, at that row's position. It runs
     * before the row is appended, so items.size() is the row's index: three January rows at 0-2
     * put the February header at position 3. Rows must arrive grouped by month, because a
     * month seen again later gets no second header. sections is only created in refresh(), so this
     * must run from there.
     */
    public void addMonthHeader(String fn){

        // Characters 5 and 6 are the month, so "1990-03-07" gives 3. Non-digits make parseInt
        // throw, and a value outside 1 to 12 adds no header and counts nothing.
        int month = Integer.parseInt(fn.substring(5,7));

        if (month == 1) {
            if (janCount==0) {
                sections.add(new IdLabel(items.size(), context.getResources().getString(R.string.mes_enero)));
                }
            janCount++;
        }

        if (month == 2) {
            if (febCount==0) {
                sections.add(new IdLabel(items.size(), context.getResources().getString(R.string.mes_febrero) ));
                }
            febCount++;
        }
        if (month == 3) {
            if (marCount==0) {
                sections.add(new IdLabel(items.size(), context.getResources().getString(R.string.mes_marzo) ));
                }
            marCount++;
        }

        if (month == 4) {
            if (aprCount==0) {
                sections.add(new IdLabel(items.size(), context.getResources().getString(R.string.mes_abril) ));
            }
            aprCount++;
        }

        if (month == 5) {
            if (mayCount==0) {
                sections.add(new IdLabel(items.size(), context.getResources().getString(R.string.mes_mayo) ));
                }
            mayCount++;
        }

        if (month == 6) {
            if (junCount==0) {
                sections.add(new IdLabel(items.size(), context.getResources().getString(R.string.mes_junio) ));
                }
            junCount++;
        }

        if (month == 7) {
            if (julCount==0){
                sections.add(new IdLabel(items.size(), context.getResources().getString(R.string.mes_julio) ));
                }
            julCount++;
        }

        if (month == 8) {
            if (agoCount==0) {
                sections.add(new IdLabel(items.size(), context.getResources().getString(R.string.mes_agost) ));
                }
            agoCount++;
        }

        if (month == 9) {
            if (sepCount==0) {
                sections.add(new IdLabel(items.size(), context.getResources().getString(R.string.mes_septiem) ));
                }
            sepCount++;
        }

        if (month == 10) {
            if (octCount==0) {
                sections.add(new IdLabel(items.size(), context.getResources().getString(R.string.mes_octub) ));
                }
            octCount++;
        }

        if (month == 11) {
            if (novCount==0) {
                sections.add(new IdLabel(items.size(), context.getResources().getString(R.string.mes_noviem) ));
            }
            novCount++;
        }

        if (month == 12) {
            if (decCount==0) {
                sections.add(new IdLabel(items.size(), context.getResources().getString(R.string.mes_diciem) ));
                }
            decCount++;
        }
    }

    /**
     * Rebuilds everything from the database. It touches views, so it must run on the UI thread,
     * and the query runs on that same thread.
     */
    public void refresh(){

        emptyView.setText("");

        // Removes every decoration so that repeated calls do not stack another SpacingDecoration
        // on each refresh.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }

        recyclerView.setHasFixedSize(true);
        // New lists replace the old ones. An adapter built by an earlier refresh() keeps the list
        // it was given.
        items = new ArrayList<>();
        sections = new ArrayList<>();


        sections.clear();
        // Resetting the counters lets each month get its header again in this pass.
        janCount=0;febCount=0;marCount=0;aprCount=0;mayCount=0;junCount=0;julCount=0;agoCount=0;sepCount=0; octCount=0;novCount=0;decCount=0;

        CumpleDao dao = new CumpleDao(context);
        Cursor cursor=dao.getByType(filter);
        items.clear();

        // An empty cursor leaves items and sections empty, and only the no_datos text is shown.
        if (cursor.moveToFirst()) {
            do {
                // The header is added before the row is appended, so its position is that row's
                // index.
                addMonthHeader(cursor.getString(3));
                // The age comes from column 3's date with midnight appended. The palette index
                // comes from the int value of column 0, the same column that is read as the long
                // id.
                items.add(new BirthdayInfo(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), AgeCalculator.computeAgeYears(DateFormatter.parseDateTime(cursor.getString(3)+" 00:00:00")), cursor.getLong(0), cursor.getString(5), palette.getPaletteIndex(cursor.getInt(0)),cursor.getString(6), cursor.getBlob(9)));
            } while (cursor.moveToNext());
        } else {
            emptyView.setText(context.getResources().getString(R.string.no_datos));
        }
        cursor.close();

        // One column. The decoration adds a 10 dp top gap above every row after the first.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(1, dpToPx(10), false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The new instance gets the items just filled. It is the one the SectionedAdapter wraps and
        // shows.
        adapter = new CategoryBirthdayAdapter(context, items,recyclerView,emptyView,filter);
        List<SectionedAdapter.Section> sectionsX = new ArrayList<SectionedAdapter.Section>();
        // Copies each IdLabel into a Section, keeping the same position and label.
        for (int i=0;i<sections.size();i++){
            sectionsX.add(new SectionedAdapter.Section(sections.get(i).getPosition(), sections.get(i).getLabel()));
        }

        // Section positions are indexes in items, counted without the headers.
        SectionedAdapter.Section[] dummy = new SectionedAdapter.Section[sectionsX.size()];
        // Headers are inflated from header_item_cumple, and their label goes into title_header.
        SectionedAdapter mSectionedAdapter = new SectionedAdapter(context, R.layout.header_item_cumple, R.id.title_header, adapter);
        mSectionedAdapter.setSections(sectionsX.toArray(dummy));
        //Apply this adapter to the RecyclerView
        recyclerView.setAdapter(mSectionedAdapter);
        // Runs after the adapter is installed, so the wrapped list is drawn from the new items.
        adapter.notifyDataSetChanged();

    }
}
