// Stand-in for com.google.android.gms.common.api.Api (Google Play services, not served by any
// registry here): an API a GoogleApiClient is built with. The stand-in host serves only location,
// so it carries nothing.
package com.google.android.gms.common.api;

public final class Api {
}
