/*
 * Hosts the main screen, made of a drawer menu, a toolbar, a banner ad and a CalendarFragment
 * placed into R.id.myFragment. On creation, checkFirstRun compares a stored version code with 19.
 * After an upgrade, every stored alarm time is rewritten from the "timeAlarm" preference, and when
 * "notificacion_activa" is on, each alarm is set again through scheduleAlarms. A launch intent
 * carrying NOTIFICATION_DISMISS is passed on to DismissReceiver as a broadcast. The search menu
 * opens a dialog whose BirthdayAdapter shows filteredBirthdays. BirthdayFilter refills that list
 * from the full birthdays list by an accent- and case-insensitive name match, so showSearchDialog
 * must fill both lists before any filtering runs.
 */
package com.dalmetro.calendario_cumple.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.birthday.db.CumpleDao;
import app.fragment.CalendarFragment;
import app.birthday.model.Birthday;
import app.birthday.notify.AgeCalculator;
import app.birthday.notify.AlarmScheduler;
import app.birthday.notify.DateFormatter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.dalmetro.calendario_cumple.Backup.BackupGoogleDrive;
import com.dalmetro.calendario_cumple.R;
import com.dalmetro.calendario_cumple.clases.AlarmReceiver;
import com.dalmetro.calendario_cumple.clases.BackgroundPalette;
import com.dalmetro.calendario_cumple.clases.DismissReceiver;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {


    static {
        new File(Environment.getDataDirectory() + "/data/com.dalmetro.calendario_cumple/databases/cumpledb.sqlite");
    }

    /**
     * Replaced on each showSearchDialog call; the search field's text watcher filters through
     * whichever adapter was created last.
     */
    BirthdayAdapter adapter;
    BackgroundPalette palette = new BackgroundPalette();
    /**
     * All birthdays from the latest showSearchDialog load, sorted. BirthdayFilter reads it as its
     * source and never changes it, so clearing the search shows every entry again.
     */
    List<Birthday> birthdays;
    Toolbar toolbar;
    AppBarLayout appBarLayout;

    private AdView adView;

    /**
     * The very list object the adapter displays. publishResults clears and refills it in place, so
     * the adapter sees the new rows without being given a new list.
     */
    private List<Birthday> filteredBirthdays;

    /**
     * Decodes the whole array as one image; BitmapFactory returns null when the bytes are not a
     * decodable image.
     */
    private static Bitmap decodeBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Returns 0 when no code was stored (first run), 1 when the stored code already equals 19, and
     * 2 when a different non-zero code was stored (an upgrade). In the 0 and 2 cases, 19 is stored
     * before returning, so the next call returns 1. Example: a stored 18 gives 2, and the
     * following launch finds 19 and gives 1.
     */
    private int checkFirstRun() {

        final int CURRENT_VERSION_CODE = 19;

        int isFirstRun;
        SharedPreferences sharedPref = getSharedPreferences("MyAPPVERSION", Context.MODE_PRIVATE);
        int lastVersionCode = sharedPref.getInt("app_first_time", 0);

        if (lastVersionCode == CURRENT_VERSION_CODE) {
            isFirstRun = 1;
        } else {
            sharedPref.edit().putInt("app_first_time", CURRENT_VERSION_CODE).apply();
            if (lastVersionCode == 0) {
                isFirstRun = 0;
            } else {
                isFirstRun = 2;
            }
        }

        return isFirstRun;

    }

    private void getRegisterCount() {
        SharedPreferences rapp = getSharedPreferences("MyAPP", Context.MODE_PRIVATE);
        rapp.getInt("count_register", 0);

    }

    /**
     * Walks every row that getAllByDateAsc returns: column 0 is parsed as the numeric row id, and
     * column 8 holds the alarm date-time text. For each row, the alarm under
     * AgeCalculator.defaultNotificationId + id is cancelled, then an alarm is scheduled under the
     * row id at the parsed time. Integer.parseInt throws if column 0 is not numeric. An empty
     * cursor schedules nothing and is still closed.
     */
    public void scheduleAlarms(CumpleDao controller) {

        int idNo = 0;
        String sDesc = "";
        Cursor cursor = controller.getAllByDateAsc();

        if (cursor.moveToFirst()) {
            // loop through cursor
            do {
                idNo = Integer.parseInt(cursor.getString(0));
                sDesc = cursor.getString(8);

                Intent in = new Intent(getApplicationContext(), AlarmReceiver.class);
                AlarmScheduler.cancelAlarm(getApplicationContext(), in, AgeCalculator.defaultNotificationId + idNo);

                Intent intent = new Intent(getBaseContext(), AlarmReceiver.class);
                Calendar c = DateFormatter.parseDateTime(sDesc);
                // Seconds are cleared so the alarm falls exactly on the minute of the stored time.
                c.set(Calendar.SECOND, 0);
                AlarmScheduler.scheduleAlarm(getBaseContext(), intent, idNo, c);

            } while (cursor.moveToNext());

        }
        cursor.close();
    }


    /**
     * The calendar entry swaps the fragment in place and resets the title and app-bar elevation.
     * Every other entry except share starts its activity with a fade; share opens a chooser with a
     * store link. All paths close the drawer and return true, so the tapped item is shown as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        // showFragment puts a new CalendarFragment in place of the shown one.
        if (id == R.id.nav_calendar) {
            showFragment(0);
            toolbar.setTitle(R.string.title_main_activity);
            // View.setElevation exists only from API 21, so older devices keep the layout's
            // default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                appBarLayout.setElevation(8);
            }
        } else if (id == R.id.nav_list) {
            Intent i = new Intent(this, ListadoCumpleMesActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        } else if (id == R.id.nav_cat) {
            Intent i = new Intent(this, ListadoCumpleCategoriasActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else if (id == R.id.nav_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else if (id == R.id.nav_backup) {
            Intent i = new Intent(this, BackupGoogleDrive.class);
            startActivity(i);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else if (id == R.id.nav_share) {

            final String appPackageName = "com.dalmetro.calendario_cumple";
            String url = "https://play.google.com/store/apps/details?id=" + appPackageName;

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_content) + "  \n  " + url);
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_with)));

        } else if (id == R.id.nav_about) {
            Intent i = new Intent(this, About.class);

            startActivity(i);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        } else if (id == R.id.nav_info) {
            Intent i = new Intent(this, InfoActivity.class);

            startActivity(i);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        }

        // Reached after every branch, including share, so the drawer never stays open behind a
        // newly started screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Only 0 is handled. The fragment replaces the one shown, and no back-stack entry is pushed,
     * so back leaves the screen instead of emptying it.
     */
    public void showFragment(int i) {
        if (i == 0) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.myFragment, new CalendarFragment());
            fragmentTransaction.commit();
        }

    }

    /**
     * Back closes an open drawer; with the drawer closed it leaves the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Called before the drawer setup, so the calendar is shown on every creation; after a
        // configuration change it takes the place of the restored one.
        showFragment(0);

        // Fetched after showFragment, but used only later, when a drawer item is picked.
        appBarLayout = findViewById(R.id.appBarLayout);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.setStatusBarBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to the drawer so the toolbar's menu icon follows each open and close;
        // syncState then matches the icon to the drawer's current state.
        drawer.setDrawerListener(toggle);

        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        /* Inicializacion anuncio */
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));


        adView = findViewById(R.id.adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Only a successful load makes a GONE ad view visible; a failed load leaves its
                // visibility as it was.
                if (adView.getVisibility() == View.GONE) {
                    adView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
.build();

        adView.loadAd(adRequest);


        // The stored count is read and not used.
        getRegisterCount();

        int isfirstrun = checkFirstRun();

        if (isfirstrun == 2) { //It's Update - Edit Times Alarms
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Boolean pvalue = prefs.getBoolean("notificacion_activa", false);
            // "7:0" is the default when no time has been saved, meaning hour 7 and minute 0.
            String timeAlarm = prefs.getString("timeAlarm", "7:0");


            String[] ss_time = timeAlarm.split(":");
            // Zero-pads the hour and minute and appends seconds: "7:0" becomes "07:00:00". A value
            // without ':' makes ss_time[1] throw.
            String sstimeAlarm = String.format("%02d", Integer.parseInt(ss_time[0])) + ":" + String.format("%02d", Integer.parseInt(ss_time[1])) + ":00";

            CumpleDao controller = new CumpleDao(getApplicationContext());
            // This runs before scheduleAlarms, which reads each row's alarm date-time back from
            // the database, so the new time is what gets scheduled.
            controller.updateAlarmTimes(sstimeAlarm);

            if (pvalue) {
                scheduleAlarms(controller);
            }
        }


        Intent intent = getIntent();
        // These extras are present only when a notification opened the activity; without them the
        // id is 0 and dismiss is false, so no broadcast is sent.
        int notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
        boolean dismiss = intent.getBooleanExtra("NOTIFICATION_DISMISS", false);

        if (dismiss) {
            Intent si = new Intent().setClass(this, DismissReceiver.class);
            si.putExtra("NOTIFICATION_ID", notificationId);
            sendBroadcast(si);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;

    }

    /**
     * Search and add are handled here and return true; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_search:
                showSearchDialog();
                return true;
            case R.id.action_add:
                Intent i = new Intent(this, NewData.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Builds a new dialog on each call. It reloads every row ordered by name into birthdays,
     * computes each age from the date at midnight, sorts the list, and copies it into
     * filteredBirthdays for a new adapter. Each keystroke filters; cancel only closes; add opens
     * NewData and then closes. Because birthdays and adapter are replaced here, the filter always
     * works on the latest load.
     */
    public void showSearchDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.listado_cumples_busqueda);
        final RecyclerView rv = dialog.findViewById(R.id.recycler_select_search);

        EditText et_search = dialog.findViewById(R.id.txt_name_search);
        birthdays = new ArrayList<Birthday>();
        String name, phone, date, categoria, conYear;
        byte[] foto;
        int notificationId, daysLeft;
        long id;

        CumpleDao controller = new CumpleDao(this);
        Cursor cursor = controller.getAllByName();

        if (cursor.moveToFirst()) {
            do {
                name = cursor.getString(1);
                date = cursor.getString(3);
                foto = cursor.getBlob(9);
                // notificationId and id both come from column 0; id is the row id that is later
                // sent to EditCumple as "ID".
                notificationId = cursor.getInt(0);
                conYear = cursor.getString(6);
                categoria = cursor.getString(5);
                daysLeft = cursor.getInt(4);
                id = cursor.getLong(0);
                phone = cursor.getString(2);
                // The stored date has no time part, so midnight is appended to match what
                // parseDateTime expects.
                Calendar birthDate = DateFormatter.parseDateTime(date + " " + "00:00:00");
                int age = AgeCalculator.computeAgeYears(birthDate);

                Birthday birthday = new Birthday(name, phone, date, daysLeft, age, id, categoria,
                        palette.getPaletteIndex(notificationId), conYear, foto);
                birthdays.add(birthday);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Ordered by Birthday's own compareTo, not only by the query's name order.
        Collections.sort(birthdays);
        filteredBirthdays = new ArrayList<>();
        filteredBirthdays.addAll(birthdays);
        // The adapter keeps a reference to filteredBirthdays itself, not a copy, and
        // publishResults relies on that.
        adapter = new BirthdayAdapter(dialog.getContext(), filteredBirthdays, dialog);

        rv.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Passes the whole current text on each change; Filter runs the match off the UI
                // thread and posts the result back.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        MaterialButton cancel_btn = dialog.findViewById(R.id.btn_cancelar_dialog);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        MaterialButton add_btn = dialog.findViewById(R.id.btn_agregar_dialog);
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(dialog.getContext(), NewData.class);
                startActivity(in);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Binds each birthday to a card showing a photo or a coloured initial, the name and the date.
     * A tap opens EditCumple with the birthday's fields and closes the search dialog. Its list is
     * the activity's filteredBirthdays, and its single BirthdayFilter refills that list.
     */
    public class BirthdayAdapter extends RecyclerView.Adapter<BirthdayAdapter.ViewHolder>
            implements Filterable {
        Dialog dialog;
        private Context context;
        private List<Birthday> birthdays;
        private BirthdayFilter filter;

        public BirthdayAdapter(Context context, List<Birthday> birthdays, Dialog dialog1) {
            this.context = context;
            this.birthdays = birthdays;
            this.filter = new BirthdayFilter(this);
            this.dialog = dialog1;
        }

        @Override
        public int getItemCount() {
            return birthdays.size();
        }

        /**
         * NFD splits each accented letter into its base letter plus a combining mark, and the
         * regex drops the marks: "José" becomes "Jose".
         */
        public String removeAccents(String str) {
            str = Normalizer.normalize(str, Normalizer.Form.NFD);
            str = str.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
            return str;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final Birthday birthday = birthdays.get(position);
            Bitmap b;
            if (birthday.getPhoto() != null) {
                b = decodeBitmap(birthday.getPhoto());
                holder.photoImage.setImageBitmap(b);
                // Holders are reused, so an initial left over from an earlier row is cleared
                // before the photo is shown.
                holder.initialText.setText("");
            } else {
                // Without a photo, the palette index is used 1-based (index 1 picks
                // backgrounds[0]) and the name's first letter is shown; an empty name makes
                // charAt(0) throw.
                holder.photoImage.setImageResource(palette.backgrounds[birthday.getPaletteIndex() - 1]);
                holder.initialText.setText(Character.toString(birthday.getName().charAt(0)));
            }
            holder.nameText.setText(birthday.getName());

            // A withYear of "0" selects the masked date format; any other value shows the full
            // date.
            if (birthday.getWithYear().equals("0"))
                holder.dateText.setText(DateFormatter.formatDateMasked(birthday.getBirthDate()));
            else
                holder.dateText.setText(DateFormatter.formatDateDisplay(birthday.getBirthDate()));


            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the stored fields under the keys EditCumple reads: "FN" is the
                    // birthday date, "DIAS" the days until it, "SINYEA" the with-year flag and
                    // "FOT" the raw photo bytes.
                    Intent in = new Intent(context, EditCumple.class);
                    in.putExtra("ID", birthday.getId());
                    in.putExtra("NOMBRE", birthday.getName());
                    in.putExtra("PHONE", birthday.getPhone());
                    in.putExtra("FN", birthday.getBirthDate());
                    in.putExtra("DIAS", birthday.getDaysUntil());
                    in.putExtra("CATEGORY_NAME", birthday.getCategory());
                    in.putExtra("SINYEA", birthday.getWithYear());
                    in.putExtra("FOT", birthday.getPhoto());
                    context.startActivity(in);

                    // This call goes to the enclosing activity, which is the one starting
                    // EditCumple.
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    dialog.dismiss();
                }
            });

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cumple_name, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        /**
         * Looks up each row view once per holder, so binding does not search the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public TextView initialText;
            public TextView dateText;
            public CardView cardView;
            public CircleImageView photoImage;

            public ViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.txt_name_lista);
                initialText = itemView.findViewById(R.id.txt_name_initial);
                dateText = itemView.findViewById(R.id.txt_fecha_lista);
                cardView = itemView.findViewById(R.id.card_item_lista);
                photoImage = itemView.findViewById(R.id.img_foto);
            }
        }

        /**
         * Holds the adapter it notifies. It reads MainActivity.birthdays as its source and writes
         * matches into filteredBirthdays, which are the same lists showSearchDialog filled.
         */
        public class BirthdayFilter extends Filter {

            private BirthdayAdapter adapter;

            private BirthdayFilter(BirthdayAdapter adapter) {
                super();
                this.adapter = adapter;
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on a worker thread, so the matches go into a new list; the shown list is
                // changed only in publishResults. An empty query restores all birthdays.
                final List<Birthday> matches = new ArrayList<>();
                final FilterResults results = new FilterResults();

                if (constraint.length() == 0) {
                    matches.addAll(MainActivity.this.birthdays);
                } else {
                    // Only the typed pattern is trimmed. Example: "  JOSÉ " becomes "jose" and
                    // matches "José Pérez", whose name is stripped and lower-cased the same way
                    // below.
                    final String filterPattern = removeAccents(constraint.toString()).toLowerCase().trim();

                    for (final Birthday bir : MainActivity.this.birthdays) {
                        // Both the name and the typed pattern are accent-stripped.
                        if (removeAccents(bir.getName()).toLowerCase().contains(filterPattern)) {
                            matches.add(bir);
                        }
                    }
                }
                results.values = matches;
                results.count = matches.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // On the UI thread: the adapter's list takes the matches, then redraws.
                filteredBirthdays.clear();
                // results.values is always the ArrayList built in performFiltering, so the cast
                // holds.
                filteredBirthdays.addAll((List<Birthday>) results.values);
                this.adapter.notifyDataSetChanged();
            }
        }
    }
}
