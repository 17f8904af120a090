package com.rensara.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs blocking jobs (HTTP and their result callbacks) on a background thread pool.
 */
public class EGTurAsyncTask {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static Handler mHandler;

    /** Runs the job off the UI thread; callers get their callbacks on the pool thread. */
    public static void runAsyncParallel(final Runnable job) {
        // The job reaches the pool only when this main-looper message runs. Until then
        // handlerRemove can still cancel it. Jobs already on the pool are not affected.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                POOL.execute(job);
            }
        });
    }

    /** Drops jobs still waiting on the main-looper handler. */
    public static void handlerRemove() {
        getHandler().removeCallbacksAndMessages(null);
    }

    /**
     * Synchronized so that concurrent first calls build one handler. It is rebuilt if it is not
     * bound to the main looper.
     */
    private static synchronized Handler getHandler() {
        if (mHandler == null || mHandler.getLooper() != Looper.getMainLooper())
            mHandler = new Handler(Looper.getMainLooper());
        return mHandler;
    }
}
