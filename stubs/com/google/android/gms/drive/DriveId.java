// Stand-in for Google Play services Drive: identifies a stored file by its place on disk.
package com.google.android.gms.drive;

import java.io.File;

public final class DriveId {
    private final File file;

    DriveId(File file) {
        this.file = file;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(file);
    }
}
