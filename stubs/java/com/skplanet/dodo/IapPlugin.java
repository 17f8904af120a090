// Stand-in for the OneStore (SK planet) IAP plugin (no OneStore app on these machines). A payment
// request answers its callback at once: by default a store error (no charge); only after a test's
// own call (setNextPaymentPaid) the next request answers paid, through onResponse with result code
// "0000", a txid and a receipt.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.UUID;

public class IapPlugin {
    private static final String TAG = "IapPlugin";

    public interface RequestCallback {
        void onResponse(IapResponse data);

        void onError(String reqid, String errcode, String errmsg);
    }

    private static final Object sLock = new Object();
    private static boolean sNextPaymentPaid = false;

    private final Context mContext;
    private final String mMode;
    private boolean mExited = false;

    private IapPlugin(Context context, String mode) {
        mContext = context;
        mMode = mode;
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin(context, mode);
    }

    /** Test hook: the next sendPaymentRequest answers paid. */
    public static void setNextPaymentPaid() {
        synchronized (sLock) {
            sNextPaymentPaid = true;
        }
    }

    /** Test hook: the next payment answers a store error again. */
    public static void reset() {
        synchronized (sLock) {
            sNextPaymentPaid = false;
        }
    }

    /** Returns a Bundle with "req.id", or null once exit() was called. */
    public Bundle sendPaymentRequest(String appId, String productId, String productName, String tid,
                                     String bpInfo, RequestCallback callback) {
        if (mExited) {
            Log.e(TAG, "sendPaymentRequest after exit");
            return null;
        }
        String reqId = UUID.randomUUID().toString();
        Log.d(TAG, "sendPaymentRequest(" + mMode + ") " + mContext.getPackageName() + " app " + appId
                + " product " + productId + " (" + productName + ") tid " + tid + " req " + reqId);
        boolean paid;
        synchronized (sLock) {
            paid = sNextPaymentPaid;
            sNextPaymentPaid = false;
        }
        if (!paid) {
            callback.onError(reqId, "USER_CANCELED", "The payment was cancelled by the user.");
        } else {
            callback.onResponse(new IapResponse(paidResponse(reqId, appId, productId, tid, bpInfo)));
        }
        Bundle res = new Bundle();
        res.putString("req.id", reqId);
        return res;
    }

    public void exit() {
        mExited = true;
        Log.d(TAG, "exit");
    }

    private static String paidResponse(String reqId, String appId, String productId, String tid, String bpInfo) {
        try {
            String txid = "TX_" + UUID.randomUUID().toString().replace("-", "");
            JSONObject receipt = new JSONObject();
            receipt.put("appid", appId);
            receipt.put("product_id", productId);
            receipt.put("tid", tid);
            receipt.put("bp_info", bpInfo);
            receipt.put("txid", txid);
            receipt.put("purchase_time", System.currentTimeMillis());

            JSONObject result = new JSONObject();
            result.put("code", "0000");
            result.put("message", "success");
            result.put("tid", tid);
            result.put("txid", txid);
            result.put("receipt", Base64.encodeToString(receipt.toString().getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP));

            JSONObject response = new JSONObject();
            response.put("identifier", reqId);
            response.put("method", "request_purchase");
            response.put("result", result);
            return response.toString();
        } catch (JSONException e) {
            throw new IllegalStateException("cannot build payment response", e);
        }
    }
}
