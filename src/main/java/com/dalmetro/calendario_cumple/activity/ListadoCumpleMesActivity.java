package com.dalmetro.calendario_cumple.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.birthday.adapter.BirthdayAdapter;

import com.dalmetro.calendario_cumple.R;

import java.util.ArrayList;

/**
 * Lists every birthday grouped under month headers. BirthdayAdapter.refresh sets the layout
 * manager and the sectioned adapter on the list itself.
 */
public class ListadoCumpleMesActivity extends AppCompatActivity {
    BirthdayAdapter cumpleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_cumple_mes);

        Toolbar tbListado = findViewById(R.id.toolbar);
        setSupportActionBar(tbListado);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_listado_mes);

        RecyclerView recyclerView = findViewById(R.id.recycler_cumples);
        TextView textView = findViewById(R.id.txt_no_datos);
        cumpleAdapter = new BirthdayAdapter(this, new ArrayList<>(), recyclerView, textView);
        cumpleAdapter.refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so edits made in EditCumple appear on return.
        cumpleAdapter.refresh();
    }
}
