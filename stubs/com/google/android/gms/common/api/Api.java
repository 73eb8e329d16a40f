// Stand-in for Google Play services: names a service a client is built for. The stand-in client
// needs nothing from it.
package com.google.android.gms.common.api;

public final class Api {
}
