/*
 * Validates a game's payment request and sends it to one of the store payment screens. preparePay
 * and checkWhitchPay both keep the caller's payInfo map and PayCallback in this shared singleton,
 * and notifyPayFinalResult later reports a result code through that callback. Routing goes to the
 * OneStore screen when a OneStore app id is set and the channel id is "136". Otherwise the
 * third-pay preference chooses between the payment chooser, EG point payment and Google Play.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.sdk.pay.gp.PayGooglePayActivity;
import com.rensara.sdk.pay.os.OneStorePayActivity;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

import java.util.Map;

public class EGPayMgr {
    private static final String TAG = "EGPayMgr";
    /**
     * Created on the first getInstance call and reused after that, so every caller shares the same
     * request and callback fields.
     */
    private static EGPayMgr mInstance;
    public static final String PAY_GOOGLE_TYPE="1";
    public static final String PAY_EGPOINT_TYPE="110";
    public static final String PAY_ONESTORE_TYPE="4";

    /**
     * Values of the third-pay preference read in checkPayGpOrEGPoint: "yes" opens the chooser and
     * "only" goes straight to EG point payment. "no", or any other value, falls through to Google
     * Play.
     */
    public static final String THIRDPAY_ALL_YES ="yes";
    public static final String THIRDPAY_GP_NO ="no";
    public static final String THIRDPAY_EG_ONLY ="only";

    /**
     * Holds the request map from the latest preparePay or checkWhitchPay call; each call
     * overwrites the previous one.
     */
    public Map<String, String> mPayInfo;

    /**
     * Callback of the latest request; a newer request replaces it, and notifyPayFinalResult does
     * nothing while it is null.
     */
    public EGSDK.PayCallback mPayCallback;

    //订单
    public Purchase mPurchase;

    public static EGPayMgr getInstance() {
        if (mInstance == null) {
            mInstance = new EGPayMgr();
        }
        return mInstance;
    }

    /**
     * When validation fails, the callback hears the code at once and the same code is also
     * returned, so the caller gets the failure both ways. It returns 0 when every required key is
     * present.
     */
    public int preparePay(Map<String, String> payInfo, EGSDK.PayCallback payCallback) {
        mPayInfo = payInfo;
        mPayCallback = payCallback;
        int code = checkAndEnsurePayInfo(payInfo);
        if (code != 0) {
            notifyPayFinalResult(code);
        }
        return code;
    }

    /**
     * Returns 2 if any of goods_id, goods_name, role_id, server_id or pay_description is missing.
     * TextUtils.isEmpty treats null and "" alike, so an absent key fails the same as a blank one.
     * Extra keys are ignored.
     */
    private int checkAndEnsurePayInfo(Map<String, String> payInfo) {
        String goods_id = payInfo.get("goods_id");
        String goods_name = payInfo.get("goods_name");
        String role_id = payInfo.get("role_id");
        String server_id = payInfo.get("server_id");
        String pay_description = payInfo.get("pay_description");

        if (TextUtils.isEmpty(pay_description) ||
                TextUtils.isEmpty(server_id) ||
                TextUtils.isEmpty(role_id) ||
                TextUtils.isEmpty(goods_name) ||
                TextUtils.isEmpty(goods_id)) {
            return 2;
        }
        return 0;
    }

    public void notifyPayFinalResult(int code) {
        EGUtil.log(TAG, "notifyPayFinalResult:" + code);
        if (mPayCallback != null) {
            mPayCallback.onPayResult(code);
        }
    }

    /**
     * Order details for one purchase. code starts at 2, the same value checkAndEnsurePayInfo
     * returns on failure, and clear sets it back to 2.
     */
    public static class Purchase {
        public String mOrderId;
        public String mPID;
        public String mEGGoodsId;
        public String mPName;
        public int code = 2;

        public void clear() {
            mOrderId = null;
            mPID = null;
            mPName = null;
            code = 2;
        }
    }

    /**
     * Unlike preparePay, this does no validation before choosing a store. For example, a non-empty
     * OS_APPID with CHANNEL_ID "136" opens the OneStore screen, while an empty OS_APPID or any
     * other channel goes to checkPayGpOrEGPoint.
     */
    public void checkWhitchPay(Map<String, String> payInfo, EGSDK.PayCallback payCallback) {
        this.mPayInfo = payInfo;
        this.mPayCallback = payCallback;
        if (!TextUtils.isEmpty(EGSDKImpl.getInstance().OS_APPID) &&
                EGSDKImpl.getInstance().CHANNEL_ID.equals("136"))
        {
            payOnestore();
        }else{
            checkPayGpOrEGPoint();
        }
    }


    /**
     * The stored third-pay setting decides the route; any value other than yes or only, including
     * no, ends in payGoogle.
     */
    private void checkPayGpOrEGPoint(){
        Activity activity=EGSDKImpl.getInstance().getContext();
        switch (EGPreference.getCfgThirdPay(activity)) {
            case THIRDPAY_ALL_YES:
                EGSDKMgr.getInstance().showChoosePayway();
                break;
            case THIRDPAY_EG_ONLY:
                payEGPoint(THIRDPAY_EG_ONLY);
                break;
            default:
                payGoogle();
                break;
        }
    }

    private void payEGPoint(String type) {
        EGPointPay.payEGPoint(type);
    }

    /**
     * Starts the Google Play payment activity from the SDK's current activity only when EGUtil
     * finds Google on the device. Otherwise it shows an install hint, and the pay callback is not
     * called here.
     */
    public void payGoogle() {
        Activity activity = EGSDKImpl.getInstance().getContext();

        if (EGUtil.isGoogleExist(activity)) {
            Intent intent = new Intent(activity, PayGooglePayActivity.class);
            activity.startActivity(intent);
        }else{
            UiUtil.showToast(activity, RUtils.getString(activity, "eg_string_install_gg_tip"));
        }
    }

    /**
     * Same pattern as payGoogle, for the OneStore payment activity and its install hint.
     */
    private void payOnestore() {
        Activity activity = EGSDKImpl.getInstance().getContext();

        if (EGUtil.is1storeExist(activity)) {
            Intent intent = new Intent(activity, OneStorePayActivity.class);
            activity.startActivity(intent);
        }else{
            UiUtil.showToast(activity, RUtils.getString(activity, "eg_string_install_onestore_tip"));
        }
    }

    /**
     * Receives a result code together with the Purchase it refers to.
     */
    public interface PurchaseCallback {
        void onPurchaseResult(int code, Purchase purchase);
    }
}
