/*
 * Screen that drives one purchase. On create it shows loading and asks the server for an order id
 * for the Google pay type. On success the id goes into the shared pay info, and googlePay sets up
 * GGPay with the stored key and starts billing setup. After GGPay's inventory query, startbuy
 * launches the purchase with the goods id and order id. GGPay reports back through mGGPayListener,
 * which passes a final code to EGPayMgr and finishes the activity; billing activity results are
 * forwarded to GGPay.
 */
package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.event.EGEvent;
import com.rensara.event.EGEventName;
import com.rensara.sdk.activity.BaseActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.Map;

public class PayGooglePayActivity extends BaseActivity {
    private static final String TAG = "PayGooglePayActivity";

    private Activity mActivity = null;

    /**
     * A token error finishes this screen and passes control to the login manager; any other
     * non-zero code shows its message and finishes.
     */
    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int returnCode, NetWorkMgr.NetworkResult result) {
            UiUtil.dissmissLoading(mActivity);
            if(returnCode == 0) {
                Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;
                // startbuy later reads order_id from here; if it is missing, no purchase is
                // launched.
                payInfo.put("order_id",result.result);
                // googlePay is posted to the UI thread, where the billing helper gets built.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        googlePay();
                    };
                });
            }else if(returnCode == StateCodeUtil.ACCESS_TOKEN_ERROR) {
                UiUtil.dissmissLoading(mActivity);
                UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_new_buy_token_error_login_agin"));
                mActivity.finish();
                EGLoginMgr.getInstance().reaptGetTokenWitch2Show();
            } else{
                UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, returnCode));
                mActivity.finish();
            }
        }
    };
    private GGPay.GGPayListener mGGPayListener = new GGPay.GGPayListener() {
        @Override
        public void onResult(int result, boolean cover) {
            // A success with cover true, from an owned purchase being processed again, reports
            // nothing. An owned-order result reports code 1.
            if (result == GGPay.GGPayListener.GGPAY_SUCCESS && !cover) {
                EGPayMgr.getInstance().notifyPayFinalResult(EGSDK.EG_CODE_SUCCESS);
            } else if (result == GGPay.GGPayListener.GGPAY_FAIL) {
                EGPayMgr.getInstance().notifyPayFinalResult(EGSDK.EG_CODE_FAIL);
            } else if (result == GGPay.GGPayListener.GGPAY_OWN) {
                EGPayMgr.getInstance().notifyPayFinalResult(1);
            }
            // Every result closes the screen, including one that reports nothing.
            mActivity.finish();
        }
    };
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity =this;
        UiUtil.showLoading(mActivity);
        // The order id of a Google Play order; the rest of the flow waits on this request.
        NetWorkMgr.getInstance().doGetPurchaseOrderId(EGPayMgr.PAY_GOOGLE_TYPE, callback);
    }

    /**
     * google pay
     */
    private void googlePay() {
        // The key comes from preferences through the SDK's context, not this activity; a null key
        // shows the missing-key message and closes the screen.
        Activity context =EGSDKImpl.getInstance().getContext();
        String googleKey = EGPreference.getCfgGoogleKey(context);
        if(googleKey == null) {
            UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, StateCodeUtil.NO_GOOGLE_KEY));
            if(mActivity != null) {
                mActivity.finish();
            }
        }else {
            // init has to come before setupAndHandlePaid, which builds the helper with this key;
            // this activity is passed so GGPay can call startbuy on it.
            GGPay.getInstance().init(googleKey,"https://api.payment.example/pout/pur_od/google_pur",mGGPayListener);
            GGPay.getInstance().setupAndHandlePaid(mActivity);
        }
    }

    /**
     * Called by GGPay after the owned-items query. It logs the start event first, then returns
     * without starting a purchase if the goods id or the order id is missing.
     */
    public void startbuy() {
        EGEvent.getInstance().logEvent(mActivity, EGEventName.BEGAIN_THIRD_PAY);
        final Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;
        final String productId = payInfo.get("goods_id");
        final String orderId = payInfo.get("order_id");
        if(orderId == null || productId ==null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EGUtil.log(TAG, "orderId..." + orderId);
                GGPay.getInstance().pay(productId, orderId);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for GGPay's request code go to the helper, and the helper's boolean return
        // is ignored.
        if (GGPay.RC_REQUEST == requestCode) {
            GGPay.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }
}
