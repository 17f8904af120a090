/*
 * Buffers analytics events in memory and moves them into a local store, from which uploads start
 * on a separate worker. One single-thread scheduler runs two periodic tasks, every 30 and 60
 * seconds, plus the task queued by each addEvent, so that work never overlaps. Uploads run on
 * their own single-thread executor. pendingEvents is shared by addEvent and flushPendingEvents and
 * guarded by the static EVENT_LOCK.
 */
package com.cocos.analytics.b;

import android.content.Context;

import com.cocos.analytics.CAAgent;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public final class AnalyticsEventManager {
    private ScheduledExecutorService scheduler = null;
    ExecutorService executor = null;
    Future uploadFuture = null;
    private JSONArray pendingEvents = new JSONArray();
    private static final Object EVENT_LOCK = new Object();
    boolean heartbeatEnabled = false;

    public AnalyticsEventManager() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Fixed delay: each run starts 30 seconds after the previous one ends, so a slow run
        // pushes later ones back.
        scheduler.scheduleWithFixedDelay(new b(this), 30, 30, TimeUnit.SECONDS);
        scheduler.scheduleWithFixedDelay(new c(this), 60, 60, TimeUnit.SECONDS);
        executor = Executors.newSingleThreadExecutor();
    }

    // Flushes pending events into the database and starts an upload if records exist and none is running.
    static void checkAndUploadLog(AnalyticsEventManager manager) {
        com.cocos.analytics.c.b.c("checkAndUploadLog");
        // Before CAAgent is initialized nothing is flushed or uploaded, and events stay in
        // pendingEvents.
        if (CAAgent.isInited()) {
            if (!f.b()) {
                f.a();
            }
            // The check repeats after f.a(), which gives one retry before logging and giving up.
            if (!f.b()) {
                com.cocos.analytics.c.b.b("checkAndUploadLog, database is not open!");
            } else {
                manager.flushPendingEvents();
                // The future check keeps at most one d task queued or running, so repeated checks
                // do not stack uploads.
                if (f.c() != 0 && (manager.uploadFuture == null || manager.uploadFuture.isDone())) {
                    manager.uploadFuture = manager.executor.submit(new d(manager));
                }
            }
        }
    }

    private synchronized void addRecordToDataBase(String key, String record) {
        if (!f.b()) {
            com.cocos.analytics.c.b.b("addRecordToDataBase, database init failed!");
            return;
        }
        f.a(key, toUtf8Bytes(record));
    }

    private static byte[] toUtf8Bytes(String s) {
        byte[] sUtf8Bytes = null;
        if (s != null) {
            try {
                // Null in gives null out. UTF-8 is a charset every Java platform must support, so
                // the catch is not expected to run.
                sUtf8Bytes = s.getBytes("UTF-8");
            } catch (UnsupportedEncodingException uee) {
            }
        }
        return sUtf8Bytes;
    }

    static void sendHeartbeat(AnalyticsEventManager manager) {
        if (manager.heartbeatEnabled) {
            com.cocos.analytics.c.b.c("send heartbeat event");
            Context context = CAAgent.sharedInstance().getContext();
            if (context != null) {
                manager.addEvent(new com.cocos.analytics.a.e(context));
            }
        }
    }

    final void flushPendingEvents() {
        if (pendingEvents != null) {
            synchronized (EVENT_LOCK) {
                for (int i = 0; i < pendingEvents.length(); i++) {
                    try {
                        addRecordToDataBase("userEvent", pendingEvents.get(i).toString());
                    } catch (JSONException e) {
                        com.cocos.analytics.c.b.a(e);
                    }
                }
                // A fresh array means each buffered event is written once; an element whose get
                // throws is logged and skipped.
                pendingEvents = new JSONArray();
            }
        }
    }

    public final void destroy() {
        com.cocos.analytics.c.b.c("destroy...");
        flushPendingEvents();
    }

    public final void addEvent(com.cocos.analytics.a.c event) {
        if (pendingEvents != null) {
            synchronized (EVENT_LOCK) {
                pendingEvents.put(event.b());
                scheduler.execute(new e(this));
            }
        }
    }

    public final void stopHeartbeat() {
        heartbeatEnabled = false;
    }

    public final void startHeartbeat() {
        heartbeatEnabled = true;
    }
}
