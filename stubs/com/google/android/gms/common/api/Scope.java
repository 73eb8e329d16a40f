// Stand-in for Google Play services: an OAuth scope a client asks for. The stand-in client signs
// in to no account, so nothing reads it.
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String scopeUri) {
    }
}
