/*
 * Wraps an in-app billing helper in a singleton that is created on first use. Callers first call
 * init with the public key, notify URL and listener, then setupAndHandlePaid with a
 * PayGooglePayActivity. Once setup succeeds, owned items are queried, startbuy is called back on
 * that activity to launch the purchase, and each owned purchase is processed again. Results from a
 * new purchase and owned items both go through handlePaid on a background thread. It has the
 * server verify the purchase and, if that passes, consumes it on the UI thread. destroy holds off
 * disposing the helper while handlePaid runs, and handlePaid disposes it at the end if destroy was
 * called in the meantime.
 */
package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.rensara.event.EGEventName;
import com.rensara.event.EGEvent;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

import java.util.List;

public class GGPay {
    private static final String TAG = "GGPay";

    /*** configration start ***/
    private static String base64EncodedPublicKey;

    public static String EG_GGPAY_NOTIFY_URL;

    /**
     * Request code for the purchase flow; the activity forwards only results carrying this code to
     * the helper.
     */
    public static final int RC_REQUEST = 10086;
    
    /*** configration end ***/

    private static GGPay mGGPay;

    // The helper object
    IabHelper mHelper;

    /**
     * Holds the most recent purchase that the server check accepted.
     */
    public Purchase mLastPurchase;

    /**
     * Set only when billing setup succeeds; pay refuses to start until then.
     */
    private boolean mIsSetup = false;

    /**
     * Together with mIsProcessing, shared between destroy and handlePaid, which runs on worker
     * threads: destroy skips disposal while processing, and handlePaid disposes afterwards when
     * this is set.
     */
    private boolean mIsDestroyed = false;

    private boolean mIsProcessing = false;

    public interface GGPayListener {
        //GGPay支付结果说明：
        //0：支付成功
        //1: 已存在未完成订单
        //-1: 支付失败或取消
        int GGPAY_SUCCESS = 0;
        int GGPAY_OWN = 1;
        int GGPAY_FAIL = -1;

        /**
         * cover is true when the result comes from an already owned purchase found by the
         * inventory query rather than from a new purchase.
         */
        public void onResult(int result, boolean cover);
    }

    private GGPayListener mGGPayListener;

    /**
     * Creates the shared instance on first use and returns that same object on later calls.
     */
    public static GGPay getInstance() {
        if (mGGPay == null) {
            mGGPay = new GGPay();
        }
        return mGGPay;
    }

