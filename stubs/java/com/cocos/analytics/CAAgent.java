// Stand-in for the Cocos Analytics SDK's agent (no Cocos analytics servers here): an inited flag,
// the shared instance with the app context, and an in-process collector that receives the records
// the SDK uploads (tests read them with uploaded()).
package com.cocos.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CAAgent {
    private static final CAAgent sInstance = new CAAgent();
    private static final List<String> sUploaded = new ArrayList<>();

    private volatile Context mContext;
    private volatile boolean mInited = false;

    private CAAgent() {
    }

    public static void init(Context context) {
        sInstance.mContext = context.getApplicationContext();
        sInstance.mInited = true;
        com.cocos.analytics.c.b.c("CAAgent init, package " + sInstance.mContext.getPackageName());
    }

    public static boolean isInited() {
        return sInstance.mInited;
    }

    /** Never null; its context is null until init. */
    public static CAAgent sharedInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    /** The collector: takes uploaded records; false (records not taken) when not inited. */
    public boolean upload(List<String> records) {
        if (!mInited) {
            com.cocos.analytics.c.b.b("upload, CAAgent is not inited!");
            return false;
        }
        synchronized (sUploaded) {
            sUploaded.addAll(records);
        }
        com.cocos.analytics.c.b.c("uploaded " + records.size() + " records");
        return true;
    }

    /** Test hook: every record uploaded since the last reset, oldest first. */
    public static List<String> uploaded() {
        synchronized (sUploaded) {
            return new ArrayList<>(sUploaded);
        }
    }

    /** Test hook: uninit, close the record store and forget the uploaded records. */
    public static void reset() {
        sInstance.mInited = false;
        com.cocos.analytics.b.f.close();
        sInstance.mContext = null;
        synchronized (sUploaded) {
            sUploaded.clear();
        }
    }
}
