/*
 * Form screen for adding one birthday: name, phone, a birth date chosen through DateButtonListener
 * and DateSetListener, days of advance notice from a number picker, a category from a dropdown,
 * and an optional photo from the camera or gallery. The date listeners write birthDate and the
 * shared calendar. calculateNotificationDate later moves that calendar to the next alert time,
 * after saveBirthday has validated the fields in a fixed order. saveBirthday then inserts the
 * record through CumpleDao and, when notifications are enabled, schedules an alarm. Categories are
 * three default strings, then the stored ones, then a fourth default, and they can be added or
 * removed through dialogs.
 */
package com.dalmetro.calendario_cumple.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.birthday.adapter.CategoryAdapter;
import app.birthday.db.CumpleDao;
import app.birthday.model.Category;
import app.birthday.notify.AlarmScheduler;
import app.birthday.notify.DateFormatter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.dalmetro.calendario_cumple.R;
import com.dalmetro.calendario_cumple.clases.AlarmReceiver;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class NewData extends AppCompatActivity {
    /**
     * Loaded in onCreate. saveBirthday shows it when the save counter has reached 4 and an ad is
     * loaded.
     */
    private InterstitialAd interstitialAd;

     /**
      * Rebuilt in place by loadCategories. The dropdown adapters wrap this same list, so its order
      * is the order shown.
      */
     List<String> categories = new ArrayList<>();
     /**
      * Its text, not an adapter selection, is what saveBirthday stores as the category.
      */
     MaterialAutoCompleteTextView categoryDropdown;
     /**
      * birthDate stays "" until a date is picked, then holds "yyyy-MM-dd". categoryName keeps the
      * last category added, as stored, and refreshCategories selects it.
      */
     String categoryName="", birthDate="";
     CircleImageView photoView;
     /**
      * The only photo source saveBirthday reads. It is set from the gallery or camera result and
      * cleared by the remove option; null means no photo is saved.
      */
     Bitmap selectedBitmap;
     /**
      * Set by launchCamera before the camera starts, and read back when result code 20 arrives.
      */
     String photoPath;
     ////Calendar
     Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_data);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Pressing this icon arrives as android.R.id.home in onOptionsItemSelected.
        toolbar.setNavigationIcon(R.drawable.ic_action_back_black);
        // Status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window =  getWindow();
            // dark status bar icons on a light background
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // statusbar
            window.setStatusBarColor(getResources().getColor(R.color.white));
        }

        // Must exist before the date listener or saveBirthday can touch it.
        calendar=Calendar.getInstance();

        // Fills categories before its first item is read below. The list is never empty here,
        // since three defaults are always added.
        loadCategories();
        // Creando el ArrayAdapter con la lista de categorias
        ArrayAdapter dropdownAdapter = new ArrayAdapter<>
                (this, android.R.layout.simple_dropdown_item_1line, categories);

        categoryDropdown =findViewById(R.id.dropdown_menu_categorias);
        // The adapter is removed while the text is set, so that the autocomplete filter does not
        // narrow the list to the matching entry. It is then put back.
        categoryDropdown.setAdapter(null);
        categoryDropdown.setText(categories.get(0));
        categoryDropdown.setAdapter(dropdownAdapter);

        final EditText txtDate = findViewById(R.id.txtFechaCump);
        final  EditText fechaNotif = findViewById(R.id.txtFechaNotif);
        final MaterialCheckBox checkBox= findViewById(R.id.sinYear);
        Button btnSave = findViewById(R.id.btnGuardarCumple);


        photoView= findViewById(R.id.img_foto);

        // When permissions are missing, checkPermissions starts a request and returns false. The
        // photo view stays disabled until onRequestPermissionsResult sees both permissions
        // granted.
        if(checkPermissions()){
            photoView.setEnabled(true);
        }else{
            photoView.setEnabled(false);
        }


        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageOptions();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveBirthday();
            }
        });
        // DATE: Campo de fecha que muestra un DatePickerDialog
        txtDate.setOnClickListener(new DateButtonListener(this, checkBox, txtDate));
        // Se define la acción a realizar cuando se haga clic sobre la casilla
        // sin validar el año checkbox
        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Before any date is chosen, birthDate is empty and the field is left alone.
            // Afterwards the same stored date is redrawn in the other form.
            if(!birthDate.equals("")) {
                // Se cambia la fecha en función de lo que esté marcado
                txtDate.setText(isChecked ?
                        DateFormatter.formatDateMasked(birthDate):
                        DateFormatter.formatDateDisplay(birthDate));
            }
        });
        // FIN DATE

        // NOTIFCATION DAYS BEFORE: Campo que muestra un dialogo para elegir los dias de anticipacion
        // Button clic event
        fechaNotif.setOnClickListener(view -> showDayPicker());
        // FIN NOTIFCATION DAYS BEFORE

        // ADD CATEGORIA
        Button btnAddCat = findViewById(R.id.btnAddCategory);
        // REMOVE CATEGORIA
        Button btnRemoveCat = findViewById(R.id.btnRemoveCategory);

        // Button clic event
        btnAddCat.setOnClickListener(view -> showAddCategoryDialog());
        // Button clic event
        btnRemoveCat.setOnClickListener(view -> showRemoveCategoryDialog());


        ///**ADMOB**
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_public_interst1));
        //Request Ad with unit id
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the current photo untouched.
        if(resultCode == RESULT_OK){
            switch(requestCode){
                // 10 is the gallery request started from showImageOptions.
                case 10:
                    // Recibes la imagen seleccionada de la galeria
                    Uri path = data.getData();
                    // Obteniendo el bitmap
                    try {
                        // Only this bitmap is saved, not the view's image. If decoding throws, the
                        // error is only logged, and the view and selectedBitmap keep the earlier
                        // photo.
                        selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), path);
                        // Aplicando el metodo setImageURI()
                        photoView.setImageURI(path);
                    }catch (Exception e){
                        Log.e("MESSAGE_IMAGE", String.valueOf(e.getMessage()));
                    }
                    break;
                // 20 is the camera request from launchCamera. The camera wrote the image to
                // photoPath, so the file is registered with the media scanner and decoded from
                // disk rather than read from the intent.
                case 20:
                    MediaScannerConnection.scanFile(NewData.this, new String[]{ photoPath }, null, (path1, uri) -> Log.i("Ruta de almacenamiento", "Path: " + path1));
                    selectedBitmap= BitmapFactory.decodeFile(photoPath);
                    photoView.setImageBitmap(selectedBitmap);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The toolbar back arrow behaves like the system back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the request code used by both permission requests in this class.
        if(requestCode==100){
            // Both entries must be granted, in request order storage then camera. A partial grant,
            // or any other array length, leads to the settings dialog.
            if(grantResults.length==2 && grantResults[0]==PackageManager.PERMISSION_GRANTED &&
                    grantResults[1]==PackageManager.PERMISSION_GRANTED){
                photoView.setEnabled(true);
            }else{
                showSettingsDialog();
            }
        }
    }

    /**MY METODOS*/

    //REMOVE CATEGORIA
    public void showRemoveCategoryDialog(){
        // A new dialog is built on each call, and populateRemoveList fills its list before it is
        // shown.
        final Dialog dialog =new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.remove_categoria);

        populateRemoveList(dialog);

        Button buttonCancel =  dialog.findViewById(R.id.btnCancelarRemov);
        buttonCancel.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    public void populateRemoveList(final Dialog dialog){
        CumpleDao db= new CumpleDao(this);
        ArrayList<Category> storedCategories = new ArrayList<>();
        // Column 0 is read as the category id and column 1 as its name.
        Cursor res=db.getCategorias();
        if(res.moveToFirst()){
            do{
                Category category = new Category(res.getString(1), res.getLong(0));
                storedCategories.add(category);
            }while(res.moveToNext());
        }
        // The cursor is closed after copying, so the adapter works on the Category list and not on
        // the cursor.
        res.close();
        //
        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerCategoriaRemov);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The activity's remove button and the dropdown are handed to the adapter so it can reach
        // them while handling a removal.
        MaterialButton btnRemoveCat = findViewById(R.id.btnRemoveCategory);

        RecyclerView.Adapter adapter=new CategoryAdapter(this,storedCategories,btnRemoveCat, categoryDropdown);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void showAddCategoryDialog(){
        final Dialog dialog =new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.new_categoria);

        // buttonSi is bound to the cancel button and buttonNo to the add button.
        Button buttonSi =  dialog.findViewById(R.id.btnCancelar);
        Button buttonNo = dialog.findViewById(R.id.btnAdd);
        buttonSi.setOnClickListener(view -> {
            dialog.dismiss();
        });
        // The dialog is passed so addCategory can read its text field and dismiss it only after a
        // successful insert.
        buttonNo.setOnClickListener(view -> addCategory(dialog));
        dialog.show();
    }

    /**
     * Exact, case-sensitive match against the four default category strings. addCategory calls it
     * with the already formatted name.
     */
    public Boolean isDefaultCategory (String name){
        Boolean isDefault= false;
        final String DEFAULT_OPT1=getResources().getString(R.string.item_spinner1);
        final String DEFAULT_OPT2=getResources().getString(R.string.item_spinner2);
        final String DEFAULT_OPT3=getResources().getString(R.string.item_spinner3);
        final String DEFAULT_OPT4=getResources().getString(R.string.item_spinner4);
        if(name.equals(DEFAULT_OPT1) || name.equals(DEFAULT_OPT2) || name.equals(DEFAULT_OPT3) || name.equals(DEFAULT_OPT4) ){
            isDefault=true;
        }
        return isDefault;
    }

    public void addCategory(Dialog dialog){
        EditText txtCategory = dialog.findViewById(R.id.txtCategoriaNew);
        //
        categoryName = txtCategory.getText().toString();
        Toast toast;
        if(!categoryName.equals("")){
            // First letter upper case and the rest lower case, so "fAMILIA" becomes "Familia". The
            // duplicate checks use this form, so case variants count as the same category.
            String formattedName=categoryName.substring(0,1).toUpperCase() + categoryName.substring(1, categoryName.length()).toLowerCase();
            // The limit is checked on the raw text, which has the same length as the formatted
            // one: 30 characters pass and 31 are rejected.
            if(categoryName.length()<=30) {
                if(!isDefaultCategory(formattedName)){
                    CumpleDao db= new CumpleDao(this);
                    // Zero means no category with this formatted name is stored.
                    int count=db.countCategoria(formattedName);
                    if(count==0){
                        //
                        if(db.insertCategoria(formattedName)>0){
                            dialog.dismiss();
                            categoryName=formattedName;
                            // Rebuilds the dropdown and selects categoryName, which now holds the
                            // new name.
                            refreshCategories();
                            Button btnRemoveCat = findViewById(R.id.btnRemoveCategory);
                            btnRemoveCat.setVisibility(View.VISIBLE);
                            toast = Toast.makeText(this, getResources().getString(R.string.message_toast_categoriaOk), Toast.LENGTH_SHORT);
                        }else{
                            toast = Toast.makeText(this, getResources().getString(R.string.toast_error_conection), Toast.LENGTH_LONG);
                        }
                    }else{
                        toast = Toast.makeText(this, getResources().getString(R.string.message_toast_categoriaExist), Toast.LENGTH_LONG);
                    }
                }else{
                    toast = Toast.makeText(this, getResources().getString(R.string.message_toast_categoriaExist), Toast.LENGTH_LONG);
                }
            }else{
                toast = Toast.makeText(this, getResources().getString(R.string.limit_caract_categoria), Toast.LENGTH_LONG);
            }
        }else{
            toast = Toast.makeText(this, getResources().getString(R.string.message_toast_categoria), Toast.LENGTH_SHORT);
        }
        // Exactly one branch above assigned a toast, so one message is shown on every path.
        toast.show();
    }

    // Valida los campos del formulario y guarda el cumpleaños
    public void saveBirthday(){
        // Any exception in the checks, the number parsing or the database work ends in the generic
        // error toast at the bottom. In that case the validation toast is not shown.
        try{
            // Obteniendo los controles de la actividad
            EditText txtNombreCompleto = findViewById(R.id.txtName);
            EditText txtNumeroTelefono = findViewById(R.id.txtPhone);
            EditText txtFechaCumple = findViewById(R.id.txtFechaCump);
            EditText txtFechaNotifi = findViewById(R.id.txtFechaNotif);
            CheckBox vacioYear = findViewById(R.id.sinYear);

            // Obteniendo los valores
            String nombreCompleto = txtNombreCompleto.getText().toString();
            String numeroTelefono = txtNumeroTelefono.getText().toString();
            String fechaCumple = txtFechaCumple.getText().toString();
            String fechaNotifi = txtFechaNotifi.getText().toString();
            String categoria= categoryDropdown.getText().toString();

            Toast toast;

            // Trimmed before the length check, so surrounding spaces do not count toward the 20
            // characters and are not stored.
            numeroTelefono=numeroTelefono.trim();

            // Checks run in this order: category, name, name length, phone length, birth date,
            // notice days, then duplicate. The first failure picks the toast and stops the save.
            if(!categoria.trim().equals("")){
                if(!nombreCompleto.trim().equals("")) {
                    //Poner en Mayuculas solo la primera letra
                    nombreCompleto=nombreCompleto.substring(0,1).toUpperCase() +nombreCompleto.substring(1, nombreCompleto.length());
                    if(nombreCompleto.length()<=50){
                        if(numeroTelefono.length()<=20){
                            // Tests the field text, which DateSetListener clears when it rejects a
                            // date. The value saved below is birthDate.
                            if(!fechaCumple.equals("")) {
                                if(!fechaNotifi.equals("")) {
                                    ///Despues de cada insercion se devolvera el ID de ultimo registro, Para agregar a la notificacion
                                    CumpleDao db= new CumpleDao(this);
                                    // Validar que la combinacion de nombre-telefono no se repitan en la BD LOCAL
                                    if(db.countByNameAndPhone(nombreCompleto, numeroTelefono)==0){
                                        // "0" si la casilla sin año esta marcada y "1" si no lo esta
                                        String anioOn = vacioYear.isChecked() ? "0" : "1";

                                        // This call also moves the shared calendar to the alert
                                        // time.
                                        String[] dateTime = calculateNotificationDate(Integer.parseInt(fechaNotifi));
                                        String isnotificacion = dateTime[0];
                                        String fechaNotificacion = dateTime[1];

                                        //Birthday photo
                                        byte[] decodePhoto=null;
                                        if (selectedBitmap != null) {
                                            decodePhoto = bitmapToBytes(selectedBitmap);
                                        }

                                        // Stores birthDate in yyyy-MM-dd form, not the formatted
                                        // text shown in the date field.
                                        String[] data=db.insertCumple(nombreCompleto, numeroTelefono, birthDate, fechaNotifi, categoria, anioOn, isnotificacion, fechaNotificacion, decodePhoto);

                                        // data[0] above zero means the row was inserted. data[1]
                                        // is parsed and passed to scheduleAlarm as its int
                                        // argument.
                                        if (Integer.parseInt(data[0]) > 0){
                                            //Activo nofiticacion
                                            SharedPreferences preferenceManager=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                            // Alarms are scheduled only when this preference is
                                            // true, and it reads as false when unset.
                                            Boolean noti=preferenceManager.getBoolean("notificacion_activa", false);
                                            if(noti){
                                                    // The alarm time is parsed back from the string that
                                                    // calculateNotificationDate produced.
                                                    Calendar c= DateFormatter.parseDateTime(fechaNotificacion);
                                                    //Obtenemos un calendario con las hora
                                                    Intent i = new Intent(this.getBaseContext(), AlarmReceiver.class);
                                                    calendar.set(Calendar.SECOND, 0);
                                                    AlarmScheduler.scheduleAlarm(this.getBaseContext(), i,Integer.parseInt(data[1]),c);

                                            }
                                            // The activity is asked to close before the counter
                                            // and toast code below runs, but that code still runs
                                            // in this call.
                                            finish();
                                            super.onBackPressed();

                                            //ADMOB INTERSTICIAL
                                            SharedPreferences my_appPrefs = getSharedPreferences("MyAPP", MODE_PRIVATE);
                                            SharedPreferences.Editor prefsEditor = my_appPrefs.edit();
                                            // Counts saves across launches in the MyAPP
                                            // preferences. Starting from 0, saves one to four
                                            // raise it to 4, and the fifth save shows a loaded ad
                                            // and resets it to 0. If no ad is loaded, the counter
                                            // keeps growing and each later save tries again.
                                            int count_register=my_appPrefs.getInt("count_register", 0);
                                            if (count_register>=4){
                                                //Show Ad
                                                if(interstitialAd.isLoaded()){
                                                    interstitialAd.show();
                                                    // count 0
                                                    count_register=0;
                                                    prefsEditor.putInt("count_register", count_register);
                                                }else{
                                                    //Sum Count to 1
                                                    count_register++;
                                                    prefsEditor.putInt("count_register", count_register);
                                                }
                                            }else{
                                                //Sum Count to 1
                                                count_register++;
                                                prefsEditor.putInt("count_register", count_register);
                                            }
                                            // apply writes the counter in the background, and each
                                            // of the three branches above has put a value first.
                                            prefsEditor.apply();
                                            // Shown through the application context, as this
                                            // activity is already finishing.
                                            toast = Toast.makeText(getApplication(), getResources().getString(R.string.message_toast_cumpleOk), Toast.LENGTH_SHORT);
                                        }else{
                                            toast = Toast.makeText(this, getResources().getString(R.string.toast_error_conection), Toast.LENGTH_LONG);
                                        }
                                    }else{
                                        toast = Toast.makeText(this, getResources().getString(R.string.message_toast_fnExists), Toast.LENGTH_LONG);
                                    }
                                }else{
                                    toast = Toast.makeText(this, getResources().getString(R.string.message_toast_diasVac), Toast.LENGTH_LONG);
                                }
                            }else{
                                toast = Toast.makeText(this, getResources().getString(R.string.message_toast_fnVacio), Toast.LENGTH_LONG);
                            }
                        }else{
                            toast = Toast.makeText(this, getResources().getString(R.string.limit_caract_Phone), Toast.LENGTH_LONG);
                        }
                    }else{
                        toast = Toast.makeText(this, getResources().getString(R.string.limit_caract_Name), Toast.LENGTH_LONG);
                    }
                }else{
                    toast = Toast.makeText(this, getResources().getString(R.string.message_toast_nameVac), Toast.LENGTH_LONG);
                }
            }else{
                toast = Toast.makeText(this, getResources().getString(R.string.message_toast_select_cat), Toast.LENGTH_LONG);
            }
            toast.show();
        }catch (Exception ex){
            Toast.makeText(this, getResources().getString(R.string.toast_error_conection), Toast.LENGTH_SHORT).show();
        }
    }

    // Calcula la proxima fecha de notificacion; devuelve {estado ("N" o "A"), fecha formateada}
    public String[] calculateNotificationDate(int cantDays_antes){
        // Obtener fecha de hoy
        Calendar now = Calendar.getInstance();
        // Only the current year is taken from now. The month and day stay as DateSetListener set
        // them in calendar.
        int yearNow = now.get(Calendar.YEAR);
        now.set(Calendar.SECOND, 0);

        SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Stored as "hour:minute" without padding, so the default "7:0" gives 07:00. A value
        // without a colon makes horas[1] throw, which ends in saveBirthday's error toast.
        String horario=preferences.getString("timeAlarm","7:0");
        String[] horas=horario.split(":");
        // Places this year's birthday at the alert hour, so the comparisons below are between that
        // moment and now.
        calendar.set(Calendar.YEAR, yearNow);
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(horas[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(horas[1]));
        calendar.set(Calendar.SECOND, 0);

        // Stays "N" when the days are 0, or when the advance date would already be past. It
        // becomes "A" only when the returned date has been shifted back by the days.
        String isnotificacion="N";
        if(cantDays_antes>0) {
            //calcular si ya paso la fecha o no paso
            if (calendar.getTimeInMillis() <= now.getTimeInMillis()) {
                //Anio siguiente para determinar la proxima fecha co horario exceso
                calendar.add(Calendar.YEAR, 1);
                // DAY_OF_YEAR arithmetic rolls across month and year ends, so taking 5 days from
                // the 2nd of a month lands in the previous month.
                calendar.add(Calendar.DAY_OF_YEAR, (cantDays_antes*-1));
                isnotificacion="A";
            }else{ ///no se rebaso
                //restar dias antes
                calendar.add(Calendar.DAY_OF_YEAR, (cantDays_antes*-1));
                //validar si paso
                if (calendar.getTimeInMillis() <= now.getTimeInMillis()) {
                    calendar.add(Calendar.DAY_OF_YEAR, (cantDays_antes));
                }else{
                    //dar a notificar
                    isnotificacion="A";
                }
            }
        }else{
            //se pasa la fecha SIGUIENTE
            if (calendar.getTimeInMillis() <= now.getTimeInMillis()) {
                //Anio siguiente para determinar la proxima fecha co horario exceso
                calendar.add(Calendar.YEAR, 1);
            }
        }
        // calendar is left at the returned moment and is not restored to the picked birthday.
        return new String[]{isnotificacion, DateFormatter.formatDateTime(calendar)};
    }

    // Este metodo refresca las categorias, ya que se ejecuta cuando se agrega una nueva categoria.
    public void refreshCategories(){
        // Reloads from the database. categoryName must already hold the entry to select.
        loadCategories();
        ArrayAdapter dropdownAdapter = new ArrayAdapter<>
                (this, android.R.layout.simple_dropdown_item_1line, categories);

        // Same detach, set and attach order as in onCreate, so the new name is set without
        // filtering the list.
        categoryDropdown.setAdapter(null);
        categoryDropdown.setText(categoryName);
        categoryDropdown.setAdapter(dropdownAdapter);
    }
    public void loadCategories(){
        // Looked up on each call, so setContentView must already have run.
        Button btnRemoveCat =  findViewById(R.id.btnRemoveCategory);
        // Spiner Categorias
        final String DEFAULT_OPT1=getResources().getString(R.string.item_spinner1);
        final String DEFAULT_OPT2=getResources().getString(R.string.item_spinner2);
        final String DEFAULT_OPT3=getResources().getString(R.string.item_spinner3);
        final String DEFAULT_OPT4=getResources().getString(R.string.item_spinner4);

        // Cleared first, so repeated calls do not duplicate entries in the list the adapters
        // share.
        categories.clear();
        categories.add(DEFAULT_OPT1);
        categories.add(DEFAULT_OPT2);
        // The list order is the first three defaults, then stored categories in cursor order, then
        // the fourth default at the end.
        categories.add(DEFAULT_OPT3);

        CumpleDao db= new CumpleDao(this);
        Cursor data= db.getCategorias();
        if(data.moveToFirst()){
            do{
                categories.add(data.getString(1));
            }while (data.moveToNext());
            // The remove button is visible only while at least one stored category exists.
            btnRemoveCat.setVisibility(View.VISIBLE);
        }else{
            btnRemoveCat.setVisibility(View.GONE);
        }
        data.close();
        categories.add(DEFAULT_OPT4);
    }
    // Muestra un dialogo con un NumberPicker para elegir los dias de anticipacion de la notificacion
    public void showDayPicker() {
        final Dialog dialog =new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_number_picker);

        Button buttonCalcel =  dialog.findViewById(R.id.btnCancelarDias);
        Button buttonOk = dialog.findViewById(R.id.btnOkDias);
        final  NumberPicker picker = dialog.findViewById(R.id.number_picker);
        // max value: hasta 30 dias antes
        int maxValue=30;
        picker.setMaxValue(maxValue);
        picker.setMinValue(0);
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener((numberPicker, i, i1) -> Log.i("value is",""+i1));

        //finally when the ok button is clicked
        //set the value of the picked number to the edit text
        buttonCalcel.setOnClickListener(view -> dialog.dismiss());
        buttonOk.setOnClickListener(view -> {
            ///obtain pickup date
            ((EditText)findViewById(R.id.txtFechaNotif)).setText(String.valueOf(picker.getValue()));
            dialog.dismiss();
        });
        dialog.show();
    }

    // Escala la foto a 150x150 y la codifica en PNG
    private static byte[] bitmapToBytes(Bitmap bitmap) {
        // Scaled to exactly 150x150 whatever the source aspect ratio, with filtering off.
        final Bitmap resized = Bitmap.createScaledBitmap(bitmap, 150, 150, false);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 is ignored.
        resized.compress(Bitmap.CompressFormat.PNG, 0, bout);
        return bout.toByteArray();
    }
    //PERMISOS
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_permisions_desabled);
        builder.setMessage(R.string.msje_permisions_desabled_descrip);
        // Accepting repeats the request with code 100, which is handled in
        // onRequestPermissionsResult.
        builder.setPositiveButton(getResources().getString(R.string.permisions_option_aceptar), (dialog, which) ->
                requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, CAMERA}, 100));
        builder.show();
    }
    private void showImageOptions() {
        // The order of the options fixes the indices used below: 0 camera, 1 gallery, 2 remove
        // photo, 3 cancel.
        final CharSequence[] options = {getResources().getString(R.string.cargar_imagen_option_take), getResources().getString(R.string.cargar_imagen_option_charge), getResources().getString(R.string.cargar_imagen_option_quite), getResources().getString(R.string.cargar_imagen_option_cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.cargar_imagen_title);
        builder.setItems(options, (dialog, which) -> {
            if(which == 0){
                launchCamera();
            }else if(which == 1){
                Intent intent=new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // The result returns under request code 10.
                startActivityForResult(Intent.createChooser(intent,getResources().getString(R.string.cargar_imagen_descrip)),10);
            }else if(which == 2){
                // Removing clears selectedBitmap, so saveBirthday stores no photo. With no photo
                // set, this option does nothing.
                if(selectedBitmap !=null) {
                    photoView.setImageResource(R.color.colorAccent); // a default IMAGE RESOURCE
                    selectedBitmap= null;
                }
            }else{
                dialog.dismiss();
            }
        });
        builder.show();
    }
    private void showSettingsDialog() {
        final CharSequence[] options = {getResources().getString(R.string.rpta_yes), getResources().getString(R.string.rpta_no)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_permisions);
        builder.setItems(options, (dialog, which) -> {
            if(which == 0){
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Opens this app's details page in system settings, where permissions can be
                    // granted by hand.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
            }else{
                Toast.makeText(getApplication(), R.string.msje_permisions_ok, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        builder.show();
    }
    private void launchCamera() {
        // The folder under external storage is created on first use, and mkdirs reports whether it
        // succeeded.
        File miFile= new File(Environment.getExternalStorageDirectory(),"misImagenesPrueba/misFotos");
        boolean isCreada= miFile.exists();
        String nombreImagen="";
        if(!isCreada){
            isCreada=miFile.mkdirs();
        }
        if(isCreada){
            // The file is named from the current time in seconds, with a .jpg ending.
            nombreImagen = (System.currentTimeMillis()/1000)+".jpg";
        }

        // Kept in a field because the camera result only reports success. onActivityResult reads
        // the image from this path.
        photoPath= Environment.getExternalStorageDirectory() +File.separator+ "misImagenesPrueba/misFotos"+File.separator+nombreImagen;

        File imagen = new File(photoPath);

        Intent fotoIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
            uri = FileProvider.getUriForFile(this, this.getApplicationContext().getOpPackageName()+".provider", imagen);
        }else{
            uri= Uri.fromFile(imagen);
        }
        // EXTRA_OUTPUT makes the camera app write the full image to this file rather than return a
        // thumbnail.
        fotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(fotoIntent, 20);
    }

    private boolean checkPermissions() {
            // Before API 23, permissions are granted at install, so no runtime check is needed.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                return true;
            }

            if(checkSelfPermission(CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                return true;
            }

            // When a rationale is due, the explanation dialog is shown first. Otherwise the system
            // request is shown directly.
            if ((shouldShowRequestPermissionRationale(CAMERA)) || (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE))) {
                showPermissionDeniedDialog();
            } else {
                requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, CAMERA}, 100);
            }
        // false here means a request or dialog is pending, and the outcome arrives later in
        // onRequestPermissionsResult.
        return false;
    }


}
