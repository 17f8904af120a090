/*
 * Static helpers for debug logging, integer parsing with a fallback, hex MD5 hashing, device id
 * lookup, locale and device strings, request signing, input validation, installed-package checks,
 * URL parsing and building a web parameter map. The validators share one contract: they return
 * null when input passes and otherwise the string RUtils.getString returns for the first rule that
 * fails, checked in a fixed order. getWebUrl combines several of the other helpers, reading the
 * current user from EGLoginMgr and app data from EGSDKImpl.
 */
package com.rensara.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Suppresses the lint warning about calling toLowerCase and toUpperCase without an explicit
 * Locale, as getLanguage does.
 */
@SuppressLint("DefaultLocale")
public class EGUtil {

    private static String TAG = "EGUtil";
    /**
     * Gates every call to log; when false, nothing is written to Logcat.
     */
    private static boolean islog = true;

    public static String getVersionCode() {
        return "V 1.1.1";
    }

    public static void log(String tag, String info) {
        if (islog) {
            Log.i(tag, "EGSDK==>" + info);
        }
    }

    /**
     * Package-private twin of str2Int: both return the parsed value, or the default for null,
     * empty or non-numeric text such as "12a", and for text out of int range such as "3000000000".
     */
    static int getIntFromString(String str, int defValue) {
        int def = defValue;
        try {
            def = Integer.parseInt(str);
        } catch (Exception e) {

        }
        return def;
    }

