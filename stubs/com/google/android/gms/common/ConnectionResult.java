// Stand-in for Google Play services: the outcome of a failed connection. The stand-in client
// always connects, so it never creates one.
package com.google.android.gms.common;

public final class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
