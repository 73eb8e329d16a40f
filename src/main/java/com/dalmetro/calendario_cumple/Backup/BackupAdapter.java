/*
 * Shows Drive backup entries as cards, each with a formatted date and file size. Tapping a card
 * opens a dialog that can restore or delete that backup. Restore and delete are run by casting the
 * adapter's context to BackupGoogleDrive, so the adapter must be built with that activity. Before
 * a restore, alarms for stored rows are cancelled when notifications are turned on in the default
 * preferences. The shared date formatter is created in each view holder's constructor, so binding
 * relies on onCreateViewHolder having run first.
 */
package com.dalmetro.calendario_cumple.Backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.drive.DriveId;
import com.google.android.material.button.MaterialButton;
import com.dalmetro.calendario_cumple.R;
import com.dalmetro.calendario_cumple.clases.AlarmReceiver;
import app.birthday.db.CumpleDao;
import app.birthday.notify.AlarmScheduler;

import java.util.ArrayList;

/**
 * Adaptador de backups.
 */
public class BackupAdapter extends RecyclerView.Adapter<BackupAdapter.BackupViewHolder> {
    /**
     * Static, so every adapter instance reads the same list, and each constructor call replaces it
     * for all of them.
     */
    private static ArrayList<DriveBackupItem> items;

    private Context context;
    /**
     * Not set by the constructor. It stays null until the first BackupViewHolder is built, and
     * each new holder replaces it.
     */
    private BackupDateFormatter dateFormatter;

    /**
     * Crea una nueva instancia para mostrar un listado de fechas con backups.
     *
     * @param context el conexto.
     * @param items los backups.
     */
    public BackupAdapter(Context context, ArrayList<DriveBackupItem> items) {
        BackupAdapter.items = items;
        this.context = context;
    }
    /**
     * Does nothing unless the "notificacion_activa" preference is true; a missing key counts as
     * false. When it is true, it walks every row returned by getAllByDateAsc and cancels one alarm
     * per row. An empty cursor cancels nothing, and the cursor is closed in both cases.
     */
    private void cancelAlarms() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean notificacion = sharedPref.getBoolean("notificacion_activa", false);
        if (notificacion) {
            CumpleDao cumpleDao = new CumpleDao(context);
            Cursor cursor = cumpleDao.getAllByDateAsc();
            if (cursor.moveToFirst()) {
                do {
                    Intent intent = new Intent(context, AlarmReceiver.class);
                    // Column 0 is parsed as an int and passed as the alarm's identifier. A value
                    // that is not numeric throws NumberFormatException and stops the loop.
                    AlarmScheduler.cancelAlarm(context, intent, Integer.parseInt(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final BackupAdapter.BackupViewHolder holder, int position) {
        final DriveBackupItem item = items.get(position);
        final DriveId driveId = item.getDriveId();
        // Date and size are captured as finals so that the dialog opened from this card shows the
        // same text as the card.
        final String date = dateFormatter.formatDateTime(item.getDate());
        // Turns the byte count into a locale-aware string with a size unit.
        final String size = Formatter.formatFileSize(context, item.getSize());

        holder.timeView.setText(date);
        holder.sizeView.setText(size);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap. The cancel and delete buttons close it;
                // restore does not.
                final Dialog dialog = new Dialog(v.getContext());
                dialog.setContentView(R.layout.dialog_backup_restore);

                TextView created = dialog.findViewById(R.id.dialog_backup_restore_created);
                TextView tam = dialog.findViewById(R.id.dialog_backup_restore_size);
                Button restore = dialog.findViewById(R.id.dialog_backup_restore_button_restore);
                Button cancelar = dialog.findViewById(R.id.dialog_backup_restore_button_cancel);
                Button delete = dialog.findViewById(R.id.dialog_backup_restore_button_delete);
                created.setText(date);
                tam.setText(size);

                restore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs before restoreBackupFile, so it sees the rows stored before the
                        // restore. The context must be a BackupGoogleDrive, or the cast throws
                        // ClassCastException. Restore leaves this dialog open.
                        cancelAlarms();
                        ((BackupGoogleDrive) context).restoreBackupFile(driveId.asDriveFile());
                    }
                });

                cancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        // setCancelable(false) keeps back presses and outside taps from closing
                        // the confirmation, so only the yes or no buttons close it.
                        builder.setMessage(context.getString(R.string.activity_backup_drive_delete_confirm))
                                .setCancelable(false)
                                .setPositiveButton(context.getString(R.string.rpta_yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface confirmDialog, int id) {
                                                ((BackupGoogleDrive) context).deleteBackupFile(driveId.asDriveFile());
                                                // deleteBackupFile is called before the dialogs close. The
                                                // list shown by this adapter is not changed here.
                                                confirmDialog.cancel();
                                                // Closes the restore dialog as well, so the user
                                                // returns to the list after deleting.
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton(context.getString(R.string.rpta_no),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface confirmDialog, int id) {
                                                // Declining closes only the confirmation and leaves
                                                // the restore dialog open.
                                                confirmDialog.cancel();
                                            }
                                        });
                        builder.create().show();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public BackupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes attachToRoot as false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_backup_drive_restore_item,
                        parent, false);

        return new BackupViewHolder(view);
    }

    /**
     * Representa un elemento del adaptador, por fecha de backup.
     */
    public class BackupViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView timeView;
        TextView sizeView;

        /**
         * Crea un nuevo la representación del adaptador, por fecha de backup.
         *
         * @param itemView vista.
         */
        public BackupViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.item_history);
            timeView = itemView.findViewById(R.id.item_history_time);
            sizeView = itemView.findViewById(R.id.item_history_type);

            // The inner class is non-static so it can reach the adapter's context. Each new holder
            // rebuilds the adapter-wide formatter that onBindViewHolder uses.
            dateFormatter = new BackupDateFormatter(context);
        }
    }
}
