/*
 * Wraps Facebook login as a singleton. init initializes the Facebook SDK and registers a callback
 * manager with LoginManager, and the host must pass onActivityResult through so that manager
 * receives the login result. login stores the caller's callback and opens the login screen asking
 * for public_profile. On success a Graph "me" request fills the static FbUserInfo fields and
 * mLastUser with the id, name and token_for_business; cancel, error or an empty reply report
 * failure codes instead. onSaveInstanceState and onCreate carry the user across activity
 * recreation, and onDestroy unregisters the manager.
 */
package com.rensara.sdk.third.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.rensara.sdk.third.ThirdCodeHelper;
import com.rensara.utils.EGUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Singleton over the Facebook SDK: login fetches the user's id, name and business token, keeps them
 * in the static FbUserInfo fields and answers LoginCallback with ThirdCodeHelper's FB codes.
 */
public class Fb {

    private static final String TAG = "Fb";

    /**
     * Bundle keys written by onSaveInstanceState and read back by onCreate; the presence of the id
     * key alone decides whether a user is restored.
     */
    private static final String KEY_FB_ID = "eg_fb_id";
    private static final String KEY_FB_BTOKEN = "eg_fb_btoken";
    private static final String KEY_FB_NAME = "eg_fb_name";

    private static Fb mInstance;

    /** The last signed-in user, null until a login succeeds. */
    public FbUserInfo mLastUser;

    /** Facebook ids of friends who have the app, filled by EGParserJson. */
    public List<String> fb_ids = new ArrayList<String>();

    private Activity mActivity;
    private CallbackManager mCallbackManager;
    /**
     * Set by login and cleared by notifyLogin before it is called, so a later Facebook event with
     * no pending login reaches nobody.
     */
    private LoginCallback mLoginCallback;

    public interface LoginCallback {
        void onLoginResult(FbUserInfo info, int result);
    }

    /**
     * Only one Facebook user at a time: its id, business token and name are static.
     */
    public static class FbUserInfo {
        /**
         * Static, so every FbUserInfo object reads the same values, and a new login overwrites
         * what older objects show.
         */
        public static String FbId;
        public static String Btoken;
        public static String Name;

        public static String getFbId() {
            return FbId;
        }

        public static String getBtoken() {
            return Btoken;
        }
    }

    public static Fb getInstance() {
        if (mInstance == null) {
            mInstance = new Fb();
        }
        return mInstance;
    }

    /**
     * Must run before login, which uses mActivity. It also creates the callback manager that
     * onActivityResult feeds.
     */
    public void init(Activity activity) {
        mActivity = activity;
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        registerLoginCallback();
    }

    /**
     * Changes only the activity used for the next login; the callback manager stays registered.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Restores the user kept by onSaveInstanceState when the activity is recreated.
     */
    public void onCreate(Bundle savedInstanceState) {
        // Restores only when no user is in memory, so a singleton that outlived the recreation
        // keeps its current user.
        if (mLastUser == null && savedInstanceState != null && savedInstanceState.containsKey(KEY_FB_ID)) {
            FbUserInfo.FbId = savedInstanceState.getString(KEY_FB_ID);
            FbUserInfo.Btoken = savedInstanceState.getString(KEY_FB_BTOKEN);
            FbUserInfo.Name = savedInstanceState.getString(KEY_FB_NAME);
            mLastUser = new FbUserInfo();
            EGUtil.log(TAG, "onCreate restored user " + FbUserInfo.FbId);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Nothing is written without a signed-in user, so onCreate then finds no id key and
        // restores nothing.
        if (mLastUser != null) {
            outState.putString(KEY_FB_ID, FbUserInfo.FbId);
            outState.putString(KEY_FB_BTOKEN, FbUserInfo.Btoken);
            outState.putString(KEY_FB_NAME, FbUserInfo.Name);
        }
    }

    public void onDestroy() {
        if (mCallbackManager != null) {
            // Setting the field to null makes the next login register a new manager, and makes
            // onActivityResult ignore results until then.
            LoginManager.getInstance().unregisterCallback(mCallbackManager);
            mCallbackManager = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            // Without this forwarding the Facebook callback never fires and the pending
            // LoginCallback is never answered.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The flag is passed through from callers (always false) and only logged.
     */
    public void login(boolean flag, LoginCallback callback) {
        EGUtil.log(TAG, "login " + flag);
        mLoginCallback = callback;
        // Recreates the manager after onDestroy has cleared it.
        if (mCallbackManager == null) {
            registerLoginCallback();
        }
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
    }

    private void registerLoginCallback() {
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful login yields only a token. The user's id, name and business token
                // must still be fetched before the caller is answered.
                requestUser(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                EGUtil.log(TAG, "login cancelled");
                notifyLogin(null, ThirdCodeHelper.FB_CODE_CANCLE);
            }

            @Override
            public void onError(FacebookException error) {
                EGUtil.log(TAG, "login error " + error.getMessage());
                notifyLogin(null, ThirdCodeHelper.FB_CODE_FAILE);
            }
        });
    }

    private void requestUser(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object means the Graph request failed, so the caller gets the failure
                // code and no user.
                if (object == null) {
                    EGUtil.log(TAG, "me request failed");
                    notifyLogin(null, ThirdCodeHelper.FB_CODE_FAILE);
                    return;
                }
                // optString with a null fallback leaves a field null when the reply lacks it,
                // instead of storing an empty string.
                FbUserInfo.FbId = object.optString("id", null);
                FbUserInfo.Name = object.optString("name", null);
                FbUserInfo.Btoken = object.optString("token_for_business", null);
                mLastUser = new FbUserInfo();
                EGUtil.log(TAG, "login success " + FbUserInfo.FbId);
                notifyLogin(mLastUser, ThirdCodeHelper.FB_CODE_SUCCESS);
            }
        });
        Bundle parameters = new Bundle();
        // The reply carries only the fields named here, and token_for_business must be asked for
        // by name.
        parameters.putString("fields", "id,name,token_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void notifyLogin(FbUserInfo info, int result) {
        // The callback is taken and cleared before the call. Each login is answered at most once,
        // and a login started from inside the callback keeps its new callback.
        LoginCallback callback = mLoginCallback;
        mLoginCallback = null;
        if (callback != null) {
            callback.onLoginResult(info, result);
        }
    }
}
