// Stand-in for Google Play services' GooglePlayServicesNotAvailableException: thrown when Play
// services are missing from the device (always, on these machines).

package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    /**
     * The code only goes into the message, whereas the library's exception also keeps it in the
     * public field errorCode.
     */
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available, error " + errorCode);
    }
}
