/*
 * Routes a payment made with points to one of four screens, shown either as a dialog fragment or
 * through an SDK manager call, depending on the fragment flag. payEGPoint checks that the current
 * user has a bound account. If not, it shows the binding screen. Otherwise it asks the server for
 * the user's point balance and the price, then compares them. compareEGPointPrice reads the shared
 * pay info map, writes the needed point count back into it, and reads the balance from a static on
 * NetWorkMgr, so it relies on that request having finished first. The binding-success type in
 * activity mode starts the balance request again in fragment mode.
 */
package com.rensara.sdk.pay.egpoint;

import android.app.Activity;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.math.BigDecimal;
import java.util.Map;

public class EGPointPay {
    
    private static final String TAG = "EGPointPay";
    
    //EG点数足够支付
    public static final int EGPOINT_PAY_ENOUGH = 1;
    
    //EG点数不足够-充值
    private static final int EGPOINT_PAY_RECHAGE = 2;
    
    //需要绑定EG趣账户支付
    private static final int EGPOINT_PAY_BANDING = 3;
    
    //绑定EG趣账户支付成功
    public static final int EGPOINT_PAY_BANDING_SUCCES = 4;
    
    /**
     * EGPoint点数支付
     */
    public static void payEGPoint(String fragment) {
        // A user with a bound account goes straight to the balance-and-price request; the return
        // keeps the binding screen from also being shown.
        if (isCanPayEGPoint()) {
            payForEGAcc(fragment);
            return;
        }
        showView(fragment, EGPOINT_PAY_BANDING);
    }
    
    /**
     * 判断是否可以进行EGPoint点数支付
     * @return
     */
    private static boolean isCanPayEGPoint() {
        // Returns true only when user info exists and reports a bound account; a null user counts
        // as unbound.
        EGUserInfo userInfo=EGSDKImpl.getInstance().getUserInfo();
    	if(userInfo ==null) {
    		return false;
    	}else{
    		if(userInfo.isBindAcc()) {
    			return true;
    		}else{
    			return false;
    		}
    	}
    }
    
    /**
     * 绑定EG托盘支付
     */
    private static void payForEGAcc(final String fragment) {
        /**
         * 需要单独用EG点数支付
         *     1.请求EGpoint点数
         *     2.成功拿到EGpoint点数后再获取对应游戏的商品金额
         *     3.对比EGpoint点数与商品金额
         */
        final Activity context = EGSDKImpl.getInstance().getContext();
        // The loading indicator stays up until the callback below, which dismisses it first for
        // every result code.
        UiUtil.showLoading(context);
        NetWorkMgr.getInstance().doRequestEGPointAndPrice(new NetWorkMgr.EGNetCallBack() {
            
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult result) {
                UiUtil.dissmissLoading(context);
                switch (code) {
                // Code 0 picks the screen by comparing points to price; every other code only
                // shows a message and opens no pay screen.
                case 0:
                    showViewByType(fragment);
                    break;
                // On a token error the user sees a login-again message and control passes to
                // EGLoginMgr.reaptGetTokenWitch2Show.
                case StateCodeUtil.ACCESS_TOKEN_ERROR:
                    UiUtil.showToast(context, RUtils.getString(context, "eg_new_buy_token_error_login_agin"));
                    EGLoginMgr.getInstance().reaptGetTokenWitch2Show();
                    break;
                default:
                    UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                    break;
                }
            }
        });
    }
    
    private static void showViewByType(String fragment) {
        // A true result here means the balance is short, so the recharge screen is chosen.
        if(compareEGPointPrice()){
            //EG点数不足-充值
            showView(fragment, EGPOINT_PAY_RECHAGE);
        }else {
            //EG点数足够
            showView(fragment, EGPOINT_PAY_ENOUGH);
        }
    }
    
    /**
     * 当点数不足时返回true，否则为false
     */
    public static boolean compareEGPointPrice() {
        // server_price is parsed as a decimal and scaled by 100 to whole points, and intValue
        // drops any fraction: a price of 1.99 needs 199 points and 0.005 needs 0. The count is
        // stored under egpoint in the shared pay info. A missing price or a non-numeric balance
        // makes the parse throw.
        Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;
        BigDecimal bdPrice = new BigDecimal(payInfo.get("server_price"));
        int needPoint = bdPrice.multiply(new BigDecimal(100)).intValue(); //需要的EG点数
        payInfo.put("egpoint", "" + needPoint);
        String egpoint = NetWorkMgr.egpoint; //用户拥有的EG点数
        // An equal balance is enough: with needPoint 199 and a balance of "199" this returns
        // false.
        if(needPoint > Integer.valueOf(egpoint)){
            return true;
        }
        return false;
    }
    
    /**
     * 根据参数展示不同界面
     * @param fragment 展示界面
     * @param payType 支付界面
     */
    public static void showView(String fragment, int payType) {
        // Only the exact string "yes" selects the fragment path; null or any other value uses the
        // activity path.
        if("yes".equals(fragment)){
            showViewFragment(payType);
        }else {
            showViewActivity(payType);
        }
    }
    
    private static void showViewFragment(int payType) {
        // Each type maps to a named fragment on the current dialog activity instance; unknown
        // types do nothing.
        NewMainDialogActivity newMainDialogActivity = NewMainDialogActivity.getInstance();
        switch (payType) {
        case EGPOINT_PAY_ENOUGH:
            newMainDialogActivity.createFragmentForDialog(
                    "EGPointEnoughPay");
            break;
        case EGPOINT_PAY_RECHAGE:
            newMainDialogActivity.createFragmentForDialog(
                    "Recharge");
            break;
        case EGPOINT_PAY_BANDING:
            newMainDialogActivity.createFragmentForDialog(
                    "PayBanding");
            break;
        case EGPOINT_PAY_BANDING_SUCCES:
            newMainDialogActivity.createFragmentForDialog(
                    "BandingSuccess");
            break;
        default:
            break;
        }
    }
    
    private static void showViewActivity(int payType) {
        switch (payType) {
        case EGPOINT_PAY_ENOUGH:
            EGSDKMgr.getInstance().showEGPointEnoughPayway();
            break;
        case EGPOINT_PAY_RECHAGE:
            EGSDKMgr.getInstance().showRechargePayway();
            break;
        case EGPOINT_PAY_BANDING:
            EGSDKMgr.getInstance().showBandingPayway();
            break;
        case EGPOINT_PAY_BANDING_SUCCES:
            // After a successful bind in activity mode, the balance request runs again with
            // fragment set to "yes", so the next screen opens as a dialog fragment.
            payForEGAcc("yes");
            break;
        default:
            break;
        }
    }
}
