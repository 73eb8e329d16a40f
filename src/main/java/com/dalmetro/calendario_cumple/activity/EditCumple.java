package com.dalmetro.calendario_cumple.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.CompoundButton;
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

/**
 * Screen for editing one saved birthday. Its fields are filled from the launching intent's extras:
 * "ID", "NOMBRE", "PHONE", "CATEGORY_NAME", "FOT" (photo bytes), "FN" (birth date), "SINYEA" (year
 * flag) and "DIAS" (days ahead). Saving writes the record back and can reschedule its alarm.
 */
public class EditCumple extends AppCompatActivity {

    CircleImageView photoView;
    private InterstitialAd interstitialAd;

    MaterialAutoCompleteTextView categoryDropdown;
    List<String> categories = new ArrayList<String>();
    String category = "";
    /**
     * Database id of the record being edited. Cast to int, it is also the alarm request id, so
     * saving and deleting address the same alarm.
     */
    long birthdayId = 0;
    /**
     * Starts as the birth date at midnight. computeAlarmTimes changes it in place into the
     * notification date, and DatePickedListener overwrites its year, month and day.
     */
    Calendar calendar;
    /**
     * Must keep the "yyyy-MM-dd" layout. DatePickerClickListener reads fixed substrings from it,
     * and DatePickedListener writes it with zero-padded month and day.
     */
    String birthDate = "";
    /**
     * Null means the record has no photo, and saveBirthday then stores null photo bytes.
     */
    Bitmap photoBitmap;

    /**
     * The camera writes its output to this path, and onActivityResult reads it back under request
     * code 20.
     */
    String photoPath;

    /**
     * Returns true below Android M, where permissions are granted at install, or when both CAMERA
     * and WRITE_EXTERNAL_STORAGE are already granted. Otherwise it explains or asks, and returns
     * false. The answer arrives in onRequestPermissionsResult under code 100.
     */
    private boolean checkPermissions() {

    	int permisionState;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
    		return true;
    	}

		permisionState = checkSelfPermission(Manifest.permission.CAMERA);
		if (permisionState == PackageManager.PERMISSION_GRANTED) {
			permisionState = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if(permisionState == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}

		// A rationale is due if either permission was refused before, so one explanation dialog
		// covers both.
		if ((shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) ||
				(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) ) {
			showPermissionDeniedDialog();
		} else {
			// Request code 100 must match the check in onRequestPermissionsResult. That check
			// needs every entry granted, so the order of the two permissions does not matter.
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
		}

		return false;
	}

    private static Bitmap bytesToBitmap(byte[] photoBytes) {
        return BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
    }

    /**
     * Every stored photo becomes 150x150, whatever its aspect ratio, without filtering. PNG is
     * lossless, so the quality argument 0 has no effect. Only the local reference is replaced, not
     * the caller's bitmap.
     */
    private static byte[] bitmapToBytes(Bitmap photoBitmap) {
        photoBitmap = Bitmap.createScaledBitmap(photoBitmap, 150, 150, false);
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    photoBitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
	    return baos.toByteArray();
    }

