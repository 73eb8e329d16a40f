/*
 * Final step of the backup chain: receives the result of creating the file in Drive, reaching the
 * activity through the UploadThread and its DriveContentsCallback. On failure it logs and shows
 * the backup-failed toast; on success it shows the upload toast and reloads the backup list.
 */
package com.dalmetro.calendario_cumple.Backup;

import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveFolder;
import com.dalmetro.calendario_cumple.R;

class UploadResultCallback implements ResultCallback<DriveFolder.DriveFileResult> {
    final UploadThread uploadThread;

    UploadResultCallback(UploadThread uploadThread) {
        this.uploadThread = uploadThread;
    }

    /**
     * Callback cuando se completa la subida de archivos a google drive
     */
    @Override
    public void onResult(DriveFolder.DriveFileResult driveFileResult) {
        if (!driveFileResult.getStatus().isSuccess()) {
            Log.d(this.uploadThread.callback.drive.logTag, "Error while trying to create the file");
            this.uploadThread.callback.drive.showBackupFailed();
            return;
        }
        Toast.makeText(this.uploadThread.callback.drive.getApplicationContext(), this.uploadThread.callback.drive.getApplication().getResources().getString(R.string.activity_backup_drive_success_upload), Toast.LENGTH_SHORT).show();

        // Actualizar la lista
        this.uploadThread.callback.drive.listBackupFiles();
    }
}
