// Stand-in for Firebase App Indexing's FirebaseUserActions: start and end log the action and keep
// it, readable by tests (startedActions, endedActions); their Tasks succeed at once.

package com.google.firebase.appindexing;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseUserActions {

    private static final String TAG = "FirebaseUserActions";

    private static FirebaseUserActions sInstance;
    private static final List<Action> sStarted = Collections.synchronizedList(new ArrayList<Action>());
    private static final List<Action> sEnded = Collections.synchronizedList(new ArrayList<Action>());

    private FirebaseUserActions() {
    }

    public static synchronized FirebaseUserActions getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseUserActions();
        }
        return sInstance;
    }

    /** The started actions, oldest first; the live list, so a test may clear it. */
    public static List<Action> startedActions() {
        return sStarted;
    }

    /** The ended actions, oldest first; the live list, so a test may clear it. */
    public static List<Action> endedActions() {
        return sEnded;
    }

    public Task<Void> start(Action action) {
        sStarted.add(action);
        Log.i(TAG, "start " + action.getType() + " name=" + action.getName() + " url=" + action.getUrl());
        return Tasks.forResult(null);
    }

    public Task<Void> end(Action action) {
        sEnded.add(action);
        Log.i(TAG, "end " + action.getType() + " name=" + action.getName() + " url=" + action.getUrl());
        return Tasks.forResult(null);
    }
}
