// Stand-in for Google Play services Drive queries: the metadata fields a filter can test.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public abstract class SearchableField<T> {
    public static final SearchableField<String> TITLE = new SearchableField<String>() {
        @Override
        String get(Metadata metadata) {
            return metadata.getTitle();
        }
    };

    /** The stand-in deletes files outright, so no stored file is ever in the trash. */
    public static final SearchableField<Boolean> TRASHED = new SearchableField<Boolean>() {
        @Override
        Boolean get(Metadata metadata) {
            return false;
        }
    };

    private SearchableField() {
    }

    abstract T get(Metadata metadata);
}
