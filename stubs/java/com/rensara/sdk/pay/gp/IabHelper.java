// Stand-in for the Google Play in-app billing helper (the billing client here; no Play Store on
// these machines). Setup succeeds when a public key is given; the owned list is empty and a
// purchase answers "user cancelled" unless a test's own static call made the next purchase paid
// (setNextPurchasePaid) or put an owned purchase on the device (addOwnedPurchase). Every operation
// answers at once through its listener, on the calling thread.
package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.rensara.utils.EGUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final String ITEM_TYPE_INAPP = "inapp";

    // The "device": purchases owned on the Play account (sku -> purchase), owned purchases a test
    // added whose JSON is built once a helper knows the package (sku -> payload), and whether the
    // next purchase is paid.
    private static final Object sLock = new Object();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();
    private static final Map<String, String> sOwnedToBuild = new LinkedHashMap<>();
    private static boolean sNextPurchasePaid = false;
    private static final SecureRandom sRandom = new SecureRandom();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    private volatile boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";
    private int mRequestCode = -1;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /** Test hook: the next launchPurchaseFlow answers paid instead of "user cancelled". */
    public static void setNextPurchasePaid() {
        synchronized (sLock) {
            sNextPurchasePaid = true;
        }
    }

    /** Test hook: puts an owned, not yet consumed purchase of sku (payload = order id) on the device. */
    public static void addOwnedPurchase(String sku, String payload) {
        synchronized (sLock) {
            sOwnedToBuild.put(sku, payload);
        }
    }

    /** Test hook: the skus currently owned (bought or added, and not consumed). */
    public static List<String> ownedSkus() {
        synchronized (sLock) {
            List<String> skus = new ArrayList<>(sOwned.keySet());
            for (String sku : sOwnedToBuild.keySet()) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
            return skus;
        }
    }

    /** Test hook: no owned purchases, next purchase unpaid. */
    public static void reset() {
        synchronized (sLock) {
            sOwned.clear();
            sOwnedToBuild.clear();
            sNextPurchasePaid = false;
        }
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        IabResult result;
        if (TextUtils.isEmpty(mSignatureBase64)) {
            result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No public key for this app.");
        } else {
            mSetupDone = true;
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        }
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    public boolean getIsInProgress() {
        return mAsyncInProgress;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        Inventory inv = new Inventory();
        synchronized (sLock) {
            for (Map.Entry<String, String> e : sOwnedToBuild.entrySet()) {
                if (!sOwned.containsKey(e.getKey())) {
                    sOwned.put(e.getKey(), newPurchase(e.getKey(), e.getValue()));
                }
            }
            sOwnedToBuild.clear();
            for (Purchase p : sOwned.values()) {
                inv.addPurchase(p);
            }
        }
        flagEndAsync();
        logDebug("Inventory refreshed, owned: " + inv.getAllOwnedSkus(ITEM_TYPE_INAPP));
        if (listener != null) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        mRequestCode = requestCode;
        logDebug("Constructing buy intent for " + sku + ", item type: " + ITEM_TYPE_INAPP);
        IabResult result;
        Purchase purchase = null;
        synchronized (sLock) {
            if (sOwned.containsKey(sku) || sOwnedToBuild.containsKey(sku)) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item Already Owned: " + sku);
            } else if (sNextPurchasePaid) {
                sNextPurchasePaid = false;
                purchase = newPurchase(sku, extraData);
                sOwned.put(sku, purchase);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } else {
                result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
            }
        }
        flagEndAsync();
        logDebug("Purchase finished: " + result + ", purchase: " + purchase);
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
    }

    /**
     * The purchase flow answers its listener at once, so nothing is left to deliver here; returns
     * whether requestCode is the one the last purchase flow was launched with.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode) {
            return false;
        }
        logDebug("handleActivityResult for the purchase request, resultCode " + resultCode);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        flagStartAsync("consume");
        IabResult result;
        synchronized (sLock) {
            Purchase owned = sOwned.get(purchase.getSku());
            if (owned != null && owned.getToken().equals(purchase.getToken())) {
                sOwned.remove(purchase.getSku());
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
            } else {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
            }
        }
        flagEndAsync();
        if (listener != null) {
            listener.onConsumeFinished(purchase, result);
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        mDisposed = true;
    }

    private Purchase newPurchase(String sku, String payload) {
        try {
            JSONObject o = new JSONObject();
            o.put("orderId", "GPA." + randomDigits(4) + "-" + randomDigits(4) + "-" + randomDigits(4) + "-" + randomDigits(5));
            o.put("packageName", mContext.getPackageName());
            o.put("productId", sku);
            o.put("purchaseTime", System.currentTimeMillis());
            o.put("purchaseState", 0);
            o.put("developerPayload", payload == null ? "" : payload);
            byte[] token = new byte[24];
            sRandom.nextBytes(token);
            o.put("purchaseToken", Base64.encodeToString(token, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING));
            String json = o.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(Charset.forName("UTF-8")));
            return new Purchase(ITEM_TYPE_INAPP, json, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException("cannot build purchase for " + sku, e);
        }
    }

    private static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(sRandom.nextInt(10));
        }
        return sb.toString();
    }

    private synchronized void flagStartAsync(String operation) {
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            EGUtil.log(TAG, msg);
        }
    }
}
