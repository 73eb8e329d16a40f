/*
 * Lists birthdays of one category, chosen in a spinner, in a RecyclerView under month headers. The
 * spinner lists three fixed strings, then the category values read from the database, then a
 * fourth fixed string. Each spinner selection and each onResume call loadCumples. loadCumples
 * resets the per-month counters, reads the rows of the chosen type, and records a header at the
 * current list size before each month's first row. It then wraps a CategoryBirthdayAdapter in a
 * SectionedAdapter built from those headers. A banner ad loads at creation, and the add button
 * opens NewData and hides while the list scrolls down.
 */
package com.dalmetro.calendario_cumple.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.birthday.model.BirthdayInfo;
import app.birthday.model.IdLabel;
import app.birthday.adapter.CategoryBirthdayAdapter;
import app.birthday.db.CumpleDao;
import app.birthday.notify.AgeCalculator;
import app.birthday.notify.DateFormatter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalmetro.calendario_cumple.R;
import com.dalmetro.calendario_cumple.clases.BackgroundPalette;
import com.dalmetro.calendario_cumple.clases.SectionedAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListadoCumpleCategoriasActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    ArrayList<BirthdayInfo> eventList;
    ArrayList<IdLabel> monthHeaders;
    /**
     * Until the spinner reports a selection, loadCumples passes this empty string to getByType.
     */
    String selectedCategory = "";
    /**
     * The spinner's ArrayAdapter holds this same list, so loadCategories must fill it before the
     * adapter is built.
     */
    List<String> categories = new ArrayList<String>();
    BackgroundPalette palette = new BackgroundPalette();
    CategoryBirthdayAdapter cumpleAdapter;

    /**
     * Rows counted per month during the current load. Only the zero test in addMonthHeader is
     * read, and it decides whether a month still needs its header.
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
    private AdView adView;

    /**
     * Converts density-independent pixels to pixels and rounds the result, for example 10 dp at
     * density 2.0 gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    //Identificando los headers por mes
    public void addMonthHeader(String date) {
        // Expects dates shaped like yyyy-MM-dd and takes the two month digits, for example
        // "1990-03-15" gives "03", which becomes 3. A shorter string throws
        // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException. A month
        // outside 1 to 12 gets no header.
        int mes = Integer.parseInt(date.substring(5, 7));
        // Each branch stores eventList.size() before the row is appended, which is the index the
        // month's first row will take. For example, rows in January, January, March give headers
        // (0, enero) and (2, marzo). If rows are not grouped by month, a month that comes back
        // later gets no second header.
        if (mes == 1) {

            if (januaryCount == 0) {
                monthHeaders.add(new IdLabel(eventList.size(),
                        getResources().getString(R.string.mes_enero)));
            }
            januaryCount++;
        }
        if (mes == 2) {

            if (februaryCount == 0) {
                monthHeaders.add(new IdLabel(eventList.size(),
                        getResources().getString(R.string.mes_febrero)));
            }
            februaryCount++;
        }
        if (mes == 3) {

            if (marchCount == 0) {
                monthHeaders.add(new IdLabel(eventList.size(),
                        getResources().getString(R.string.mes_marzo)));
            }
            marchCount++;
        }
        if (mes == 4) {

            if (aprilCount == 0) {
                monthHeaders.add(new IdLabel(eventList.size(),
                        getResources().getString(R.string.mes_abril)));
            }
            aprilCount++;
        }
        if (mes == 5) {

            if (mayCount == 0) {
                monthHeaders.add(new IdLabel(eventList.size(),
                        getResources().getString(R.string.mes_mayo)));
            }
            mayCount++;
        }
        if (mes == 6) {

            if (juneCount == 0) {
                monthHeaders.add(new IdLabel(eventList.size(),
                        getResources().getString(R.string.mes_junio)));
            }
            juneCount++;
        }
        if (mes == 7) {

            if (julyCount == 0) {
                monthHeaders.add(new IdLabel(eventList.size(),
                        getResources().getString(R.string.mes_julio)));
            }
            julyCount++;
        }
        if (mes == 8) {

            if (augustCount == 0) {
                monthHeaders.add(new IdLabel(eventList.size(),
                        getResources().getString(R.string.mes_agost)));
            }
            augustCount++;
        }
        if (mes == 9) {

            if (septemberCount == 0) {
                monthHeaders.add(new IdLabel(eventList.size(),
                        getResources().getString(R.string.mes_septiem)));
            }
            septemberCount++;
        }
        if (mes == 10) {

            if (octoberCount == 0) {
                monthHeaders.add(new IdLabel(eventList.size(),
                        getResources().getString(R.string.mes_octub)));
            }
            octoberCount++;
        }
        if (mes == 11) {

            if (novemberCount == 0) {
                monthHeaders.add(new IdLabel(eventList.size(),
                        getResources().getString(R.string.mes_noviem)));
            }
            novemberCount++;
        }
        if (mes == 12) {

            if (decemberCount == 0) {
                monthHeaders.add(new IdLabel(eventList.size(),
                        getResources().getString(R.string.mes_diciem)));
            }
            decemberCount++;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_cumple_categorias);
        // Crear un toolbar propio
        Toolbar tbListado = findViewById(R.id.toolbar);
        setSupportActionBar(tbListado);

        // Establecer el icono del botón de navegación
        tbListado.setNavigationIcon(R.drawable.ic_action_back_black);

        // Colocar los íconos del sistema en color negro
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(getResources().getColor(R.color.white));
        }

        recyclerView = findViewById(R.id.recycler_categories);
        adView = findViewById(R.id.adView);
        // Only onAdLoaded does any work: if the banner is GONE, it becomes visible once an ad has
        // loaded. The other callbacks only call their super methods.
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
                if (adView.getVisibility() == View.GONE) {
                    adView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        // One banner request is made per activity creation.
        adView.loadAd(adRequest);
        // FAB botón de acción
        final FloatingActionButton addButton = findViewById(R.id.btnAdd);
        // Opens NewData with a fade transition. When the user comes back, onResume reloads the
        // list.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListadoCumpleCategoriasActivity.this, NewData.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A positive dy means the content moved toward later items, so the button hides. A
                // negative dy shows it again, and zero changes nothing.
                if (dy > 0) {
                    // Escondiendo el Fab
                    if (addButton.getVisibility() == View.VISIBLE) {
                        addButton.hide();
                    }
                } else if (dy < 0) {
                    // Mostrar el Fab
                    if (addButton.getVisibility() != View.VISIBLE) {
                        addButton.show();
                    }
                }
            }
        });
        loadCategories();
        Spinner sp = findViewById(R.id.spinner_category2);
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, categories);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected text, including any of the four fixed entries, becomes the filter
                // that loadCumples passes to getByType.
                selectedCategory = adapterView.getSelectedItem().toString();
                loadCumples();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume so that rows added or changed on other screens appear.
        loadCumples();
    }

    public void loadCumples() {
        TextView textView = findViewById(R.id.txt_no_categ);
        // Cleared first so that the no-data message only shows if this load finds no rows.
        textView.setText("");
        // Remover todas las decoraciones
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }

        // Usar la caracteristica setHasFixedSize para mejorar el rendimiento
        recyclerView.setHasFixedSize(true);

        // Inicializar el arreglo
        eventList = new ArrayList<>();
        monthHeaders = new ArrayList<>();
        monthHeaders.clear();
        // All twelve counters go back to zero so that headers are recomputed for the new result
        // set.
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
        // Leer Bd
        CumpleDao cumpleDao = new CumpleDao(this);
        Cursor cursor = cumpleDao.getByType(selectedCategory);

        // Limpiando la lista
        eventList.clear();

        // Listar los registros
        if (cursor.moveToFirst()) {
            do {
                // addMonthHeader must run before the add below, because it uses the current list
                // size as the header position.
                addMonthHeader(cursor.getString(3));
                // The age comes from column 3 with " 00:00:00" appended for parsing, and the
                // palette index comes from the integer value of the row id in column 0.
                eventList.add(new BirthdayInfo(cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getInt(4),
                        AgeCalculator.computeAgeYears(DateFormatter.parseDateTime(cursor.getString(3) + " 00:00:00")),
                        cursor.getLong(0), cursor.getString(5), palette.getPaletteIndex(cursor.getInt(0)),
                        cursor.getString(6),
                        cursor.getBlob(9)
                ));
            } while (cursor.moveToNext());
        } else {
            // An empty result leaves eventList and monthHeaders empty and shows the no-data text.
            textView.setText(getResources().getString(R.string.no_datos));
        }
        cursor.close();

        // Use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Agregar una nueva decoración
        recyclerView.addItemDecoration(new SpacingItemDecoration(1, dpToPx(10), false));

        // Agregar animación a las vistas
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Especificar el adaptador
        cumpleAdapter = new CategoryBirthdayAdapter(this, eventList, recyclerView, textView, selectedCategory);

        List<SectionedAdapter.Section> sections = new ArrayList<SectionedAdapter.Section>();
        // Each header becomes a section at its eventList index, in the order the headers were
        // recorded.
        for (int i = 0; i < monthHeaders.size(); i++) {
            sections.add(new SectionedAdapter.Section(monthHeaders.get(i).getPosition(), monthHeaders.get(i).getLabel()));
        }
        SectionedAdapter.Section[] dummy = new SectionedAdapter.Section[sections.size()];
        SectionedAdapter mSectionedAdapter = new SectionedAdapter(this, R.layout.header_item_cumple, R.id.title_header, cumpleAdapter);
        // The sized array lets toArray fill it directly with the sections.
        mSectionedAdapter.setSections(sections.toArray(dummy));
        recyclerView.setAdapter(mSectionedAdapter);
        // Called after the sectioned adapter is attached to the RecyclerView.
        cumpleAdapter.refresh();
    }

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
            // The position is taken from the RecyclerView's adapter, which here is the
            // SectionedAdapter, so header rows are counted too.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer division splits the spacing across columns. For example, with 3 columns
                // and spacing 30, column 0 gets left 30 and right 10, column 1 gets 20 and 20, and
                // column 2 gets 10 and 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row of items gets top spacing, while every item gets bottom
                // spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, and with 3 columns and spacing 30, column 0 gets left 0 and right
                // 20, column 1 gets 10 and 10, and column 2 gets 20 and 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get spacing above them, so there is no gap above the first
                // row or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    public void loadCategories() {
        // Cleared first so that repeated calls don't duplicate entries.
        categories.clear();
        categories.add(getResources().getString(R.string.item_spinner1));
        categories.add(getResources().getString(R.string.item_spinner2));
        categories.add(getResources().getString(R.string.item_spinner3));
        CumpleDao cumpleDao = new CumpleDao(this);
        Cursor cursor = cumpleDao.getCategorias();
        if (cursor.moveToFirst()) {
            do {
                // Takes column 1 of each category row as the spinner text. Values are added as
                // read, with no removal of duplicates.
                String _id = cursor.getString(1);
                categories.add(_id);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The fourth fixed entry always goes last, after the database categories.
        categories.add(getResources().getString(R.string.item_spinner4));

    }

}
