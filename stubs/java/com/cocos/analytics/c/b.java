// Stand-in for the Cocos Analytics SDK's log helpers: c = debug line, b = error line,
// a = an exception.
package com.cocos.analytics.c;

import android.util.Log;

public final class b {
    private static final String TAG = "CocosAnalytics";

    private b() {
    }

    public static void c(String msg) {
        Log.d(TAG, msg);
    }

    public static void b(String msg) {
        Log.e(TAG, msg);
    }

    public static void a(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
