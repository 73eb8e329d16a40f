// Stand-in for Google Play services Drive: the root folder is files/drive under the Context the
// client was built with, and new contents are held in memory until DriveFolder.createFile.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;

public final class DriveApi {
    DriveApi() {
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(new File(client.getContext().getFilesDir(), "drive"));
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        // This always succeeds here, with contents whose input stream is null; Play services
        // reports the call's actual status, which can be a failure.
        return new PendingResult<>(new DriveContentsResult(Status.RESULT_SUCCESS, new DriveContents(null)));
    }

    public static final class DriveContentsResult implements Result {
        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }

    public static final class MetadataBufferResult implements Result {
        private final Status status;
        private final MetadataBuffer buffer;

        MetadataBufferResult(Status status, MetadataBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }
    }
}
