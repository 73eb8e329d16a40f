// Stand-in for Google Play services Drive queries: a condition a listed file must meet.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public interface Filter {
    boolean matches(Metadata metadata);
}