    public static int str2Int(String str, int def) {
        try {
            def = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return def;
    }

    /**
     * Hashes the UTF-8 bytes and writes each of the 16 digest bytes as two lowercase hex digits,
     * giving 32 characters; a null string throws NullPointerException.
     */
    public static String md5(final String string) {
        byte[] hash = null;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Integer.toHexString drops leading zeros, so byte 0x0A alone would give "a"; the
            // padding makes it "0a" and keeps every byte two characters wide.
            if ((b & 0xFF) < 16)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Blocks the caller until an identifier is chosen: the advertising id, else Build.SERIAL, else
     * ANDROID_ID when the serial is null or "unknown".
     */
    public static String getDeviceAdid(final Context context) {
        final String[] deviceAdId = {
                null
        };
        try {
            // getAdvertisingIdInfo may not be called on the main thread, so it runs on a new
            // thread and join waits for it; the one-element array lets the inner Runnable hand
            // back its result.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        if (idInfo != null) {
                            deviceAdId[0] = idInfo.getId();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
            // join also makes the worker's write to deviceAdId[0] visible here; an interrupt lands
            // in the outer catch and leaves the value null, so the fallbacks take over.
            thread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without an advertising id the fallback ids below are used.
        if (deviceAdId[0] == null) {
            try {
                deviceAdId[0] = Build.SERIAL;
            } catch (Exception e1) {
                deviceAdId[0] = null;
            }
        }
        // Build.SERIAL reports "unknown" when the serial cannot be read, so that value also falls
        // through to ANDROID_ID.
        if (deviceAdId[0] == null || "unknown".equals(deviceAdId[0])) {
            deviceAdId[0] = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        return deviceAdId[0];
    }

    public static String getLanguage(Activity activity) {
        // Produces tags such as "en-US"; a locale without a country gives "en-".
        Locale locale = activity.getResources().getConfiguration().locale;
        return locale.getLanguage().toLowerCase() + "-" + locale.getCountry().toUpperCase();
    }

    public static String intToIp(int ip) {
        return new StringBuilder()
                .append(((ip >> 24) & 0xFF)).append(".")
                .append(((ip >> 16) & 0xFF)).append(".")
                .append(((ip >> 8) & 0xFF)).append(".")
                .append((ip & 0xFF)).toString();

    }

    /**
     * Model and OS release joined by a comma; getWebUrl sends this as phone_pattern.
     */
    public static String getLocalInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append(Build.MODEL).append(",").append(Build.VERSION.RELEASE);
        return sb.toString();
    }

    /**
     * Builds the text to sign from the keys in sorted order, skipping null or empty values, joined
     * as key=value with '&' and without URL encoding: {b=2, a=1, c=""} gives "a=1&b=2". That text
     * and EGConfig.SIGN_APPKEY are then passed to EGRSASignature.sign.
     */
    public static String getMd5Sign(Map<String, String> param) {
        List<String> keys = new ArrayList<String>(param.keySet());
        Collections.sort(keys);
        String signText = "";
        for (String key : keys) {
            if (!TextUtils.isEmpty(param.get(key))) { // ignore the null and empty string
                if (signText.length() > 0)
                    signText += "&";
                signText += key + "=" + param.get(key);
            }
        }
        return EGRSASignature.sign(signText, EGConfig.SIGN_APPKEY);
    }

    /**
     * Checks that the name is 2 to 30 characters inclusive; the password is passed to checkPwd
     * only once the name passes.
     */
    public static String checkLoginNamePwd(Activity context, String name, String pwd) {
        String errMsg = null;
        if (TextUtils.isEmpty(name)) {
            errMsg = RUtils.getString(context, "eg_string_user_hint_name_empty");
        } else if (name.length() < 2) {
            errMsg = RUtils.getString(context, "eg_string_user_hint_name_short");
        } else if (name.length() > 30) {
            errMsg = RUtils.getString(context, "eg_string_user_hint_name_long");
        } else {
            errMsg = checkPwd(context, pwd);
        }
        return errMsg;
    }

    /**
     * Accepts 3 to 18 characters; an empty or null password gets its own message before the length
     * check.
     */
    public static String checkPwd(Activity context, String pwd) {
        String errMsg = null;
        if (TextUtils.isEmpty(pwd)) {
            errMsg = RUtils.getString(context, "eg_string_user_hint_pwd_empty");
        } else if (pwd.length() < 3 || pwd.length() > 18) {
            errMsg = RUtils.getString(context, "eg_new_pay_input_pwd_check_tip");
        }
        return errMsg;
    }

    /**
     * Rules run in this order: empty name, empty password, name of 6 to 18 characters, password of
     * 6 to 18, then the pattern. So "9abcde" passes every length rule and is rejected only by the
     * pattern, which needs a leading letter followed by letters, digits or underscores.
     */
    public static String checkRegisterPwd(Activity context, String name, String pwd) {
        String errMsg = null;
        Pattern pattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]*$");
        Matcher matcher = pattern.matcher(name);

        if (TextUtils.isEmpty(name)) {
            errMsg = RUtils.getString(context, "eg_string_user_hint_name_empty");
        } else if (TextUtils.isEmpty(pwd)) {
            errMsg = RUtils.getString(context, "eg_string_user_hint_pwd_empty");
        } else if (name.length() < 6) {
            errMsg = RUtils.getString(context, "eg_string_user_hint_name_short");
        } else if (name.length() > 18) {
            errMsg = RUtils.getString(context, "eg_string_user_hint_name_long");
        } else if (pwd.length() < 6) {
            errMsg = RUtils.getString(context, "eg_string_user_hint_pwd_short");
        } else if (pwd.length() > 18) {
            errMsg = RUtils.getString(context, "eg_string_user_hint_pwd_long");
        } else if (!matcher.matches()) {//账户名格式不符
            errMsg = RUtils.getString(context, "eg_string_user_hint_name_confirm");
        }

        return errMsg;
    }

    /**
     * The empty-field message appears only when both fields are empty; otherwise the two must be
     * equal before length is checked, so "abc" typed twice reaches the short-password message.
     */
    public static String checkChangePwd(Activity context, String pwd1, String pwd2) {
        String errMsg = null;
        if (TextUtils.isEmpty(pwd1) && TextUtils.isEmpty(pwd2)) {
            errMsg = RUtils.getString(context, "eg_new_string_user_phone_tip1");
        } else if (!pwd1.equals(pwd2)) {
            errMsg = RUtils.getString(context, "eg_new_string_user_phone_tip2");
        } else if (pwd1.length() < 6) {
            errMsg = RUtils.getString(context, "eg_string_user_hint_pwd_short");
        } else if (pwd1.length() > 18) {
            errMsg = RUtils.getString(context, "eg_string_user_hint_pwd_long");
        }

        return errMsg;
    }

    /**
     * The account must be 6 to 18 characters before the email is validated.
     */
    public static String checkFindPwdAccEmail(Activity context, String account, String email) {
        String errMsg = null;
        if (TextUtils.isEmpty(account)) {
            errMsg = RUtils.getString(context, "eg_new_string_phone_chgpwd_account");
        } else if (account.length() < 6 || account.length() > 18) {
            errMsg = RUtils.getString(context, "eg_new_string_phone_chgpwd_account_tip");
        } else {
            errMsg = checkEmail(context, email);
        }

        return errMsg;
    }

    public static String checkEmail(Activity context, String email) {
        String errMsg = null;
        Pattern emailPattern = Pattern.compile("(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)");
        Matcher matcher = emailPattern.matcher(email);
        if (TextUtils.isEmpty(email)) {
            errMsg = RUtils.getString(context, "eg_new_string_email_chgpwd_tip2");
        } else if (TextUtils.isEmpty(email) || !matcher.matches()) {
            errMsg = RUtils.getString(context, "eg_new_string_email_chgpwd_tip2");
        }

        return errMsg;
    }

    /**
     * Compares each installed package name exactly; the loop keeps going after a match and returns
     * whether any name matched.
     */
    private static boolean isAppExist(Activity context, String pkgName) {
        PackageManager pkManager = context.getPackageManager();
        boolean exists = false;
        //获取当前安装应用列表
        List<PackageInfo> packages = pkManager.getInstalledPackages(0);
        // 判断是否安装指定的应用，指定应用包名：pkgName
        for (PackageInfo packageInfo : packages) {
            String name = packageInfo.packageName;
            if (pkgName.equals(name)) {
                exists = true;
            }
        }
        return exists;
    }

    public static boolean isGoogleExist(Activity context) {
        return isAppExist(context, "com.android.vending");
    }

    public static boolean is1storeExist(Activity activity) {
        return isAppExist(activity, "com.skt.skaf.A000Z00040");
    }

    public static String getsubString(String strUrl) {
        int start = strUrl.indexOf("//");
        int end = strUrl.indexOf("/", start + 2);
        String host = end < 0 ? strUrl.substring(start) : strUrl.substring(start, end);
        log(TAG, host);
        return host;
    }

    /**
     * Keeps the first occurrence of each element, in order, comparing with equals; contains makes
     * the cost grow with the square of the list size.
     */
    public static List removeDuplicate(List list) {
        List uniqueList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            if (!uniqueList.contains(list.get(i))) {
                uniqueList.add(list.get(i));
            }
        }
        return uniqueList;
    }

    /**
     * Only a string with exactly one '?' and a non-blank query is parsed; otherwise the map is
     * empty. "x?a=1&b" gives {a=1, b=""}, while "a=1=2" keeps only "1" because split breaks at
     * every '='. Values are not URL-decoded.
     */
    public static Map<String, String> getKeyByUrl(String urlString){
        Map<String, String> nameMap = new HashMap<>();
        String[] strings = urlString.split("[?]");
        if(strings.length == 2 && !"".equals(strings[1].trim())){
            String[] params = strings[1].split("&");
            int length = params.length;
            if(params != null && length != 0){
                for (int i = 0;i < length;i++){
                    String[] keyValues = params[i].split("=");
                    // A parameter with no '=' or an empty value maps to ""; a repeated key keeps its
                    // last value.
                    nameMap.put(keyValues[0], keyValues.length > 1 ? keyValues[1] : "");
                }
            }
        }
        return nameMap;
    }
    
    /**
     * Without a logged-in user the uid, token and device_id keys are still present, with null
     * values. The token is encoded with EGHttpUtil.URLEncode before it is stored, and
     * getDeviceAdid blocks while it looks up the id.
     */
    public static HashMap<String, String> getWebUrl(String isCenter, Activity activity) {
        EGUserInfo egUser = EGLoginMgr.getInstance().getUserInfo();
        HashMap<String, String> params = new HashMap<>();
        EGSDKImpl instanceSDK = EGSDKImpl.getInstance();
        if (egUser != null) {
            String token = egUser.token;
            String encodeToken = EGHttpUtil.URLEncode(token);
            params.put("uid", egUser.longUid);
            params.put("token", encodeToken);
            params.put("device_id", EGUtil.getDeviceAdid(activity));
        } else {
            params.put("uid", null);
            params.put("token", null);
            params.put("device_id", null);
        }

        // These entries are set whether or not a user is logged in; isCenter is copied unchanged
        // and show_header is always "1".
        params.put("app_id", instanceSDK.getAppId());
        params.put("phone_pattern", EGUtil.getLocalInfo());
        params.put("app_platform_id", instanceSDK.CHANNEL_ID);
        params.put("os", "android");
        params.put("lang", EGUtil.getLanguage(activity));
        params.put("isCenter", isCenter);
        params.put("show_header", "1");
        return params;
    }
}
