/*
 * Worker thread started by DriveContentsCallback. It streams the local database file into the new
 * Drive contents, then asks the target folder to create a file from them with the backup title and
 * MIME type. It reaches the activity's databaseFile and apiClient, and the folder, through the
 * callback, and UploadResultCallback reports the outcome. A failure to open or read the file shows
 * the backup-failed toast and stops before any file is created.
 */
package com.dalmetro.calendario_cumple.Backup;

import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

class UploadThread extends Thread {
    final DriveContentsCallback callback;
    final DriveContents contents;

    UploadThread(DriveContentsCallback callback, DriveContents contents) {
        this.callback = callback;
        this.contents = contents;
    }

    @Override
    public void run() {
        OutputStream outputStream = this.contents.getOutputStream();
        FileInputStream fileInputStream = null;
        try {
            // When the database file is missing, the failure is shown and no file is created.
            fileInputStream = new FileInputStream(this.callback.drive.databaseFile);
        } catch (FileNotFoundException fileNotFoundException) {
            this.callback.drive.showBackupFailed();
            fileNotFoundException.printStackTrace();
            return;
        }
        // Copies 1 KB at a time; a read of -1 at end of file, or 0, ends the loop.
        byte[] buffer = new byte[1024];
        try {
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException iOException) {
            this.callback.drive.showBackupFailed();
            iOException.printStackTrace();
            return;
        } finally {
            // The input stream is closed on both the success and the error path; a failing close
            // is only printed.
            try {
                fileInputStream.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
        }
        final MetadataChangeSet.Builder builder = new MetadataChangeSet.Builder();
        // listBackupFiles filters on this exact title, so a different title would keep new backups
        // out of the list.
        builder.setTitle("cumpledb.sqlite");
        builder.setMimeType("Application/x-sqlite3");
        MetadataChangeSet metadataChangeSet = builder.build();
        // Reached only when the whole database was copied.
        this.callback.folder.createFile(this.callback.drive.apiClient, metadataChangeSet, this.contents).setResultCallback(new UploadResultCallback(this));
    }
}
