/*
 * A single shared entry point that forwards analytics calls to the FirebaseEvent singleton and App
 * Indexing calls to the FirebaseIndex singleton. initFirebase must come before any log method,
 * because FirebaseEvent only creates its analytics object there. initFireIndex must come before
 * onStart and onStop, and those two are meant to follow the hosting Activity's lifecycle.
 */
package com.rensara.sdk.third.firebase;

import android.app.Activity;

public class Firebase {

    /**
     * Created lazily on the first getInstance call and then shared by all callers.
     */
    private static Firebase mFirebase;

    private Activity mActivity;

    public static Firebase getInstance() {
        if (mFirebase == null) mFirebase = new Firebase();
        return mFirebase;
    }

    /**
     * Must run before any log method below. Otherwise FirebaseEvent's analytics field is still
     * null when those methods use it.
     */
    public void initFirebase(Activity activity) {
        this.mActivity = activity;
        FirebaseEvent.getInstance().initFirebase(activity);
    }

    // 加入群组
    public void logJoinGroupEvent(String group_id) {
        FirebaseEvent.getInstance().fireJoinGroupEvent(group_id);
    }

    // 等级
    public void logLevelUpEvent(String role_id, long level) {
        FirebaseEvent.getInstance().fireLevelUpEvent(role_id, level);
    }

    public void logPostScoreEvent(String role_id, long level, long score) {
        FirebaseEvent.getInstance().fireEventPostScore(role_id, level, score);
    }

    public void logSelectConEvent(String content_type, String item_id) {
        FirebaseEvent.getInstance().fireSelectConEvent(content_type, item_id);
    }

    public void logSpendVisualCurEvent(String item_name, String virtual_currency_name, long value) {
        FirebaseEvent.getInstance().fireSpendVisualCurEvent(item_name, virtual_currency_name, value);
    }

    /**
     * Begin and end are separate events with no parameters, so the caller is responsible for
     * pairing them.
     */
    public void logTutorialBeginEvent() {
        FirebaseEvent.getInstance().logTutorialBeginEvent();
    }

    public void logTutorialEndEvent() {
        FirebaseEvent.getInstance().logTutorialEndEvent();
    }

    public void logUnlockAchivEvent(String achievement_id) {
        FirebaseEvent.getInstance().logUnlockAchivEvent(achievement_id);
    }

    public void logCustomEvent(String event_name) {
        FirebaseEvent.getInstance().logCustomEvent(event_name);
    }


    /*************************************
     * FirebaseIndex
     ***********************************/

    public void initFireIndex(String url, String title, Activity activity) {
        // Reads the Activity's launching intent right away, so call it before onStart, once that
        // intent is in place.
        FirebaseIndex.getInstance().initIndex(url, title, activity);
    }

    /**
     * Call from the hosting Activity's onStart. Nothing happens unless the launching intent
     * supplied an article id.
     */
    public void onStart() {
        FirebaseIndex.getInstance().onStart();
    }

    /**
     * Ends the view action that onStart started, and should mirror it from the Activity's onStop.
     */
    public void onStop() {
        FirebaseIndex.getInstance().onStop();
    }


}
