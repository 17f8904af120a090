// Stand-in for the Facebook SDK's LoginManager. The "device" has no Facebook account unless a test
// puts one on it (setDeviceAccount). A login answers at once through the registered callback (by
// way of the CallbackManager, as the login screen's result would): success with the device
// account, cancel without one, error when FacebookSdk was not initialised.

package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {

    private static final String TAG = "LoginManager";

    /** Request code of the login screen's result. */
    public static final int REQUEST_CODE = 0xface;

    private static LoginManager sInstance;
    private static String sDeviceId;
    private static String sDeviceName;
    private static String sDeviceBusinessToken;

    private CallbackManager callbackManager;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /** Test hook: puts a Facebook account on the device; a login then succeeds with it. */
    public static synchronized void setDeviceAccount(String id, String name, String businessToken) {
        sDeviceId = id;
        sDeviceName = name;
        sDeviceBusinessToken = businessToken;
    }

    /** Test hook: removes the device's Facebook account. */
    public static synchronized void clearDeviceAccount() {
        sDeviceId = null;
        sDeviceName = null;
        sDeviceBusinessToken = null;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        manager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                deliver(resultCode, callback);
                return true;
            }
        });
        callbackManager = manager;
    }

    public void unregisterCallback(CallbackManager manager) {
        manager.unregisterCallback(REQUEST_CODE);
        if (callbackManager == manager) {
            callbackManager = null;
        }
    }

    /**
     * Answers before returning, by way of the registered CallbackManager, instead of opening the
     * login screen and waiting for the activity result the app forwards. With no callback
     * registered, nothing is delivered.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i(TAG, "logInWithReadPermissions " + permissions);
        boolean hasAccount;
        synchronized (LoginManager.class) {
            hasAccount = sDeviceId != null;
        }
        if (callbackManager == null) {
            Log.w(TAG, "no callback registered");
            return;
        }
        callbackManager.onActivityResult(REQUEST_CODE, hasAccount ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    private static void deliver(int resultCode, FacebookCallback<LoginResult> callback) {
        if (!FacebookSdk.isInitialized()) {
            callback.onError(new FacebookException("The Facebook SDK has not been initialized"));
            return;
        }
        AccessToken token = null;
        synchronized (LoginManager.class) {
            if (resultCode == Activity.RESULT_OK && sDeviceId != null) {
                token = new AccessToken(sDeviceId, sDeviceName, sDeviceBusinessToken);
            }
        }
        if (token == null) {
            Log.i(TAG, "login cancelled");
            callback.onCancel();
        } else {
            Log.i(TAG, "login success " + token.getUserId());
            callback.onSuccess(new LoginResult(token));
        }
    }
}
