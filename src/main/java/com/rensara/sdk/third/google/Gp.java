package com.rensara.sdk.third.google;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.rensara.sdk.third.ThirdCodeHelper;
import com.rensara.utils.EGUtil;

/**
 * Singleton over Google sign-in: login starts the sign-in screen and its result answers
 * GpLoginCallback with the account's id and id token (0) or with a non-zero status when the
 * sign-in fails or is cancelled.
 */
public class Gp {

    private static final String TAG = "Gp";

    private static Gp mInstance;

    /** The last signed-in user, null until a login succeeds and again after revokeAccess. */
    public GpUserInfo mLastUser;

    private Activity mActivity;
    private GoogleSignInOptions mOptions;
    private GoogleSignInClient mSignInClient;
    private GpLoginCallback mLoginCallback;

    public interface GpLoginCallback {
        void OnLoginResult(GpUserInfo gpUserInfo, int result);
    }

    /**
     * Id and id token per instance; the display name is static (read as GpUserInfo.Name).
     */
    public static class GpUserInfo {
        public static String Name;

        private final String id;
        private final String idtoken;

        GpUserInfo(String id, String idtoken) {
            this.id = id;
            this.idtoken = idtoken;
        }

        public String getId() {
            return id;
        }

        public String getIdtoken() {
            return idtoken;
        }
    }

    public static Gp getInstance() {
        if (mInstance == null) {
            mInstance = new Gp();
        }
        return mInstance;
    }

    /**
     * Builds the sign-in client asking for the email and, when the app has a
     * "default_web_client_id" string (the OAuth web client id), an id token.
     */
    public void init(Activity activity) {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail();
        int clientId = activity.getResources().getIdentifier("default_web_client_id", "string",
                activity.getPackageName());
        // getIdentifier returns 0 when the app has no such string. Id tokens are then not
        // requested, and getIdtoken gives null.
        if (clientId != 0) {
            builder.requestIdToken(activity.getString(clientId));
        } else {
            EGUtil.log(TAG, "no default_web_client_id string, no id token requested");
        }
        mOptions = builder.build();
        setActivity(activity);
    }

    /**
     * The sign-in client is bound to the current activity.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        // A client exists only once init has set the options and an activity is given. login needs
        // this client.
        if (mOptions != null && activity != null) {
            mSignInClient = GoogleSignIn.getClient(activity, mOptions);
        }
    }

    /**
     * The flag is passed through from callers (always false) and only logged. The sign-in screen's
     * result comes back through onActivityResult (RC_SIGN_IN).
     */
    public void login(boolean flag, GpLoginCallback callback) {
        EGUtil.log(TAG, "login " + flag);
        mLoginCallback = callback;
        // The result comes back only if the host forwards onActivityResult to this class with
        // RC_SIGN_IN.
        mActivity.startActivityForResult(mSignInClient.getSignInIntent(), ThirdCodeHelper.RC_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the host may forward every result here.
        if (requestCode == ThirdCodeHelper.RC_SIGN_IN) {
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    /**
     * Picks up an account still signed in from before (for example after the app restarted).
     */
    public void onStart() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
        // A user already set is kept. No login callback is made for an account picked up here.
        if (mLastUser == null && account != null) {
            setUser(account);
        }
    }

    /**
     * The sign-in client holds no connection, so there is nothing to release.
     */
    public void onStop() {
        EGUtil.log(TAG, "onStop");
    }

    public void revokeAccess() {
        mSignInClient.revokeAccess().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                EGUtil.log(TAG, "access revoked");
            }
        });
        // Cleared at once, without waiting for the revoke to succeed. A failed revoke is not
        // reported.
        mLastUser = null;
    }

    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        task.addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
            @Override
            public void onSuccess(GoogleSignInAccount account) {
                setUser(account);
                EGUtil.log(TAG, "login success " + account.getId());
                notifyLogin(mLastUser, 0);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // An ApiException passes on its status code. Any other exception becomes
                // FB_CODE_FAILE. Success is always 0.
                int code = e instanceof ApiException ? ((ApiException) e).getStatusCode() : ThirdCodeHelper.FB_CODE_FAILE;
                EGUtil.log(TAG, "login failed, status " + code);
                notifyLogin(null, code);
            }
        });
    }

    private void setUser(GoogleSignInAccount account) {
        // Name is static, so every sign-in overwrites it for all GpUserInfo objects.
        GpUserInfo.Name = account.getDisplayName();
        mLastUser = new GpUserInfo(account.getId(), account.getIdToken());
    }

    private void notifyLogin(GpUserInfo info, int result) {
        // Cleared before the call, so each login is answered at most once.
        GpLoginCallback callback = mLoginCallback;
        mLoginCallback = null;
        if (callback != null) {
            callback.OnLoginResult(info, result);
        }
    }
}
