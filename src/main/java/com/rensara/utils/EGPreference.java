/*
 * Keeps values as strings in private SharedPreferences files, each named by one of the file-name
 * constants: online config, order id, advertising ids, counters, first-open flag, pending order
 * ids and bind timestamps. The generic helpers open the named file on every call. The typed
 * accessors below only choose the file, the key and a default. Integers and timestamps are written
 * with String.valueOf and parsed back on read, so every value must round-trip as decimal text.
 */
package com.rensara.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class EGPreference {
	private static final String TAG = "EGSDK.Save";

	/**
	 * The config file name is public and is also used by the getCfg accessors below; every other
	 * file name is private to this class.
	 */
	public static String EG_PREF_CFG = "eg_ol_cfg";
	private static String EG_PREF_ORDER_ID = "eg_order_id";
	private static String EG_PREF_ADV_ID = "eg_adv_id";
	private static String EG_PREF_ISFIRST = "eg_isfirst";
	private static String EG_PREF_SDK_COUNT = "eg_sdk_count";
    private static String EG_PREF_OS_ORDERID = "eg_ones_oderid";

	private static String EG_PREF_BIND_TIME = "eg_bind_time";
    private static String EG_PREF_SHOW_GP = "eg_show_gp";

    static void logDbg(String info) {
		EGUtil.log(TAG, info);
	}

	/**
	 * Writes with commit, which persists synchronously on the calling thread; its boolean result
	 * is not checked, and the key and value go to the log.
	 */
	public static void saveByPref(Context context, String key, String value, String fileName) {
		SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		pref.edit().putString(key, value).commit();
		EGUtil.log(TAG, "savePref: " + key + ":" + value);
	}

	/**
	 * Reads the value twice, once for the log and once to return; a missing key yields def, which
	 * callers may pass as null.
	 */
	public static String getStrByPref(Context context, String key, String def, String fileName) {
		SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		logDbg("getPref: " + key + ":" + pref.getString(key, def));
		return pref.getString(key, def);
	}

	/**
	 * The default is passed in its string form, so for defInt 0 a missing key returns "0" and
	 * parses back to 0; stored text such as "abc" falls back to defInt through getIntFromString.
	 */
	public static int getIntByPref(Activity activity, String key, int defInt, String fileName) {
		String savedInt = getStrByPref(activity, key, defInt +"", fileName);
		if(savedInt != null && savedInt.length() > 0){
			return EGUtil.getIntFromString(savedInt, defInt);
		}
		return defInt;
	}

	/**
	 * Returns every entry in the file; callers cast it to a String-valued map, and that cast holds
	 * only while each entry was written through saveByPref.
	 */
	public static Map<String, ?> getMapByPref(Context context, String fileName) {
		SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return pref.getAll();
	}

	/**
	 * Removes every key in the file and commits synchronously.
	 */
	public static void clearFileByPref(Context context, String fileName) {
		SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		logDbg("clearPrefs sharedpref");
		pref.edit().clear().commit();
	}

	/**
	 * Unlike the save and clear helpers this uses apply, so in-memory reads see the removal at
	 * once while the disk write happens asynchronously.
	 */
	private static void removeKeyByPref(Context context, String fileName, String key) {
	    SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        logDbg("removePrefs sharedpref");
        pref.edit().remove(key).apply();
    }

	// ============config==============
	public static void saveCfg(Activity mActivity, String key, String value) {
		saveByPref(mActivity, key, value, EG_PREF_CFG);
	}

	public static String getCfgParams(Activity mActivity, String key, String def) {
		return getStrByPref(mActivity, key, def, EG_PREF_CFG);
	}

	public static String getCfgGoogleKey(Activity mActivity) {
		return getCfgParams(mActivity, "googleKey", null);
	}

	public static String getCfgThirdPay(Activity mActivity) {
		return getCfgParams(mActivity, "thirdpay", "no");
	}

	// ==========orderid===========================
	public static void saveOrderId(Activity context, String value) {
		saveByPref(context, "order_id", value, EG_PREF_ORDER_ID);
	}

	/**
	 * Returns an empty string, not null, when no order id was saved.
	 */
	public static String getOrderid(Activity activity) {
		return getStrByPref(activity, "order_id", "", EG_PREF_ORDER_ID);
	}

	//===========advertising_id=========
	public static void setAdvId(Activity context, String key, String value) {
		saveByPref(context, key, value, EG_PREF_ADV_ID);
	}

	public static void removeAdvKey(Context context, String key) {
	    removeKeyByPref(context, EG_PREF_ADV_ID, key);
    }

	public static Map<String, String> getAdvAllKey(Activity context) {
		return (Map<String, String>) getMapByPref(context, EG_PREF_ADV_ID);
	}

	//===========sdk_ad_count=========
	public static void setAdCount(Activity context, int value) {
		// The ad count and the guest login count share one file under different keys, each stored
		// as decimal text.
		saveByPref(context, "sdk_ad_count", String.valueOf(value), EG_PREF_SDK_COUNT);
	}

	public static int getAdCount(Activity activity) {
		return getIntByPref(activity, "sdk_ad_count", 0, EG_PREF_SDK_COUNT);
	}

	/**
	 * Server-side limits are read from the config file, defaulting to "1" here and to "3" for
	 * bind_times when the config holds no value.
	 */
	public static String getAdServerTimes(Activity activity) {
		return getCfgParams(activity, "ad_times", "1");
	}

	public static String getAdisInReview(Activity activity) {
		return getCfgParams(activity, "in_review", "no");
	}

	//===========first_open=========
	public static void saveStrFirst(Context context, String value) {
		saveByPref(context, "no_first_opend", value, EG_PREF_ISFIRST);
	}

	/**
	 * Returns "nofirst" until saveStrFirst has stored a value.
	 */
	public static String readStrFirst(Context context) {
		return getStrByPref(context, "no_first_opend", "nofirst", EG_PREF_ISFIRST);
	}
	
	//===========guest_login_count=========
	public static void setGuestLoginCount(Activity context, int value) {
		saveByPref(context, "sdk_guest_login_count", String.valueOf(value), EG_PREF_SDK_COUNT);
	}

	public static int getGuestLoginCount(Activity activity) {
		return getIntByPref(activity, "sdk_guest_login_count", 0, EG_PREF_SDK_COUNT);
	}

	public static String getGuestServerTimes(Activity activity) {
		return getCfgParams(activity, "bind_times", "3");
	}

	//===========ones_oder_id=========
    public static void SaveOsOderId(Activity activity, String key, String value) {
        saveByPref(activity, key, value, EG_PREF_OS_ORDERID);
    }


    public static void removeOsOrderidKey(Context context, String key) {
        removeKeyByPref(context, EG_PREF_OS_ORDERID, key);
    }

    public static Map<String, String> getOsOrderidAllKey(Activity context) {
        return (Map<String, String>) getMapByPref(context, EG_PREF_OS_ORDERID);
    }

    //===========bind_times=========
    public static void saveBindTimes(Activity activity, int key) {
        long value = DateTimeUtils.getCurrentUnixTimestamp();
        saveByPref(activity, (key + "bind_time"), String.valueOf(value), EG_PREF_BIND_TIME);
    }

    /**
     * Returns 0 when nothing was saved for this prefix; Long.valueOf throws NumberFormatException
     * if the stored text is not a number.
     */
    public static long getBindTime(Activity activity, int key) {
        return Long.valueOf(getStrByPref(activity, (key +"bind_time"), "0", EG_PREF_BIND_TIME));
    }
}
