// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services, not served
// by any registry here): the stand-in location host is always present.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
