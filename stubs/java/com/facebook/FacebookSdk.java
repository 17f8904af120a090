// Stand-in for the Facebook SDK's FacebookSdk: initialising keeps the application context, which
// getApplicationContext hands out afterwards.

package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private static final String TAG = "FacebookSdk";

    private static Context sApplicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
        Log.i(TAG, "sdkInitialize " + sApplicationContext.getPackageName());
    }

    public static synchronized boolean isInitialized() {
        return sApplicationContext != null;
    }

    /**
     * Returns null before sdkInitialize, unlike the SDK, which throws when not initialised.
     */
    public static synchronized Context getApplicationContext() {
        return sApplicationContext;
    }
}
