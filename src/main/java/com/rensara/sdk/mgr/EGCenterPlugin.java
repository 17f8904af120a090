/*
 * Exposes methods to JavaScript in a WebView through @JavascriptInterface, each acting on the
 * Activity passed to the constructor. Pages use them to report recharges, close or cancel, log
 * out, read the token, copy text, record an ad's "no more show" choice and open banner links.
 * close finishes the page and reports result 1 through AdvMgr's stored callback. noMoreShow writes
 * the ad-ID-to-time entries that AdvMgr reads to suppress ads. Android calls these methods on a
 * WebView background thread.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.rensara.event.EGEventName;
import com.rensara.event.EGEvent;
import com.rensara.sdk.activity.Center;
import com.rensara.sdk.activity.HrefWebActivity;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.utils.DateTimeUtils;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EGCenterPlugin {
    private Activity mActivity;
    private static String TAG = "EGCenterPlugin";
    EGCenterPlugin(Activity activity) {
        mActivity = activity;
    }


    public interface RechargeCallBack {
        public void onRechargeResult(int code);
    }

    private boolean isPayFromCenter() {
        //在web中点击购买，代表从个人中心进入支付
        // 在游戏中点击购买，代表从游戏中进入支付
        boolean flag = false;
        String paymentType = EGSDKMgr.getInstance().getPaymentType();
        // Only the exact value "center" counts; null or anything else gives false.
        if ("center".equals(paymentType)) {
            flag = true;
        }
        return flag;
    }

    /**
     * 设置第三方SDK的ProviderId
     */
    public void setPaySDKProviderId(String providerId){
        // Creates EGPayMgr's shared pay-info map on first use; a later call replaces the stored
        // provider ID.
        if (EGPayMgr.getInstance().mPayInfo == null) {
            EGPayMgr.getInstance().mPayInfo = new HashMap<>();
        }
        EGPayMgr.getInstance().mPayInfo.put("PaySDK-ProviderId", providerId);
    }

    private void resultRecharge(int code) {
        if (code != 0) {
            UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_string_pay_err_eg_fortume_order"));
        } else {
            UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_new_pay_center_plugin"));
            // A purchase from the game refreshes point and price data, finishes this page and then
            // opens either the pay-way chooser or the EGPointPay view; a purchase from the center
            // stays on the page instead.
            if (!isPayFromCenter()) {
                UiUtil.showLoading(mActivity);
                NetWorkMgr.getInstance().doRequestEGPointAndPrice(new NetWorkMgr.EGNetCallBack() {
                    @Override
                    public void onResult(int code, NetWorkMgr.NetworkResult result) {
                        EGUtil.log(TAG, result.result);
                        UiUtil.dissmissLoading(mActivity);
                        mActivity.finish();
                        if (code != 0) {
                            UiUtil.showToast(mActivity, code + RUtils.getString(mActivity, "eg_string_pay_err_eg_get_fail"));
                        } else {
                            if (EGPointPay.compareEGPointPrice()) {
                                EGSDKMgr.getInstance().showChoosePayway();
                            } else {
                                EGPointPay.showView("only", EGPointPay.EGPOINT_PAY_ENOUGH);
                            }
                        }
                    }
                });
            } else {
                if (mActivity instanceof Center) {
                    Center center = (Center) mActivity;
                    // Goes back while canGoBack reports true, then reloads the WebView.
                    while (center.canGoBack()) {
                        center.webViewGoBack();
                    }
                    center.webViewReload();
                }
            }
        }
    }

    @JavascriptInterface
    public void SuccessRecharge(int code) {
        resultRecharge(code);
    }

    @JavascriptInterface
    public void logout() {
        // Finishes the page first; logOut then stores the logout flags, tells the server and
        // passes EG_CODE_USER_LOGOUT to the login callback.
        mActivity.finish();
        EGLoginMgr.getInstance().logOut();
    }

    @JavascriptInterface
    public void cancel() {
        mActivity.finish();
    }

    @JavascriptInterface
    public String getToken() {
        return EGLoginMgr.getInstance().getUserInfo().token; // 注意java线程
    }

    @JavascriptInterface
    public void toCopy(String code) {
        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(code.trim());
        UiUtil.showToast(mActivity, code + " " + RUtils.getString(mActivity, "eg_ucenter_tocope_success"));

    }

    @JavascriptInterface
    public void close(String fromNative) {
        // The argument only appears in the log; the page closes and result 1 is reported whatever
        // it holds.
        Log.i(TAG, "type = " + fromNative);
        mActivity.finish();
        AdvMgr.getInstance().notifyLoadWebFinalResult(1);
    }

    @JavascriptInterface
    public void noMoreShow(String advId, boolean checked) {
        // Checking stores the ad ID with the current Unix time, which AdvMgr keeps suppressing
        // while it is at or after the current YMD timestamp; unchecking deletes the entry so the
        // ad can show again.
        if (checked) {
            EGEvent.getInstance().logEvent(mActivity, EGEventName.NO_MORE_SHOW_ADV); //勾选点击不在显示
            String localTime = String.valueOf(DateTimeUtils.getCurrentUnixTimestamp());
            EGPreference.setAdvId(mActivity, advId, localTime);
        } else {
            EGPreference.removeAdvKey(mActivity, advId);
        }

    }

    @JavascriptInterface
    public void clickBanner(String outWeb, final String url) {
        EGEvent.getInstance().logEvent(mActivity, EGEventName.CLICK_HERF_ADV);//点击banner按钮
        String skipUrl = getSkipUrl(url);
        // Only the exact value "self" opens the link inside the app; any other value goes to a
        // system chooser for an ACTION_VIEW intent.
        if (outWeb.equals("self")) {
            //需要自己跳回自己的应用
            skipSelfWeb(skipUrl);
        } else {
            //跳转到浏览器
            skipBrowse(skipUrl);
        }
    }

    private void skipBrowse(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        mActivity.startActivity(Intent.createChooser(intent, RUtils.getString(mActivity, "eg_new_choose_browse")));
    }

    private void skipSelfWeb(String url) {
        Intent intent = new Intent(mActivity, HrefWebActivity.class);
        intent.putExtra("href_url", url);
        mActivity.startActivity(intent);
    }

    /**
     * Rebuilds the link from its part before '?', keeping only query keys that EGUtil.getWebUrl
     * also supplies and taking their values from that map. Example: for "page?uid=x&foo=1" where
     * the map holds uid but not foo, foo is dropped and x is replaced by the map's uid.
     */
    private String getSkipUrl(String url) {
        String isCenter = "yes";
        Map<String, String> keyByUrl = EGUtil.getKeyByUrl(url);
        HashMap<String, String> webUrl = EGUtil.getWebUrl(isCenter, mActivity);
        HashMap<String, String> params = new HashMap<>();
        Set<String> keySet = keyByUrl.keySet();
        for (String key : keySet) {
            if (webUrl.containsKey(key)) {
                params.put(key, webUrl.get(key));
            }
        }
        return EGHttpUtil.pingGetUrl(url.split("[?]")[0], params);
    }
}