    /**
     * Must run before setupAndHandlePaid, because the key is read when the helper is built;
     * calling it again replaces the listener.
     */
    public void init(String ggKey, String egNotiUrl, GGPayListener listener) {
        base64EncodedPublicKey = ggKey;
        EG_GGPAY_NOTIFY_URL = egNotiUrl;
        mGGPayListener = listener;
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
            // A new thread is used because handlePaid makes a server call; the toast and the
            // listener are then called from that thread.
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    boolean resultOk = result.isSuccess();
                    // Success needs both the server check and a successful billing result;
                    // otherwise the response code decides between the owned-order and failed
                    // outcomes.
                    boolean GGPayOK = handlePaid(purchase);
                    if (GGPayOK && resultOk) {
                        EGEvent.getInstance().logEvent(mActivity, EGEventName.SDK_PAY_SUCCESS);
                        UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_buy_ok"));
                        if (mGGPayListener != null) {
                            mGGPayListener.onResult(GGPayListener.GGPAY_SUCCESS, false);
                        }
                    } else if (result.getResponse() == 7) {
                        // 支付失败-状态码7代表已存在未完成订单
                        UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_buy_failed_own"));
                        if (mGGPayListener != null) {
                            mGGPayListener.onResult(GGPayListener.GGPAY_OWN, false);
                        }
                    } else {
                        // 支付失败-其他
                        UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_buy_failed"));
                        if (mGGPayListener != null) {
                            mGGPayListener.onResult(GGPayListener.GGPAY_FAIL, false);
                        }
                    }
                }
            }).start();
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after setup; a failed query returns before the loading indicator is dismissed and
        // before startbuy is called.
        public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            }

            // mActivity is cast to PayGooglePayActivity, so setupAndHandlePaid must be given that
            // activity; the new purchase is launched before owned purchases are processed.
            UiUtil.dissmissLoading(mActivity);
            ((PayGooglePayActivity) mActivity).startbuy();

            // Each owned purchase is verified and consumed on its own thread. The listener gets
            // GGPAY_SUCCESS with cover true whatever handlePaid returned.
            List<String> skuList = inventory.getAllOwnedSkus("inapp");
            for (String sku : skuList) {
                final Purchase p = inventory.getPurchase(sku);
                if (p != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            handlePaid(p);
                            if (mGGPayListener != null) {
                                mGGPayListener.onResult(GGPayListener.GGPAY_SUCCESS, true);
                            }
                        }
                    }).start();
                }
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // Consumption results are only logged; neither outcome changes state or reaches the
            // listener.
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isSuccess()) {
                Log.d(TAG, "---->  Consumption success");
            } else {
                Log.d(TAG, "Consumption fail");
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    Activity mActivity;
    /**
     * Stores the activity used for toasts and callbacks, builds a fresh helper with the configured
     * key, and shows loading until setup and the inventory query finish. If setup fails, loading
     * is dismissed and the connection-failure message is shown.
     */
    public void setupAndHandlePaid(Activity activity) {
        mActivity = activity;
        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        UiUtil.showLoading(mActivity);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished." + result.toString());

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    UiUtil.dissmissLoading(mActivity);
                    Log.d(TAG, "Problem setting up In-app Billing: " + result.toString());
                    UiUtil.showGpConnetFail(mActivity);
                    return;
                }
                // pay is allowed from here on; the owned-items query then leads to startbuy.
                mIsSetup = true;
                // IMPORTANT: Call this whenever we might've paid some stuff before setup completed
                checkOwnedProducts();
            }
        });
    }

    /**
     * Does nothing while another helper operation is running or before setup is done; mHelper must
     * already exist.
     */
    public void checkOwnedProducts() {
        if (mHelper.getIsInProgress()) {
            return;
        }
        if (mHelper.isSetupDone()) {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }
    }

    public void pay(final String ggGoodsId, String orderId) {
        // Refuses to start while the helper is busy or setup has not succeeded, with a toast in
        // each case.
        if (mHelper.getIsInProgress()) {
            UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_in_progress"));
            return;
        }

        if (!mIsSetup ) {
            UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_no_env"));
            return;
        }

        // The order id goes as the developer payload so it travels with the purchase; an exception
        // from launching is caught and ignored, and the listener is not called for it.
        final String payload = orderId;
        try {
            mHelper.launchPurchaseFlow(mActivity, ggGoodsId, RC_REQUEST, mPurchaseFinishedListener, payload);
        } catch (Exception e) {
        }
    }

    /**
     * Returns whatever the helper reports for the result; mHelper must have been built by
     * setupAndHandlePaid.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        mIsDestroyed = true;
        // While a payment result is being processed, disposal is left to handlePaid, which checks
        // mIsDestroyed when it ends.
        if (mIsProcessing) {
            Log.d(TAG, "skip destroy when processing pay result");
            return;
        }

        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    private boolean handlePaid(Purchase p) {
        // Returns false without contacting the server when there is no purchase or the helper has
        // been disposed.
        if (p == null || mHelper == null) {
            return false;
        }
        mIsProcessing = true;
        // This server call blocks, which is why callers run handlePaid on worker threads; the
        // purchase is remembered and consumed only when it returns true.
        boolean resultOk = NetWorkMgr.getInstance().handleGGPayByServer(p, mActivity);
        if (resultOk) {
            mLastPurchase = p;
            // success, consumeAsync
            // calling consume tells Google Play that the user no
            // longer owns the item and can purchase it again
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The consume is skipped if another helper operation is in progress when this
                    // runs on the UI thread.
                    if (!mHelper.getIsInProgress()) {
                        mHelper.consumeAsync(p, mConsumeFinishedListener);
                    }
                }
            });
        }

        // This covers a destroy that arrived while mIsProcessing was true.
        if (mIsDestroyed) {
            // destroy after processing result
            mHelper.dispose();
            mHelper = null;
            Log.d(TAG, "handlePaid mHelper.dispose as destroyed");
        }

        mIsProcessing = false;
        return resultOk;
    }

}
