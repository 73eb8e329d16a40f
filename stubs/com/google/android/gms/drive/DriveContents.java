// Stand-in for Google Play services Drive: the bytes of a file. New contents collect what is
// written in memory; contents opened from a stored file read from it.
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class DriveContents {
    final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final InputStream in;

    DriveContents(InputStream in) {
        this.in = in;
    }

    public OutputStream getOutputStream() {
        return written;
    }

    public InputStream getInputStream() {
        return in;
    }
}
