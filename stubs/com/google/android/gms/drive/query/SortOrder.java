// Stand-in for Google Play services Drive queries: the order of query results, by the fields
// added first to last.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SortOrder {
    private final List<Comparator<Metadata>> keys;

    private SortOrder(List<Comparator<Metadata>> keys) {
        this.keys = keys;
    }

    int compare(Metadata a, Metadata b) {
        for (Comparator<Metadata> key : keys) {
            int result = key.compare(a, b);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * This stub builder offers only descending sorts, unlike the Drive API's, which also has
     * addSortAscending.
     */
    public static final class Builder {
        private final List<Comparator<Metadata>> keys = new ArrayList<>();

        public Builder addSortDescending(SortableField field) {
            keys.add(Collections.reverseOrder(field.ascending));
            return this;
        }

        public SortOrder build() {
            return new SortOrder(new ArrayList<>(keys));
        }
    }
}