    private void showPermissionDeniedDialog() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
		builder.setTitle(R.string.title_permisions_desabled);
		builder.setMessage(R.string.msje_permisions_desabled_descrip);
		builder.setPositiveButton(getResources().getString(R.string.permisions_option_aceptar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
			}
		});
		builder.show();
	}

	/**
	 * The click index follows the array order: 0 camera, 1 gallery (result code 10), 2 remove
	 * photo, 3 cancel. Reordering the strings changes which action runs.
	 */
	private void showImageOptionsDialog() {

		final CharSequence [] option = {getResources().getString(R.string.cargar_imagen_option_take),
				getResources().getString(R.string.cargar_imagen_option_charge),
				getResources().getString(R.string.cargar_imagen_option_quite),
				getResources().getString(R.string.cargar_imagen_option_cancel)};

		final AlertDialog.Builder alertOpciones = new AlertDialog.Builder(this);
		alertOpciones.setTitle(R.string.cargar_imagen_title);
		alertOpciones.setItems(option, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==0){
                    launchCamera();
                } else if ( which == 1) {

					Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent,
							getResources()
									.getString(R.string.cargar_imagen_descrip)), 10);

				} else if (which == 2) {

                    // Clearing the bitmap is what makes the next save store no photo; the
                    // placeholder colour is only visual.
                    if (photoBitmap != null) {
                        photoView.setImageResource(R.color.colorAccent);
                        photoBitmap = null;
                    }

                } else {
								dialog.dismiss();
							}
						}
					});
			alertOpciones.show();
	}

    private void showPermissionSettingsDialog() {

		final CharSequence [] option = {getResources().getString(R.string.rpta_yes), getResources().getString(R.string.rpta_no)};

		AlertDialog.Builder alertOpciones = new AlertDialog.Builder(this);
		alertOpciones.setTitle(R.string.title_permisions);
		alertOpciones.setItems(option, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if(which == 0){

					// Opens this app's page in system settings, where the user can grant the
					// refused permissions by hand.
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);

				} else {

					Toast.makeText(getApplication(), R.string.msje_permisions_ok, Toast.LENGTH_SHORT).show();
					dialog.dismiss();

				}
			}
		});

		alertOpciones.show();
	}

    /**
     * Builds a file under external storage named after the current time in whole seconds (12345678
     * ms gives "12345.jpg"). It hands the file to the camera as EXTRA_OUTPUT with result code 20,
     * so the full image is written there, not returned in the intent.
     */
    private void launchCamera() {

        File file = new File(Environment.getExternalStorageDirectory(), "misImagenesPrueba/misFotos");
        boolean isCreate = file.exists();
        String nombre="";

        // Create folder if not exist.
        if(!isCreate) {
            isCreate = file.mkdirs();
        }

        // If the folder can neither be found nor created, the name stays empty and photoPath ends
        // at the folder itself.
        if(isCreate) {
            nombre = (System.currentTimeMillis() / 1000) + ".jpg";
        }

        photoPath = Environment.getExternalStorageDirectory() + File.separator +
                "misImagenesPrueba/misFotos" + File.separator + nombre;

        File fileTemp = new File(photoPath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri uri;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, this.getApplicationContext().getOpPackageName() +
                    ".provider", fileTemp);
        } else {
            uri = Uri.fromFile(fileTemp);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(intent, 20);
    }

	/**
	 * Exact, case-sensitive match against the four built-in category strings. addCategory
	 * normalises capitalisation before calling this.
	 */
	public Boolean isDefaultCategory(String categoriaNueva) {
		String item1 = getResources().getString(R.string.item_spinner1);
		String item2 = getResources().getString(R.string.item_spinner2);
		String item3 = getResources().getString(R.string.item_spinner3);
		String item4 = getResources().getString(R.string.item_spinner4);

		Boolean resultExiste = false;

		if (categoriaNueva.equals(item1)) {
			resultExiste = true;
		}

		if (categoriaNueva.equals(item2)) {
			resultExiste = true;
		}

		if (categoriaNueva.equals(item3)) {
			resultExiste = true;
		}

		if (categoriaNueva.equals(item4)) {
			resultExiste = true;
		}

		return  resultExiste;
	}

	/**
	 * Validates the text typed in the add-category dialog and shows exactly one toast per call. It
	 * rejects empty text, text over 30 characters, a built-in name, or a name already in the
	 * database. On success it closes the dialog, reloads the dropdown and shows the remove button.
	 */
	public void addCategory(final Dialog dialog) {
		EditText etCategoria;
		Button visivility;
		Toast message;

		etCategoria = dialog.findViewById(R.id.txtCategoriaNew);

		category = etCategoria.getText().toString();

		if (!category.equals("")) {
			// First letter upper case, the rest lower case ("fAMILY" becomes "Family"), so
			// differently cased entries count as the same name. Normalising keeps the length, so
			// checking the raw text against 30 gives the same result.
			String categoriaNueva = category.substring(0, 1).toUpperCase() + category.substring(1, category.length()).toLowerCase();
			if (category.length() <= 30) {
				if (!isDefaultCategory(categoriaNueva)) {
					CumpleDao cumpleDao = new CumpleDao(EditCumple.this);
					// Only 0 is treated as "no such category".
					int existCategoria = cumpleDao.countCategoria(categoriaNueva);
					if (existCategoria == 0) {
						// The returned row id must be positive to count as created.
						long createdCategoria = cumpleDao.insertCategoria(categoriaNueva);
						if (createdCategoria > 0) {
							dialog.dismiss();
							category = categoriaNueva;
							refreshCategories();
							visivility = findViewById(R.id.btnRemoveCategory_edit);
							visivility.setVisibility(View.VISIBLE);
							message = Toast.makeText(EditCumple.this, getResources().getString(R.string.message_toast_categoriaOk), Toast.LENGTH_SHORT);
						} else {
							message = Toast.makeText(EditCumple.this, getResources().getString(R.string.toast_error_conection), Toast.LENGTH_LONG);
						}
					} else {
						message = Toast.makeText(EditCumple.this, getResources().getString(R.string.message_toast_categoriaExist), Toast.LENGTH_LONG);
					}

				} else {
					message = Toast.makeText(EditCumple.this, getResources().getString(R.string.message_toast_categoriaExist), Toast.LENGTH_LONG);
				}
			} else {
				message = Toast.makeText(EditCumple.this,
						getResources().getString(R.string.limit_caract_categoria),
						Toast.LENGTH_LONG);
			}
		} else {
			message = Toast.makeText(EditCumple.this, getResources().getString(R.string.message_toast_categoria), Toast.LENGTH_SHORT);
		}

		message.show();
	}

	/**
	 * Fills the remove-category list from the database. The adapter receives the remove button and
	 * the dropdown so it can update them when a category is removed.
	 */
	public void fillRemoveCategoryList(Dialog dialog) {
		RecyclerView recycler;
		RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> adapter;
		ArrayList<Category> items = new ArrayList<>();

		// Look if exist Category in DB to show in list.
		Cursor cur;
		CumpleDao cumpleDao = new CumpleDao(EditCumple.this);
		cur = cumpleDao.getCategorias();

		// If exist Category create list.
		if (cur.moveToFirst()) {
			do {
				// Cursor column 0 is the category id and column 1 its name.
				items.add(new Category(cur.getString(1), cur.getLong(0)));
			} while(cur.moveToNext());
		}
		cur.close();

		recycler = dialog.findViewById(R.id.recyclerCategoriaRemov);
		recycler.setHasFixedSize(true);

		recycler.setLayoutManager(new LinearLayoutManager(this));
		recycler.setItemAnimator(new DefaultItemAnimator());

		MaterialButton btnRemoveCategory = findViewById(R.id.btnRemoveCategory_edit);
		adapter = new CategoryAdapter(this, items, btnRemoveCategory, categoryDropdown);
		//Adding adapter to recycle
		recycler.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Turns the birth date held in calendar into the next notification moment at the preferred
	 * time, changing calendar in place. It returns {flag, formatted date}, where the flag is "A"
	 * when notifying diasAdelantar days early and "N" when notifying on the birthday itself.
	 * Example: birthday in 2 days with 5 days ahead gives a notice day already past, so it falls
	 * back to the birthday with "N". With 1 day ahead the notice is tomorrow, with "A".
	 */
	public String[] computeAlarmTimes(int diasAdelantar) {

		Calendar todayCalendar = Calendar.getInstance();
		final int year = todayCalendar.get(Calendar.YEAR);
		todayCalendar.set(Calendar.SECOND, 0);

		//Obtengo valores de configuracion almacenados
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Stored as unpadded "H:m", so the default "7:0" means 07:00. A value without ":" throws
		// here, and saveBirthday's catch shows the error toast.
		String time = sharedPreferences.getString("timeAlarm","7:0");
		String[] timeSplit = time.split(":");

		// Convert Birth Date in noticification date
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeSplit[0]));
		calendar.set(Calendar.MINUTE, Integer.parseInt(timeSplit[1]));
		calendar.set(Calendar.SECOND, 0);

		long today = todayCalendar.getTimeInMillis();
		long afterDateInMillis;
		String aplicar = "N";

		if (diasAdelantar > 0) {
			// A birthday whose time this year is now or earlier moves to next year. Subtracting at
			// most 30 days from next year's date still leaves it in the future.
			if (calendar.getTimeInMillis() <= today) {
				int anio = year + 1;
				calendar.set(Calendar.YEAR, anio);
				calendar.add(Calendar.DATE, (diasAdelantar*-1));
				aplicar = "A";
			} else {
				calendar.add(Calendar.DATE, (diasAdelantar*-1));
				afterDateInMillis = calendar.getTimeInMillis();
				if (afterDateInMillis <= today) {
                    // The early notice day has already passed, so the date goes back to the
                    // birthday itself and the flag stays "N".
                    calendar.add(Calendar.DATE, diasAdelantar);
				} else {
					aplicar = "A";
				}
			}
		} else {
			if (calendar.getTimeInMillis() <= today) {
				int anio = year + 1;
				calendar.set(Calendar.YEAR, anio);
			}
		}

		// Create array with values
		String [] vectorDateTime = new String[2];
		vectorDateTime[0] = aplicar;
		vectorDateTime[1] = DateFormatter.formatDateTime(calendar);

		return vectorDateTime;
	}


    // Receive Back pressed of Phone
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed pickers change nothing. Code 10 is the gallery and 20 is the camera.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    Uri imagenSeleccionada = data.getData();

                    try {
                        // If loading fails, only a log entry is written, and the view and
                        // photoBitmap both keep the previous photo.
                        photoBitmap = (MediaStore.Images.Media.getBitmap(getContentResolver(), imagenSeleccionada));
                        photoView.setImageURI(imagenSeleccionada);
                    } catch (Exception e) {
                        Log.e("MESSAGE_IMAGE", String.valueOf(e.getMessage()));
                    }
                    break;

                case 20:
                    // Scanning makes the new photo visible to other apps' galleries. The decode
                    // below does not wait for the scan.
                    MediaScannerConnection.scanFile(this,
                            new String[]{photoPath},
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("Ruta de almacenamiento", "Path: " + path);
                                }
                            });
                    // decodeFile returns null for a missing or unreadable file, which leaves the
                    // record with no photo.
                    photoBitmap = BitmapFactory.decodeFile(photoPath);
                    photoView.setImageBitmap(photoBitmap);
                    break;
            }
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cumple);

        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back_black);

        // Change statusBar color to white
        // Only apply to platforms with SDK 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(getResources().getColor(R.color.white));
        }

        calendar = Calendar.getInstance();
        Bundle extras = getIntent().getExtras();

        //Add Values To Fields
        birthdayId = extras.getLong("ID");

        EditText etNombre = findViewById(R.id.txtName_edit);
        etNombre.setText(extras.getString("NOMBRE"));

        EditText etPhone = findViewById(R.id.txtPhone_edit);
        etPhone.setText(extras.getString("PHONE"));

        // Add value to category dropdown
        category = extras.getString("CATEGORY_NAME");
        loadCategories();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, categories);
		categoryDropdown = findViewById(R.id.dropdown_menu_categorias_edit);
		// Detaching the adapter while setting the text keeps the autocomplete from filtering and
		// popping up suggestions for the preset category.
		categoryDropdown.setAdapter(null);
		categoryDropdown.setText(category);
		categoryDropdown.setAdapter(adapter);

        // Photo bytes saved for the birthday
        byte [] photoBytes = extras.getByteArray("FOT");

        MaterialCheckBox etSinYear = findViewById(R.id.sinYear_edit);
        EditText etFechaCump = findViewById(R.id.txtFechaCump_edit);
        Button btnGuardar = findViewById(R.id.btnGuardarCumple);
        Button btnDelete = findViewById(R.id.btnEliminarCumple);
        photoView = findViewById(R.id.img_foto);

        // The photo stays unclickable until both permissions are granted.
        // onRequestPermissionsResult enables it later.
        if (checkPermissions()) {
            photoView.setEnabled(true);
        } else {
            photoView.setEnabled(false);
        }

        if (photoBytes != null) {
            photoBitmap = bytesToBitmap(photoBytes);
            photoView.setImageBitmap(photoBitmap);
        }

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageOptionsDialog();
            }
        });

        birthDate = extras.getString("FN");

        // "0" means the year is hidden, the same encoding saveBirthday writes from the checkbox.
        if (extras.getString("SINYEA").equals("0")) {
            etSinYear.setChecked(true);
            etFechaCump.setText(DateFormatter.formatDateMasked(extras.getString("FN")));
        } else {
            etSinYear.setChecked(false);
            etFechaCump.setText(DateFormatter.formatDateDisplay(extras.getString("FN")));
        }

        // Calendar.YEAR is replaced later, so only month and day of this value matter for the
        // alarm.
        calendar = DateFormatter.parseDateTime(birthDate + " 00:00:00");

        EditText etFechaNotif = findViewById(R.id.txtFechaNotif_edit);
        etFechaNotif.setText(extras.getInt("DIAS") +"");

        etFechaCump.setOnClickListener(new DatePickerClickListener(this, etSinYear, etFechaCump));

        // Update the shown date when the no-year box changes
        etSinYear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (!birthDate.equals("")) {

                    if (isChecked) {
                        etFechaCump.setText(DateFormatter.formatDateMasked(birthDate));
                    } else {
                        etFechaCump.setText(DateFormatter.formatDateDisplay(birthDate));
                    }

                }

            }
        });

        etFechaNotif.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNotificationDaysPicker();
            }
        });

        // Button onClick Save
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBirthday();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });

		Button btnAddCate = findViewById(R.id.btnAddCategory_edit);
		Button btnRemoveCate = findViewById(R.id.btnRemoveCategory_edit);
		btnAddCate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                showAddCategoryDialog();
			}
		});

		btnRemoveCate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                showRemoveCategoryDialog();
			}
		});

        // Create the InterstitialAd
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_public_interst2));
        // Request an ad and show it
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.show();

    }

    // Receive Click to Back button of PhoneBook Contact Screen
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String [] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An interrupted request delivers an empty array, and any refusal also leads to the
		// settings dialog.
		if (requestCode == 100) {
			if(grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
					grantResults[1] == PackageManager.PERMISSION_GRANTED){
				photoView.setEnabled(true);
			} else {
				showPermissionSettingsDialog();
			}
		}
	}

	public void showRemoveCategoryDialog() {
		final Dialog dialog = new Dialog(EditCumple.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.remove_categoria);
		fillRemoveCategoryList(dialog);
		MaterialButton btnCancelar = dialog.findViewById(R.id.btnCancelarRemov);
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void showAddCategoryDialog() {
		final Dialog dialog = new Dialog(EditCumple.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.new_categoria);
		Button btnCancel = dialog.findViewById(R.id.btnCancelar);
		Button btnAdd = dialog.findViewById(R.id.btnAdd);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				addCategory(dialog);
            }
        });

		dialog.show();
	}

    /**
     * Deletes by birthdayId. On success it cancels the alarm with the same receiver class and int
     * id used when scheduling, then leaves the screen.
     */
    public void confirmDelete() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.alert_delete));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.rpta_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        long cant;
                        CumpleDao cumpleDao = new CumpleDao(
                                getApplicationContext());

                        Toast message;
                        cant = cumpleDao.deleteCumple(birthdayId + "");
                        if (cant > 0) {
                            // AlarmManager Cancel Event to Execute a BroadCast and add Notification
                            // to Status Bar.
                            Intent alarmIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
                            AlarmScheduler.cancelAlarm(getApplicationContext(), alarmIntent, (int) birthdayId);

							finish();
							onBackPressed();
                            message =
                                    Toast.makeText(getApplication(),
                                            "" + getResources().getString(R.string.rpta_delete),
                                            Toast.LENGTH_SHORT);
                        } else {
                            message =
                                    Toast.makeText(getApplicationContext(), getResources()
                                            .getString(R.string.error_delete), Toast.LENGTH_LONG);
                        }

                        // Show result message
                        message.show();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.rpta_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    //Function Save Birthday
    public void saveBirthday() {
        Toast message;
        Toast message2;
        
        try {
	        long idMaestro;
	        
	        EditText etName = findViewById(R.id.txtName_edit);
	        EditText etPhone = findViewById(R.id.txtPhone_edit);
	        EditText etFechaCump = findViewById(R.id.txtFechaCump_edit);
	        EditText etFechaNotif = findViewById(R.id.txtFechaNotif_edit);
	        CheckBox checkBoxSinYear = findViewById(R.id.sinYear_edit);

	        String nombre = etName.getText().toString();
            String phone = etPhone.getText().toString().trim();
	        String fechaCump = etFechaCump.getText().toString();
	        String diasNotificar = etFechaNotif.getText().toString();
            String categoryName = categoryDropdown.getText().toString();

	        // Validate to exist a category marked in a spinner
            if (!categoryName.trim().equals("")) {

                // Validate all fields
                if (!nombre.trim().equals("")) {

                    // Format Name Field
                    nombre = nombre.substring(0, 1).toUpperCase() + nombre.substring(1, nombre.length());

                    // Validate len of Name field
                    if (nombre.length() <= 50) {
                        // Validate len of Phone field
                        if (!(phone.length() > 20)) {
                            // Validar Campo Fecha Nac
                            if (!fechaCump.equals("")) {
                                // Validar Dias Notificar
                                if (!diasNotificar.equals("")) {

                                    CumpleDao cumpleDao = new CumpleDao(this);
                                    // This record's id goes along with name and phone. Only 0 is
                                    // treated as "no conflicting record".
                                    idMaestro = cumpleDao.countDuplicados(nombre, phone, birthdayId + "");

                                    //Validar si existe otro cumple con el mismo nombre y telefono
                                    if (idMaestro == 0) {

                                        String valueSinYear;
                                        // "0" is written when the year is hidden, matching the
                                        // "SINYEA" extra read in onCreate.
                                        valueSinYear = checkBoxSinYear.isChecked() ? "0" : "1";

                                        // The days come from the 0–30 picker. This call also moves
                                        // calendar to the notification date.
                                        String [] arrayDate = computeAlarmTimes(Integer.parseInt(diasNotificar));
                                        String aplicar = arrayDate[0];
                                        String fechaNotif = arrayDate[1];

                                        byte [] photoBytes = null;

                                        if (photoBitmap != null) {
                                            photoBytes = bitmapToBytes(photoBitmap);
                                        }

                                        // birthDate is stored, not the field text, because the
                                        // field may show a masked form when the year is hidden.
                                        idMaestro = cumpleDao.updateCumple(birthdayId + "", nombre, phone, birthDate,
                                                diasNotificar, categoryName, valueSinYear, aplicar, fechaNotif, photoBytes);

                                        if (idMaestro > 0) {
                                            message = Toast.makeText(
                                                    getApplication(),
                                                    getResources().getString(
                                                            R.string.message_toast_cumpleSave),
                                                    Toast.LENGTH_SHORT);

                                            // Time of application start send from Setting Option
                                            SharedPreferences sharedPreferences = PreferenceManager
                                                    .getDefaultSharedPreferences(getApplicationContext());

                                            // Validate options saved on preferences from Setting Option
                                            if (sharedPreferences
                                                    .getBoolean("notificacion_activa", false)) {
                                                // The alarm is built from the formatted date string,
                                                // and it is only scheduled when notifications are
                                                // switched on in settings.
                                                Calendar calendario = DateFormatter.parseDateTime(fechaNotif);
                                                Intent intent = new Intent(getBaseContext(), AlarmReceiver.class);
                                                calendar.set(Calendar.SECOND, 0);
                                                // Must equal the id confirmDelete uses to cancel. An
                                                // id beyond int range throws here and ends in the
                                                // error toast.
                                                int id = Integer.parseInt(birthdayId+""); // representa el id de la notificación para poder cancelarla, si se requiere

                                                AlarmScheduler.scheduleAlarm(getBaseContext(), intent, id, calendario);
                                            }

                                            finish();
                                            super.onBackPressed();

                                            SharedPreferences sharePref = getSharedPreferences("MyAPP", Context.MODE_PRIVATE);
                                            // Get the value saved.
                                            int valor = sharePref.getInt("count_register", 0);

                                            // If the value of Count exist
                                            if (valor >= 4) {

                                                if (!interstitialAd.isLoaded()) {
                                                    // Sume 1 every time then not display Ad.
                                                    sharePref.edit().putInt("count_register", valor + 1).apply();
                                                    //logging de que el intersticial no fue cargado aun
                                                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                                                } else {
                                                    //Luego de mostrarlo colocar nuevamente el valor en 0 del click.
                                                    interstitialAd.show();
                                                    sharePref.edit().putInt("count_register", 0).apply();
                                                }

                                            } else {
                                                // Add 1 to the count of saved records
                                                sharePref.edit().putInt("count_register", valor + 1).apply();
                                            }

                                        } else {
                                            message = Toast.makeText(EditCumple.this,
                                                    getResources().getString(R.string.toast_error_conection),
                                                    Toast.LENGTH_LONG);
                                        }
                                    } else {
                                        message = Toast.makeText(
                                                EditCumple.this,
                                                getResources().getString(
                                                        R.string.message_toast_fnExists_modif),
                                                Toast.LENGTH_LONG);
                                    }
                                } else {
                                    message = Toast.makeText(
                                            EditCumple.this,
                                            getResources().getString(
                                                    R.string.message_toast_diasVac), Toast.LENGTH_LONG);
                                }
                            } else {
                                message = Toast.makeText(EditCumple.this,
                                        getResources().getString(R.string.message_toast_fnVacio),
                                        Toast.LENGTH_LONG);
                            }

                        } else {
                            message = Toast
                                    .makeText(
                                            EditCumple.this,
                                            getResources().getString(
                                                    R.string.limit_caract_Phone),
                                            Toast.LENGTH_LONG);
                        }
                    } else {
                        message = Toast
                                .makeText(
                                        EditCumple.this,
                                        getResources().getString(
                                                R.string.limit_caract_Name),
                                        Toast.LENGTH_LONG);
                    }
                } else {
                    message = Toast.makeText(EditCumple.this,
                            getResources().getString(R.string.message_toast_nameVac),
                            Toast.LENGTH_LONG);
                }

            } else {
                message = Toast.makeText(EditCumple.this,
                        getResources().getString(R.string.message_toast_select_cat),
                        Toast.LENGTH_LONG);
            }
	        
	        
	        // Show the success message or the error message.
	        message.show();
        } catch (Exception e) {
          	message2 = Toast.makeText(EditCumple.this, getResources().getString(R.string.toast_error_conection), Toast.LENGTH_SHORT);
          	message2.show();
        }
    }

	// Refresca las categorias del desplegable
	public void refreshCategories() {
		loadCategories();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, categories);
		categoryDropdown.setAdapter(null);
		categoryDropdown.setText(category);
		categoryDropdown.setAdapter(adapter);
	}

	/**
	 * List order is three built-ins, then database categories, then the fourth built-in last. The
	 * remove button is shown only when the database has at least one category.
	 */
	public void loadCategories() {
		Button btnRemoveCate = findViewById(R.id.btnRemoveCategory_edit);
		Cursor cur;
		categories.clear();
		categories.add(getResources().getString(R.string.item_spinner1));
		categories.add(getResources().getString(R.string.item_spinner2));
		categories.add(getResources().getString(R.string.item_spinner3));

		// Look if exist Category in DB to show in list.
		CumpleDao cumpleDao = new CumpleDao(EditCumple.this);
		cur = cumpleDao.getCategorias();

		// If exist Category create list.
		boolean visivility;
		if (cur.moveToFirst()) {
			do {
				categories.add(cur.getString(1));
			} while(cur.moveToNext());
			visivility = true;
		} else {
			visivility = false;
		}
		cur.close();

		if (visivility) {
			btnRemoveCate.setVisibility(View.VISIBLE);
		} else {
			btnRemoveCate.setVisibility(View.GONE);
		}

		categories.add(getResources().getString(R.string.item_spinner4));
	}

    /**
     * Offers 0–30 days ahead and writes the value back only on OK. The field always holds an
     * integer, because onCreate sets it from the "DIAS" int.
     */
    public void showNotificationDaysPicker() {

        EditText etFechaNotif = findViewById(R.id.txtFechaNotif_edit);
        final Dialog dialog = new Dialog(EditCumple.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_number_picker);

        Button cancel = dialog.findViewById(R.id.btnCancelarDias);
        Button ok = dialog.findViewById(R.id.btnOkDias);

        final NumberPicker numberPicker = dialog.findViewById(R.id.number_picker);

        numberPicker.setMaxValue(30);
        numberPicker.setMinValue(0);

        numberPicker.setValue(Integer.parseInt(etFechaNotif.getText().toString()));
        // Without wrapping, the wheel cannot jump from 30 to 0.
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setOnValueChangedListener(
                (picker, oldVal, newVal) -> Log.i("value is", "" + newVal));

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText etFechaNotif = findViewById(R.id.txtFechaNotif_edit);
                etFechaNotif.setText(String.valueOf(numberPicker.getValue()));
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
