// Stand-in for Google Play services Drive: what a stored file looked like when it was listed. The
// title is the part of the file name after the first '_' (see DriveFolder).
package com.google.android.gms.drive;

import java.io.File;
import java.util.Date;

public final class Metadata {
    private final DriveId driveId;
    private final String title;
    private final Date modifiedDate;
    private final long fileSize;

    Metadata(File file) {
        driveId = new DriveId(file);
        title = file.getName().substring(file.getName().indexOf('_') + 1);
        modifiedDate = new Date(file.lastModified());
        fileSize = file.length();
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return title;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public long getFileSize() {
        return fileSize;
    }
}
