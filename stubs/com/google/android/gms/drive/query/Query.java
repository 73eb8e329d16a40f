// Stand-in for Google Play services Drive queries: filters that must all match, and an optional
// sort order. apply() is the stand-in's own hook for DriveFolder.queryChildren.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Query {
    private final List<Filter> filters;
    private final SortOrder sortOrder;

    private Query(List<Filter> filters, SortOrder sortOrder) {
        this.filters = filters;
        this.sortOrder = sortOrder;
    }

    /** Returns the entries that pass every filter, sorted by the sort order if there is one. */
    public List<Metadata> apply(List<Metadata> entries) {
        List<Metadata> matches = new ArrayList<>();
        for (Metadata metadata : entries) {
            boolean match = true;
            for (Filter filter : filters) {
                match &= filter.matches(metadata);
            }
            if (match) {
                matches.add(metadata);
            }
        }
        if (sortOrder != null) {
            Collections.sort(matches, sortOrder::compare);
        }
        return matches;
    }

    public static final class Builder {
        private final List<Filter> filters = new ArrayList<>();
        private SortOrder sortOrder;

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Builder setSortOrder(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Query build() {
            return new Query(new ArrayList<>(filters), sortOrder);
        }
    }
}
