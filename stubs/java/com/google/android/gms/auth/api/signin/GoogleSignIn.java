// Stand-in for Google Play services' GoogleSignIn. The "device" has no Google account unless a
// test puts one on it (setDeviceAccount); without one the sign-in screen's result answers
// cancelled. The answer is an already-complete Task.

package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static final String TAG = "GoogleSignIn";

    private static String sDeviceId;
    private static String sDeviceName;
    private static String sDeviceIdToken;
    private static GoogleSignInAccount sSignedIn;
    private static boolean sIdTokenRequested;

    private GoogleSignIn() {
    }

    /** Test hook: puts a Google account on the device; sign-in then answers with it. */
    public static synchronized void setDeviceAccount(String id, String name, String idToken) {
        sDeviceId = id;
        sDeviceName = name;
        sDeviceIdToken = idToken;
    }

    /** Test hook: removes the device's Google account and signs out. */
    public static synchronized void clearDeviceAccount() {
        sDeviceId = null;
        sDeviceName = null;
        sDeviceIdToken = null;
        sSignedIn = null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sSignedIn;
    }

    /**
     * The answer of the sign-in screen, carried by its result intent: the device account, with its
     * id token, or cancelled when the screen gave no result or the device has no account.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return signIn(data != null);
    }

    static synchronized void setIdTokenRequested(boolean requested) {
        sIdTokenRequested = requested;
    }

    /**
     * The intent's contents are never read. The answer follows the options of the last
     * getSignInIntent and the device account.
     */
    private static synchronized Task<GoogleSignInAccount> signIn(boolean answered) {
        if (!answered || sDeviceId == null) {
            Log.i(TAG, "sign-in cancelled (no account on the device)");
            return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        sSignedIn = new GoogleSignInAccount(sDeviceId, sDeviceName, sIdTokenRequested ? sDeviceIdToken : null);
        Log.i(TAG, "signed in " + sDeviceId + " (" + sDeviceName + ")");
        return Tasks.forResult(sSignedIn);
    }

    static synchronized void signOut() {
        sSignedIn = null;
    }
}
