// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services, not served by
// any registry here): the outcome of reaching the location host. This stand-in always succeeds.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
