// Stand-in for Google Play services Drive: a folder on disk. Each stored file is named
// "file<unique number>_<title>", so the number tells apart files with the same title.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class DriveFolder {
    private final File dir;

    DriveFolder(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /**
     * The client is ignored, so this works even when it is not connected; Play services requires a
     * connected client for Drive calls.
     */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        Status status = Status.RESULT_SUCCESS;
        try {
            OutputStream out = new FileOutputStream(File.createTempFile("file", "_" + changeSet.title, dir));
            try {
                contents.written.writeTo(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            status = Status.RESULT_INTERNAL_ERROR;
        }
        return new PendingResult<>(new DriveFileResult(status));
    }

    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        List<Metadata> children = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                children.add(new Metadata(file));
            }
        }
        return new PendingResult<>(new DriveApi.MetadataBufferResult(Status.RESULT_SUCCESS, new MetadataBuffer(query.apply(children))));
    }

    public static final class DriveFileResult implements Result {
        private final Status status;

        DriveFileResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }
}
