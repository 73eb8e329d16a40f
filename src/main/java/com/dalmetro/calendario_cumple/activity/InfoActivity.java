/*
 * Writes every row returned by getAllByDateAsc into a single TextView as labelled plain text,
 * after it sets up a toolbar with a back icon and a white status bar. The toolbar's home button
 * acts like the back button.
 */
package com.dalmetro.calendario_cumple.activity;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalmetro.calendario_cumple.R;
import app.birthday.db.CumpleDao;

public class InfoActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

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
        // The text is built by string concatenation, one block per row. Columns 0 to 8 are read by
        // index, so the query's column order decides the labels.
        String todo = "";
        TextView datos = findViewById(R.id.txt_datos);
        CumpleDao cumpleDao = new CumpleDao(this);
        Cursor cursor = cumpleDao.getAllByDateAsc();
        // With no rows the loop is skipped, and the view shows an empty string.
        if (cursor.moveToFirst()) {
            do {
                String id = "ID: " + cursor.getInt(0);
                String nombre = "NOMBRE: " + cursor.getString(1);
                String telefono = "TELEFONO: " + cursor.getString(2);
                String fecha = "FECHA NAC.: " + cursor.getString(3);
                String nro_dias = "NRO DIAS: " + cursor.getString(4);
                String tipo = "TIPO: " + cursor.getString(5);
                String showyear = "SHOW YEAR: " + cursor.getString(6);
                String state = "ESTADO: " + cursor.getString(7);
                String alarma = "ALARMA: " + cursor.getString(8);
                // Each row ends with a separator line and a blank line so that records stay apart
                // in the single text view.
                todo = todo + id + "\n" + nombre + "\n" + telefono + "\n" + fecha + "\n"
                        + nro_dias + "\n" + tipo + "\n" + showyear + "\n" + state + "\n" + alarma + "\n************************************+\n\n";
            } while (cursor.moveToNext());
        }
        cursor.close();
        datos.setText(todo);

    }


    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's navigation icon reports android.R.id.home, so tapping it goes back the
        // same way the system back button does.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }

}
