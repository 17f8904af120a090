// Stand-in for Google Play services' GoogleApiClient. The project only declares a field of this
// type (FirebaseIndex) and never builds or calls one, so no members are needed.

package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
