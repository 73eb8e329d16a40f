// Stand-in for Google Play services Drive queries: builds filters on stored files' metadata.
package com.google.android.gms.drive.query;

public final class Filters {
    private Filters() {
    }

    public static <T> Filter eq(final SearchableField<T> field, final T value) {
        return metadata -> value.equals(field.get(metadata));
    }
}
