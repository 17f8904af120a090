// Stand-in for Google Play services' GoogleSignInClient: silent sign-in answers at once with the
// device account (see GoogleSignIn.setDeviceAccount), or fails cancelled when there is none.

package com.google.android.gms.auth.api.signin;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private static final String TAG = "GoogleSignInClient";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.signIn(true, options.requestsIdToken());
    }

    /** Disconnects the app from the account: the user is signed out. */
    public Task<Void> revokeAccess() {
        GoogleSignIn.signOut();
        Log.i(TAG, "access revoked");
        return Tasks.forResult(null);
    }
}
