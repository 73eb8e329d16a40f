/*
 * Screen that backs up the app's SQLite database file to the user's Drive root folder, lists the
 * stored copies, and restores or deletes a chosen one. A GoogleApiClient built in onCreate is
 * connected in onResume and disconnected in onPause, and every Drive call here goes through it. A
 * backup passes from createBackupFile to DriveContentsCallback, then UploadThread, then
 * UploadResultCallback, which ends by reloading the list. listBackupFiles fills the RecyclerView
 * with a BackupAdapter over DriveBackupItem rows. A restore writes the chosen file over
 * databaseFile, reapplies alarm times and notifications from preferences, schedules MainActivity
 * to start and ends the process.
 */
package com.dalmetro.calendario_cumple.Backup;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;
import com.google.android.material.button.MaterialButton;
import com.dalmetro.calendario_cumple.R;
import com.dalmetro.calendario_cumple.activity.MainActivity;
import com.dalmetro.calendario_cumple.clases.AlarmReceiver;
import app.birthday.db.CumpleDao;
import app.birthday.notify.AlarmScheduler;
import app.birthday.notify.DateFormatter;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity passes itself as the OnConnectionFailedListener to enableAutoManage, so unresolved
 * connection failures arrive in onConnectionFailed below.
 */
public class BackupGoogleDrive extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * UploadThread reads this file and restore replaces it, so both sides depend on
     * this one path. onCreate takes it from the context's database path, so it is the very file
     * DatabaseHelper opens.
     */
    File databaseFile;
    /**
     * Every Drive request in this screen uses this client, and UploadThread reads it through its
     * callback. onResume builds a new one only while it is still null, so the client made in
     * onCreate is normally reused across pause and resume.
     */
    GoogleApiClient apiClient;
    /**
     * DriveContentsCallback and UploadResultCallback also log under this tag, reaching it through
     * this activity.
     */
    String logTag = "CALENDARIO_CUMPLE";

    /** Las configuraciones iniciales de las alarmas luego del restore */
    private void applyAlarmSettings(CumpleDao cumpleDB) {
        SharedPreferences preferences;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // Notifications default to off, so when the preference has never been stored a restore
        // updates the alarm times but schedules nothing.
        boolean alarmaActiva = preferences.getBoolean("notificacion_activa", false);
        // The time is stored as "hour:minute" with no padding; the default "7:0" is read as hour
        // 7, minute 0.
        String tiempoNotificacion = preferences.getString("timeAlarm", "7:0");

        // Actualiza los tiempos de notificacion
        String[] arrayTiempo = tiempoNotificacion.split(":");
        // Both parts are zero-padded and seconds are added, so "7:0" becomes "07:00:00" and "18:5"
        // becomes "18:05:00". A value without a colon throws ArrayIndexOutOfBoundsException, and a
        // part that is not a number throws NumberFormatException.
        String horaAlarm = String.format("%02d", Integer.parseInt(arrayTiempo[0])) + ":" + String.format("%02d", Integer.parseInt(arrayTiempo[1])) + ":00";
        // Every record gets the same time through CumpleDao, whether or not notifications are on.
        // This happens before rescheduleAlarms, which then reads the rows again from the database.
        cumpleDB.updateAlarmTimes(horaAlarm);

        // Actualiza las notificaciones
        if (alarmaActiva) {
            // Reprogramar las alarmas
            rescheduleAlarms(cumpleDB);
        }
    }


    /**
     * Used by the restore download. A failing close shows the download-error toast and prints the
     * trace instead of throwing, so it can be called inside finally blocks.
     */
    private void closeQuietly(Closeable in) {
        try {
            in.close();
        } catch (IOException ex) {
            Toast.makeText(this.getApplication(), this.getApplication().getResources().getString(R.string.activity_backup_drive_error_download), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    private void showToast(String sMessage) {
        Toast.makeText(this, sMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Método que indica si ocurrio algún fallo con la conexión a los servicios de Drive
     */
    private void showConnectionError(ConnectionResult result) {
        // Error codes 0 to 20 map one-for-one to string resources, and code 0 maps to the success
        // message. Any other code shows no toast, although onConnectionFailed has already logged
        // it.
        switch (result.getErrorCode()) {
            case 0:
                showToast(this.getResources().getString(R.string.backup_msje_connect_success));
                break;
            case 1:
                showToast(this.getResources().getString(R.string.backup_msje_error_1));
                break;
            case 2:
                showToast(this.getResources().getString(R.string.backup_msje_error_2));
                break;
            case 3:
                showToast(this.getResources().getString(R.string.backup_msje_error_3));
                break;
            case 4:
                showToast(this.getResources().getString(R.string.backup_msje_error_4));
                break;
            case 5:
                showToast(this.getResources().getString(R.string.backup_msje_error_5));
                break;
            case 6:
                showToast(this.getResources().getString(R.string.backup_msje_error_6));
                break;
            case 7:
                showToast(this.getResources().getString(R.string.backup_msje_error_7));
                break;
            case 8:
                showToast(this.getResources().getString(R.string.backup_msje_error_8));
                break;
            case 9:
                showToast(this.getResources().getString(R.string.backup_msje_error_9));
                break;
            case 10:
                showToast(this.getResources().getString(R.string.backup_msje_error_10));
                break;
            case 11:
                showToast(this.getResources().getString(R.string.backup_msje_error_11));
                break;
            case 12:
                showToast(this.getResources().getString(R.string.backup_msje_error_12));
                break;

            case 13:
                showToast(this.getResources().getString(R.string.backup_msje_error_13));
                break;
            case 14:
                showToast(this.getResources().getString(R.string.backup_msje_error_14));
                break;
            case 15:
                showToast(this.getResources().getString(R.string.backup_msje_error_15));
                break;
            case 16:
                showToast(this.getResources().getString(R.string.backup_msje_error_16));
                break;
            case 17:
                showToast(this.getResources().getString(R.string.backup_msje_error_17));
                break;
            case 18:
                showToast(this.getResources().getString(R.string.backup_msje_error_18));
                break;
            case 19:
                showToast(this.getResources().getString(R.string.backup_msje_error_19));
                break;
            case 20:
                showToast(this.getResources().getString(R.string.backup_msje_error_20));
                break;
            default:
                break;
        }
    }

    /**
     * Reprograma las alarmas
     */
    private void rescheduleAlarms(CumpleDao cumpleDB) {
        Cursor cr;
        // The cursor walks every birthday row. With no rows, moveToFirst is false, so no alarm is
        // set and no toast appears, but the cursor is still closed below.
        cr = cumpleDB.getAllByDateAsc();
        if (cr.moveToFirst()) {
            do {
                // Cálculo de id
                final int currentID = Integer.parseInt(cr.getString(0));
                Intent alertIntent = new Intent(getApplicationContext(), AlarmReceiver.class);

                // Configurar alarma
                Calendar calendar = DateFormatter.parseDateTime(cr.getString(8));
                calendar.set(Calendar.SECOND, 0);

                AlarmScheduler.scheduleAlarm(getApplicationContext(), alertIntent, currentID, calendar);
            } while (cr.moveToNext());
            // Shown once after the loop, only when at least one alarm was scheduled.
            Toast.makeText(getApplicationContext(), R.string.alert_notifi_restore, Toast.LENGTH_SHORT).show();
        }
        cr.close();
    }

    /**
     * Confirma el cierre de la cuenta de Google Drive
     */
    private void confirmCloseAccount() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.activity_backup_drive_close_acount_confirm))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.rpta_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // When apiClient.isConnected() returns false, Yes only closes the dialog
                            // and the screen stays open.
                            if (apiClient.isConnected()) {
                                // This forgets the account chosen for this client, so a later
                                // connection has no remembered account to reuse. The client is
                                // then disconnected and the screen closed.
                                apiClient.clearDefaultAccountAndReconnect();
                                apiClient.disconnect();
                                finish();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.rpta_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {

        }
    }

    /**
     * Obtiene una lista de todos los backups del usuario
     */
    final void listBackupFiles() {

        try {
            // Without a connection only a toast is shown, and any list already on screen stays as
            // it was.
            if (apiClient.isConnected()) {
                DriveFolder rootFolder = Drive.DriveApi.getRootFolder(apiClient);

                SortOrder.Builder builder = new SortOrder.Builder();
                // Newest backups come first because the sort uses the modified date in descending
                // order.
                builder.addSortDescending(SortableField.MODIFIED_DATE);

                SortOrder sortOrder = builder.build();

                Query.Builder queryBuilder = new Query.Builder();
                // Only files titled cumpledb.sqlite that are not in the trash match, and they are
                // searched among the root folder's children. That title and folder are the ones
                // the backup chain uses when it creates each file.
                queryBuilder.addFilter(Filters.eq(SearchableField.TITLE, "cumpledb.sqlite"));
                queryBuilder.addFilter(Filters.eq(SearchableField.TRASHED, false));
                queryBuilder.setSortOrder(sortOrder);
                Query query = queryBuilder.build();

                // The query result arrives asynchronously in this callback. Each call of
                // listBackupFiles creates a new callback, with its own list and adapter fields.
                rootFolder.queryChildren(apiClient, query).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                    private ArrayList<DriveBackupItem> data = new ArrayList<>();
                    private BackupAdapter adapter;
                    // Looked up when the callback object is created, that is, while
                    // listBackupFiles is still running.
                    private RecyclerView rv = findViewById(R.id.recycler_backup);

                    @Override
                    public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {

                        TextView txtNoDatos = findViewById(R.id.txt_nodatos);
                        // Clears any earlier no-data message before the new result is shown.
                        txtNoDatos.setText("");

                        // use a linear layout manager
                        rv.setHasFixedSize(true);

                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(BackupGoogleDrive.this.getApplication());
                        rv.setLayoutManager(mLayoutManager);

                        data = new ArrayList<>();
                        data.clear();

                        MetadataBuffer metadataBuffer = metadataBufferResult.getMetadataBuffer();

                        int count;
                        // A null buffer or zero results show the no-data text and still install an
                        // adapter over an empty list, which removes the rows of an earlier
                        // listing.
                        if (metadataBuffer != null && (count = metadataBuffer.getCount()) > 0) {
                            for (int i = 0; i < count; i++) {
                                // Each result's id, title, modified date and size are copied into
                                // a DriveBackupItem, so the list keeps plain values after the
                                // buffer is released below.
                                Metadata item = metadataBuffer.get(i);
                                DriveId driveId = item.getDriveId();
                                String title = item.getTitle();
                                Date lastModifiedDate = item.getModifiedDate();
                                long size = item.getFileSize();

                                data.add(new DriveBackupItem(driveId, lastModifiedDate, size, title));

                            }
                            metadataBuffer.release();
                        } else {
                            txtNoDatos.setText(getResources().getString(R.string.no_datos));
                        }

                        //specify an adapter
                        rv.setItemAnimator(new DefaultItemAnimator());
                        // Each result gets a new adapter over the fresh list, replacing the
                        // previous one. The activity is passed in together with the rows.
                        adapter = new BackupAdapter(BackupGoogleDrive.this, data);
                        rv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    }
                });

            } else {
                Toast.makeText(getApplicationContext(), R.string.activity_backup_drive_no_sesion, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Alerta de que ha ocurrido un error durante el backup
     */
    final void showBackupFailed() {
        // Package-private because the upload callbacks and UploadThread call it. UploadThread runs
        // off the UI thread, so the toast is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), R.string.activity_backup_drive_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Crea un backup del archivo de cumpleanos
     */
    private void createBackupFile() {
        try {
            DriveFolder rootFolder = Drive.DriveApi.getRootFolder(apiClient);
            // Starts the backup chain. The request asks for new empty Drive contents and hands the
            // result to DriveContentsCallback together with the root folder, where the file is
            // finally created.
            Drive.DriveApi.newDriveContents(apiClient).setResultCallback(new DriveContentsCallback(this, rootFolder));
        } catch (Exception e) {
            // Only exceptions thrown while starting the request land here; later failures are
            // reported by the callbacks down the chain.
            showBackupFailed();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Logs the whole result and its code first, because unknown codes produce no toast.
        Log.e(logTag, "OnConnectionFailed: " + connectionResult + "  " + connectionResult.getErrorCode());
        showConnectionError(connectionResult);
    }

    /**
     * Elimina el archivo de backup seleccionado
     */
    public void deleteBackupFile(DriveFile driveFile) {
        try {
            // Deletion is asynchronous, so the result toast and the list reload happen in the
            // callback.
            driveFile.delete(this.apiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {

                    if (status.isSuccess()) {
                        Toast.makeText(BackupGoogleDrive.this.getApplicationContext(), BackupGoogleDrive.this.getApplication().getResources().getString(R.string.activity_backup_drive_delete_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BackupGoogleDrive.this.getApplicationContext(), BackupGoogleDrive.this.getApplication().getResources().getString(R.string.activity_backup_drive_delete_failed), Toast.LENGTH_SHORT).show();
                    }

                    // The list is reloaded on success and on failure alike, so it shows what Drive
                    // now holds.
                    listBackupFiles();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Restaura el backup seleccionado
     */
    public void restoreBackupFile(DriveFile driveFile) {
        try {
            // The downloaded bytes replace the live database file.
            driveFile.open(this.apiClient, DriveFile.MODE_READ_ONLY, null).setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                @Override
                public void onResult(DriveApi.DriveContentsResult driveContentsResult) {
                    // If the file cannot be opened, the else branch shows the failed toast and
                    // reloads the list, and the database is not touched.
                    if (driveContentsResult.getStatus().isSuccess()) {
                        InputStream in = driveContentsResult.getDriveContents().getInputStream();
                        // The download goes to a file beside the database, which replaces it only
                        // once every byte has arrived, so a failed copy leaves the database whole.
                        File downloaded = new File(databaseFile.getPath() + ".download");
                        try {
                            OutputStream out = new FileOutputStream(downloaded);
                            try {
                                try {
                                    // The copy runs in 4 KB chunks until read returns -1 at the
                                    // end of the stream.
                                    final byte[] buffer = new byte[4096];
                                    int count;
                                    while ((count = in.read(buffer)) != -1) {
                                        out.write(buffer, 0, count);
                                    }
                                    out.flush();
                                } finally {
                                    closeQuietly(in);
                                    closeQuietly(out);
                                }
                                // The rename puts the finished download in place of the database
                                // file. If it returns false, the IOException is caught just below
                                // like a copy error, and the .download file is deleted.
                                if (!downloaded.renameTo(databaseFile)) {
                                    throw new IOException("Cannot replace " + databaseFile);
                                }
                            } catch (Exception ex) {
                                Toast.makeText(BackupGoogleDrive.this.getApplication(), BackupGoogleDrive.this.getApplication().getResources().getString(R.string.activity_backup_drive_error_download), Toast.LENGTH_SHORT).show();
                                ex.printStackTrace();
                                downloaded.delete();

                                // Actualiza la lista
                                BackupGoogleDrive.this.listBackupFiles();
                                return;
                            }
                        } catch (FileNotFoundException ex) {
                            // Thrown when the .download file cannot be opened for writing. Nothing
                            // has been written at that point, so the database is unchanged.
                            Toast.makeText(BackupGoogleDrive.this.getApplication(), BackupGoogleDrive.this.getApplication().getResources().getString(R.string.activity_backup_drive_error_down_failed), Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();

                            // Actualiza la lista
                            BackupGoogleDrive.this.listBackupFiles();
                            return;
                        } finally {
                            closeQuietly(in);
                        }



                        // Configuraciones iniciales de las notificaciones
                        final CumpleDao cumpleDB = new CumpleDao(getApplicationContext());
                        // Reached only after a whole copy; copy errors above show a Toast, reload
                        // the list and return.
                        applyAlarmSettings(cumpleDB);

                        // Intent Reiniciar
                        Intent mStartActivity = new Intent(getApplicationContext(), MainActivity.class);
                        // Request code 123456 with FLAG_CANCEL_CURRENT replaces any earlier
                        // pending restart with this one.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 123456, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                        // The alarm goes off 100 ms from now by wall-clock time. The process is
                        // ended just after, so the app comes back up in MainActivity and opens the
                        // restored database from scratch.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        Toast.makeText(getApplicationContext(), BackupGoogleDrive.this.getApplication().getResources().getString(R.string.activity_backup_drive_message_restart), Toast.LENGTH_LONG).show();
                        // Ends the process at once, so no open connection or in-memory state tied
                        // to the old database file remains.
                        System.exit(0);

                    } else {
                        // Mostrar un mensaje de error
                        showBackupFailed();

                        // invocar el proceso listBackupFile para volver al menu
                        BackupGoogleDrive.this.listBackupFiles();
                    }
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Evento que se registra cuando se presiona el botón atras
     */
    @Override
    public void onBackPressed() {
        // Only delegates to the default behaviour, which finishes this activity.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_google_drive);
        // Set before any button can start a backup or restore, both of which read this path.
        databaseFile = getDatabasePath("cumpledb.sqlite");

        // Toolbar
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Cambiar el icono de atrás
        mToolbar.setNavigationIcon(R.drawable.ic_action_back_black);

        // Cambiar color de barra de estado
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Asks for dark status bar icons so they stand out against the white status bar color
            // set next.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(getResources().getColor(R.color.white));
        }

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        // enableAutoManage ties the client to this activity's lifecycle and sends unresolved
        // failures to onConnectionFailed.
        builder.enableAutoManage(this, this);
        builder.addApi(Drive.API);
        // SCOPE_FILE grants access only to files the app created or opened, so queries here see
        // only such files.
        builder.addScope(Drive.SCOPE_FILE);

        // Creación del apiClient
        apiClient = builder.build();

        // Datos iniciales
        final Button btnBackupDrive = this.findViewById(R.id.btnBackupDrive);
        final Button btnBackupDriveCerrarCuenta = this.findViewById(R.id.btnBackupDriveCerrarCuenta);
        final Button btnBackupDriveView = this.findViewById(R.id.btnBackupDriveView);

        // Configurar los botones
        btnBackupDrive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(getString(R.string.activity_backup_drive_create_confirm))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.rpta_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                BackupGoogleDrive.this.createBackupFile();
                            }
                        })
                        .setNegativeButton(getString(R.string.rpta_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Asks for confirmation before forgetting the account and leaving the screen.
        btnBackupDriveCerrarCuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCloseAccount();
            }
        });

        // Loads the backup list only on request; nothing is listed automatically when the screen
        // opens.
        btnBackupDriveView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listBackupFiles();
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's navigation icon arrives as android.R.id.home and behaves like the back
            // button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (this.apiClient != null) {
            // Paired with the connect() call in onResume.
            this.apiClient.disconnect();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Normally the client is already built by onCreate; this branch builds one with the same
        // configuration.
        if (apiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.enableAutoManage(this, this);
            builder.addApi(Drive.API);
            builder.addScope(Drive.SCOPE_FILE);
            apiClient = builder.build();
        }

        // Reconnects on every resume because onPause disconnects. listBackupFiles and
        // confirmCloseAccount check isConnected before they use the client.
        apiClient.connect();
    }
}
