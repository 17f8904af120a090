// Stand-in for the Google Play in-app billing helper (the billing client here; no Play Store on
// these machines). Setup succeeds; the owned list is empty and a purchase answers "user cancelled"
// unless a test's own static call made the next purchase paid (setNextPurchasePaid) or put an owned
// purchase on the device (addOwnedPurchase). Every operation answers at once through its listener,
// on the calling thread, so none is ever in progress.
package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final String ITEM_TYPE_INAPP = "inapp";

    // The "device": purchases owned on the Play account (sku -> purchase), and whether the next
    // purchase is paid.
    private static final Object sLock = new Object();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();
    private static boolean sNextPurchasePaid = false;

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

    private boolean mSetupDone = false;
    private int mRequestCode = -1;

    public IabHelper(Context ctx, String base64PublicKey) {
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
            sOwned.put(sku, newPurchase(sku, payload));
        }
    }

    /** Test hook: the skus currently owned (bought or added, and not consumed). */
    public static List<String> ownedSkus() {
        synchronized (sLock) {
            return new ArrayList<>(sOwned.keySet());
        }
    }

    /** Test hook: no owned purchases, next purchase unpaid. */
    public static void reset() {
        synchronized (sLock) {
            sOwned.clear();
            sNextPurchasePaid = false;
        }
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        mSetupDone = true;
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    public boolean getIsInProgress() {
        return false;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inv = new Inventory();
        synchronized (sLock) {
            for (Purchase p : sOwned.values()) {
                inv.addPurchase(p);
            }
        }
        if (listener != null) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        mRequestCode = requestCode;
        IabResult result;
        Purchase purchase = null;
        synchronized (sLock) {
            if (sOwned.containsKey(sku)) {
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
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
    }

    /**
     * The purchase flow answers its listener at once, so nothing is left to deliver here; returns
     * whether requestCode is the one the last purchase flow was launched with.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == mRequestCode;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        IabResult result;
        synchronized (sLock) {
            if (sOwned.remove(purchase.getSku()) != null) {
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
            } else {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
            }
        }
        if (listener != null) {
            listener.onConsumeFinished(purchase, result);
        }
    }

    /** A disposed helper is no longer set up. */
    public void dispose() {
        mSetupDone = false;
    }

    /** A purchase whose original JSON carries the product id and the payload, with a plain signature. */
    private static Purchase newPurchase(String sku, String payload) {
        try {
            JSONObject o = new JSONObject();
            o.put("productId", sku);
            o.put("developerPayload", payload == null ? "" : payload);
            return new Purchase(ITEM_TYPE_INAPP, o.toString(), "signature");
        } catch (JSONException e) {
            throw new IllegalStateException("cannot build purchase for " + sku, e);
        }
    }
}
