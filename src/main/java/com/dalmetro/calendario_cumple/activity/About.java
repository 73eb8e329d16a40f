/*
 * Shows the about screen. onCreate sets up the toolbar with an up arrow and appends the installed
 * version name to the about text, and onOptionsItemSelected closes the screen when that arrow is
 * tapped.
 */
package com.dalmetro.calendario_cumple.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalmetro.calendario_cumple.R;

/**
 * Shows the about text followed by the installed version name.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar tbAbout = findViewById(R.id.toolbar);
        setSupportActionBar(tbAbout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_about);

        // If the package lookup throws, version stays empty, so the text ends with a trailing
        // space and no version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView txtAbout = findViewById(R.id.txt_about);
        txtAbout.setText(getString(R.string.about_text) + " " + version);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate. Any other item falls through to
        // the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
