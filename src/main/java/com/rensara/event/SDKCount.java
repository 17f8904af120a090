/*
 * Wraps three local stores: per-event counters in the eg_sdk_event_count file, the retry backlog
 * in eg_event_reup, and the gene id saved through EGFileUtils. The backlog maps an event key
 * string to a set of time strings and is read and written directly through SharedPreferences.
 * Counters and full-file reads go through EGPreference.
 */
package com.rensara.event;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGPreference;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SDKCount {

    private static final String EG_SDK_COUNT_FILE = "eg_sdk_event_count";
    private static final String EG_SDK_REUP_FILE = "eg_event_reup";
    private static final String EVENT_GENE_ID = "android_gene_id";
    private static final boolean isSaveSdk = true;

    private static void saveIntByPref(Activity activity, String eventKey,
                                      int count) {
        EGPreference.saveByPref(activity, eventKey, String.valueOf(count), EG_SDK_COUNT_FILE);
    }

    public static void saveSdkCount(Activity activity, String eventKey) {
        // Read, increment, write: the first call for a key stores 1 because the default count is
        // 0.
        int count = getSdkCount(activity, eventKey);
        count++;
        saveIntByPref(activity, eventKey, count);
    }

    private static int getSdkCount(Activity activity, String eventKey) {
        return EGPreference.getIntByPref(activity, eventKey, 0, EG_SDK_COUNT_FILE);
    }

    public static Map<String, Integer> getAllSdkCount(Context context) {
        return (Map<String, Integer>) EGPreference.getMapByPref(context, EG_SDK_COUNT_FILE);
    }

    public static void clearCount(Context context) {
        EGPreference.clearFileByPref(context, EG_SDK_COUNT_FILE);
    }

    public static void clearEvents(Context context) {
        EGPreference.clearFileByPref(context, EG_SDK_REUP_FILE);
    }

    public static void saveReupEvent(Context context, String key, Set<String> values) {
        SharedPreferences preferences = context.getSharedPreferences(EG_SDK_REUP_FILE, Context.MODE_PRIVATE);
        // commit writes synchronously, and a null set removes the key, which removeSentEvents
        // relies on to shrink the backlog.
        preferences.edit().putStringSet(key, values).commit();
    }

    public static Set<String> getReupEvent(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(EG_SDK_REUP_FILE, Context.MODE_PRIVATE);
        // The returned set must not be modified, so the shown callers copy it. A missing key gives
        // an empty set.
        return preferences.getStringSet(key, new HashSet<String>());
    }

    public static Map<String, Set<String>> getAllReupEvent(Context context) {
        // The cast assumes every entry in the backlog file is a string set.
        return (Map<String, Set<String>>) EGPreference.getMapByPref(context, EG_SDK_REUP_FILE);
    }

    public static void saveGeneId(Context context, String genId) {
        EGFileUtils.saveString(context, EVENT_GENE_ID, genId);

    }

    public static String getGeneId(Context context) {
        return EGFileUtils.readString(context, EVENT_GENE_ID);
    }
}
