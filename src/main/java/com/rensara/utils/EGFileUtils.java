/*
 * Stores every value as a string in the single preference file FILE_NAME through EGPreference.
 * Ints are written with String.valueOf and parsed back on read, so saveInt and readString see the
 * same text.
 */
package com.rensara.utils;

import android.content.Context;

/**
 * Saved login state and device ids, kept in SharedPreferences. An absent string reads null.
 */
public class EGFileUtils {
    private static final String FILE_NAME = "eg_sdk_file";

    public static final String EG_SDK_DEVICEID = "eg_sdk_deviceid";
    public static final String EG_SDK_TOKENID = "eg_sdk_tokenid";
    public static final String EG_SDK_TOKENID_EXTIME = "eg_sdk_tokenid_extime";
    public static final String EG_SDK_UID = "eg_sdk_uid";
    public static final String EG_LOGIN_OUT = "eg_login_out";
    public static final String EG_LOGIN_DIRECTLY = "eg_login_directly";
    public static final String EG_SDK_LOGIN_TYPE = "eg_sdk_login_type";

    public static void saveString(Context context, String key, String value) {
        EGPreference.saveByPref(context, key, value, FILE_NAME);
    }

    public static String readString(Context context, String key) {
        // The null default lets callers, and readInt, tell an absent key from a stored value.
        return EGPreference.getStrByPref(context, key, null, FILE_NAME);
    }

    public static void saveInt(Context context, String key, int value) {
        saveString(context, key, String.valueOf(value));
    }

    public static int readInt(Context context, String key, int defaultValue) {
        String value = readString(context, key);
        // Absent or empty values return defaultValue without parsing. Otherwise the text goes to
        // EGUtil.getIntFromString with the same fallback, so readInt after saveInt(…, 42) gives
        // 42.
        return value == null || value.length() == 0 ? defaultValue : EGUtil.getIntFromString(value, defaultValue);
    }
}
