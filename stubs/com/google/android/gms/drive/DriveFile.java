// Stand-in for Google Play services Drive: a stored file, which can be opened for reading (the
// only mode the app uses, whatever mode is passed) or deleted outright.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public final class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;

    private final File file;

    DriveFile(File file) {
        this.file = file;
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        try {
            return new PendingResult<>(new DriveApi.DriveContentsResult(Status.RESULT_SUCCESS, new DriveContents(new FileInputStream(file))));
        } catch (FileNotFoundException e) {
            return new PendingResult<>(new DriveApi.DriveContentsResult(Status.RESULT_INTERNAL_ERROR, null));
        }
    }

    public PendingResult<Status> delete(GoogleApiClient client) {
        return new PendingResult<>(file.delete() ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR);
    }

    /** Never called: local files are read at once. */
    public interface DownloadProgressListener {
    }
}
