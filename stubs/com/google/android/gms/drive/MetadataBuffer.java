// Stand-in for Google Play services Drive: the entries a query found, in the query's order.
package com.google.android.gms.drive;

import java.util.List;

public final class MetadataBuffer {
    private final List<Metadata> entries;

    MetadataBuffer(List<Metadata> entries) {
        this.entries = entries;
    }

    public int getCount() {
        return entries.size();
    }

    public Metadata get(int index) {
        return entries.get(index);
    }

    /** Lets the entries go; the buffer is empty afterwards. */
    public void release() {
        entries.clear();
    }
}
