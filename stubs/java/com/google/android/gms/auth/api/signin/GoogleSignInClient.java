// Stand-in for Google Play services' GoogleSignInClient: the intent of the sign-in screen, whose
// delivered result GoogleSignIn.getSignedInAccountFromIntent reads (nothing here resolves it).

package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private static final String TAG = "GoogleSignInClient";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The sign-in screen; its answer carries an id token when these options asked for one. */
    public Intent getSignInIntent() {
        GoogleSignIn.setIdTokenRequested(options.requestsIdToken());
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** Disconnects the app from the account: the user is signed out. */
    public Task<Void> revokeAccess() {
        GoogleSignIn.signOut();
        Log.i(TAG, "access revoked");
        return Tasks.forResult(null);
    }
}
