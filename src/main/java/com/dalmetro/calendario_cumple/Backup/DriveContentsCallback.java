/*
 * Receives the empty Drive contents requested by createBackupFile. On success it hands them to a
 * new UploadThread, so the database copy runs off the UI thread; on failure it logs and shows the
 * backup-failed toast.
 */
package com.dalmetro.calendario_cumple.Backup;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;

class DriveContentsCallback implements ResultCallback<DriveApi.DriveContentsResult> {
    final BackupGoogleDrive drive;
    final DriveFolder folder;

    DriveContentsCallback(BackupGoogleDrive drive, DriveFolder folder) {
        this.drive = drive;
        this.folder = folder;
    }

    @Override
    public void onResult(DriveApi.DriveContentsResult result) {
        if (!result.getStatus().isSuccess()) {
            Log.e(drive.logTag, "Error while trying to create new file contents");
            drive.showBackupFailed();
            return;
        }
        // UploadThread reads the activity and the folder back through this callback.
        new UploadThread(this, result.getDriveContents()).start();
    }
}
