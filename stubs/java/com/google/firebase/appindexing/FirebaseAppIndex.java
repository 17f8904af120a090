// Stand-in for Firebase App Indexing's FirebaseAppIndex: update logs and keeps the indexed items
// (an item with the same URL is replaced), readable by tests (indexedItems); its Task succeeds at once.

package com.google.firebase.appindexing;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAppIndex {

    private static final String TAG = "FirebaseAppIndex";

    private static FirebaseAppIndex sInstance;
    private static final List<Indexable> sIndexed = Collections.synchronizedList(new ArrayList<Indexable>());

    private FirebaseAppIndex() {
    }

    public static synchronized FirebaseAppIndex getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAppIndex();
        }
        return sInstance;
    }

    /** The indexed items, in update order; the live list, so a test may clear it. */
    public static List<Indexable> indexedItems() {
        return sIndexed;
    }

    public Task<Void> update(Indexable... indexables) {
        synchronized (sIndexed) {
            for (Indexable item : indexables) {
                for (int i = sIndexed.size() - 1; i >= 0; i--) {
                    String url = sIndexed.get(i).getUrl();
                    if (url == null ? item.getUrl() == null : url.equals(item.getUrl())) {
                        sIndexed.remove(i);
                    }
                }
                sIndexed.add(item);
                Log.i(TAG, "update name=" + item.getName() + " url=" + item.getUrl());
            }
        }
        return Tasks.forResult(null);
    }
}
