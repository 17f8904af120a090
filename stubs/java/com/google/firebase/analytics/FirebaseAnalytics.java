// Stand-in for Firebase Analytics: each event is written to the log with its parameters and kept
// in a list a test can read (loggedEvents), as "name" or "name {key=value, ...}" (keys sorted).

package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Records each event in a static list and the log rather than sending it to Firebase.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;
    private static final List<String> sLoggedEvents = Collections.synchronizedList(new ArrayList<String>());

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /** The events logged so far, oldest first; the live list, so a test may clear it. */
    public static List<String> loggedEvents() {
        return sLoggedEvents;
    }

    /**
     * Unlike Firebase, which checks event and parameter names and may drop an event, this stub
     * keeps every name as given and uploads nothing.
     */
    public void logEvent(String name, Bundle params) {
        String entry = name;
        if (params != null && !params.isEmpty()) {
            Map<String, Object> sorted = new TreeMap<String, Object>();
            for (String key : params.keySet()) {
                sorted.put(key, params.get(key));
            }
            entry = name + " " + sorted;
        }
        Log.i(TAG, "logEvent " + entry);
        sLoggedEvents.add(entry);
    }

    public static class Param {
        public static final String SIGN_UP_METHOD = "sign_up_method";
        public static final String GROUP_ID = "group_id";
        public static final String CHARACTER = "character";
        public static final String LEVEL = "level";
        public static final String SCORE = "score";
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";
        public static final String VALUE = "value";
        public static final String ACHIEVEMENT_ID = "achievement_id";
    }

    public static class Event {
        public static final String SIGN_UP = "sign_up";
        public static final String JOIN_GROUP = "join_group";
        public static final String LEVEL_UP = "level_up";
        public static final String POST_SCORE = "post_score";
        public static final String SELECT_CONTENT = "select_content";
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
        public static final String TUTORIAL_BEGIN = "tutorial_begin";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";
    }
}
