// Stand-in for Google Play services' GooglePlayServicesRepairableException: Play services are
// present but need a user action (update, enable). Not a subclass of the not-available exception.

package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
