// Stand-in for Google Play services Drive queries: the metadata fields results can be sorted by,
// each as its ascending order.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.Comparator;

public final class SortableField {
    public static final SortableField MODIFIED_DATE =
            new SortableField((a, b) -> a.getModifiedDate().compareTo(b.getModifiedDate()));

    final Comparator<Metadata> ascending;

    private SortableField(Comparator<Metadata> ascending) {
        this.ascending = ascending;
    }
}
