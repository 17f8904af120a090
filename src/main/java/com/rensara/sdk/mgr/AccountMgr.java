/*
 * Keeps the accounts remembered for login in a list, with the default (last used) entry at index
 * 0. The list is stored as a JSON array string under one key of a private SharedPreferences file.
 * The singleton loads it once, on the first getInstance, from the activity EGSDKImpl holds. Each
 * method that changes the list then rewrites the whole array through save. When no activity is
 * available, load adds nothing and save keeps changes in memory only.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Context;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembered SDK accounts for the login screen, the default (last used) one first. The list is
 * kept as one JSON string in SharedPreferences of the SDK's activity.
 */
public class AccountMgr {

    private static final String TAG = "AccountMgr";
    private static final String PREF_FILE = "eg_sdk_accounts";
    private static final String PREF_KEY = "accounts";

    private static AccountMgr mInstance;

    /**
     * Public and shared: edits made directly on the list are not written to storage until one of
     * the methods here calls save.
     */
    public List<Account> mAccounts = new ArrayList<>();

    public static class Account {
        public String account;
        public String old_pwd;
        public String new_pwd;
        public String type;

        public Account() {
        }

        public Account(String account, String old_pwd, String new_pwd, String type) {
            this.account = account;
            this.old_pwd = old_pwd;
            this.new_pwd = new_pwd;
            this.type = type;
        }

        @Override
        public String toString() {
            // Only the account name, the type and whether a new password is stored are printed, so
            // logging an Account shows no password text.
            boolean hasPwd = new_pwd != null && new_pwd.length() > 0;
            return "Account{account=" + account + ", type=" + type + ", pwdSaved=" + hasPwd + "}";
        }
    }

    public static AccountMgr getInstance() {
        if (mInstance == null) {
            mInstance = new AccountMgr();
            // Loading happens only when the instance is created. If the context is null then, the
            // instance stays empty and is not reloaded later.
            mInstance.load(EGSDKImpl.getInstance().getContext());
        }
        return mInstance;
    }

    /**
     * Puts the account first; an entry with the same account name is replaced.
     */
    public void addDefault(Account acc) {
        if (acc == null) {
            return;
        }
        // Removing first keeps account names unique: with [A, B], adding a new B gives [A] and
        // then [B, A].
        removeByName(acc.account);
        mAccounts.add(0, acc);
        save();
    }

    public Account getDefault() {
        return mAccounts.isEmpty() ? null : mAccounts.get(0);
    }

    /**
     * Forgets the default account's passwords (the name stays).
     */
    public void delDefaultPwd() {
        Account acc = getDefault();
        if (acc != null) {
            // Empty strings rather than null, so the keys stay in the saved JSON and load back as
            // empty strings.
            acc.old_pwd = "";
            acc.new_pwd = "";
            save();
        }
    }

    /**
     * Moves the entry at position (as listed in mAccounts) to the front.
     */
    public void setDefault(int position) {
        if (position < 0 || position >= mAccounts.size()) {
            return;
        }
        // remove returns the entry it takes out, which is then inserted at the front. For example,
        // [A, B, C] with position 2 becomes [A, B] and then [C, A, B].
        mAccounts.add(0, mAccounts.remove(position));
        save();
    }

    private void removeByName(String name) {
        // Walking backwards lets remove(i) run without skipping entries, since only later indices
        // shift. A null name matches only entries whose name is also null.
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            String other = mAccounts.get(i).account;
            if (name == null ? other == null : name.equals(other)) {
                mAccounts.remove(i);
            }
        }
    }

    private void load(Activity context) {
        if (context == null) {
            return;
        }
        String saved = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(PREF_KEY, null);
        if (saved == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                mAccounts.add(new Account(str(o, "account"), str(o, "old_pwd"), str(o, "new_pwd"), str(o, "type")));
            }
        } catch (JSONException e) {
            // A bad string stops the loop, but entries added before the failure stay in the list.
            EGUtil.log(TAG, "bad saved accounts: " + e.getMessage());
        }
        EGUtil.log(TAG, "loaded " + mAccounts);
    }

    private void save() {
        Activity context = EGSDKImpl.getInstance().getContext();
        if (context == null) {
            EGUtil.log(TAG, "no activity yet, accounts kept in memory only");
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (Account acc : mAccounts) {
                JSONObject o = new JSONObject();
                o.put("account", acc.account);
                o.put("old_pwd", acc.old_pwd);
                o.put("new_pwd", acc.new_pwd);
                o.put("type", acc.type);
                array.put(o);
            }
        } catch (JSONException e) {
            EGUtil.log(TAG, "cannot save accounts: " + e.getMessage());
            return;
        }
        // commit writes synchronously and replaces the whole saved list each time.
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().putString(PREF_KEY, array.toString()).commit();
    }

    private static String str(JSONObject o, String key) {
        // A missing key or a JSON null gives null instead of optString's empty string or "null"
        // text. A null field written by save, where JSONObject.put drops the key, therefore reads
        // back as null.
        return o.isNull(key) ? null : o.optString(key);
    }
}
