/*
 * Runs one OneStore purchase from start to finish. On create it first checks any order ids left in
 * preferences, shows a loading view and asks the server for a new order id. That id is stored both
 * in the shared EGPayMgr.mPayInfo map (next to "goods_id") and in preferences. The goods lookup,
 * the plugin payment request, the plugin response and the server check then run one after another.
 * Each ending reports success or failure through EGPayMgr.notifyPayFinalResult and finishes the
 * activity.
 */
package com.rensara.sdk.pay.os;

import android.app.Activity;
import android.os.Bundle;

import com.rensara.event.EGEvent;
import com.rensara.event.EGEventName;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGParserJson;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.util.Map;

/**
 * 调取onestore支付界面
 * @filename OneStorePayActivity.java
 */
public class OneStorePayActivity extends Activity {
	
	private static final String TAG = "OneStorePayActivity";
	private Activity mActivity = null;
	private IapPlugin mPlugin;
	/**
	 * Counts payment retries when the plugin gives back no usable request id; it is never reset,
	 * so the retry limit covers the whole life of the activity.
	 */
	private int countFlag = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mActivity = this;
		// The plugin is created here and released in onDestroy, so every payment request in this
		// activity goes through this one instance.
		mPlugin = IapPlugin.getPlugin(mActivity, "release");
		// Runs before the new order is created, so ids left over from earlier purchases are
		// checked with the server first.
		OnestorePay.getInstance().checkOneOderId(mActivity);
		UiUtil.showLoading(mActivity);
		NetWorkMgr.getInstance().doGetPurchaseOrderId(EGPayMgr.PAY_ONESTORE_TYPE, callback);
	}

	private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {

		@Override
		public void onResult(int statusCode, NetWorkMgr.NetworkResult result) {
			switch (statusCode) {
			case 0:
				final Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;			
				payInfo.put("order_id", result.result);
				// The order id is saved before any payment starts, so a purchase that is cut off
				// can still be checked later by checkOneOderId.
				EGPreference.SaveOsOderId(mActivity, result.result, result.result);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getOnestroeGoods(payInfo);
						
					}
				});				
				break;
			// On a token error the loading view is closed and the activity finished before the
			// login manager is called.
			case StateCodeUtil.ACCESS_TOKEN_ERROR:
				UiUtil.dissmissLoading(mActivity);
				UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_new_buy_token_error_login_agin"));
				mActivity.finish();
				EGLoginMgr.getInstance().reaptGetTokenWitch2Show();
				break;
			default:
				UiUtil.dissmissLoading(mActivity);
				UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, statusCode));
				mActivity.finish();
				break;
			}
		}
		
	};
	
	/**
	 * Looks up the store's product id and name for the "goods_id" in the shared pay info, then
	 * starts the plugin payment.
	 */
	private void getOnestroeGoods(final Map<String, String> payInfo) {
		NetWorkMgr.getInstance().getOnestoreGoods(payInfo.get("goods_id"), new EGPayMgr.PurchaseCallback() {
					
					@Override
					public void onPurchaseResult(int stateCode, EGPayMgr.Purchase onesInfo) {
						
						EGUtil.log(TAG, "onestoreInfo: " + onesInfo.mEGGoodsId + " osPID :" + onesInfo.mPID + "osAPPID :" + EGSDKImpl.getInstance().OS_APPID);
						// This runs for both outcomes, so the loading view is closed whether the
						// lookup succeeds or fails.
						UiUtil.dissmissLoading(mActivity);
						switch(stateCode) {
						case 0:
							onestorePay(onesInfo.mPID, onesInfo.mPName);
							break;
						default:
							// No payment was started, so the order id saved when it was created is
							// dropped here.
							EGPreference.removeOsOrderidKey(mActivity, payInfo.get("order_id"));
							UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, stateCode));
							mActivity.finish();
							break;
						}
					}
				});
	}
	
	/**
	 * Returns once a request id is given; the outcome then arrives in requestCallback.
	 */
	private void onestorePay(String pId, String pName) {
		EGEvent.getInstance().logEvent(mActivity, EGEventName.BEGAIN_THIRD_PAY);

		Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;
		EGSDKImpl sdk = EGSDKImpl.getInstance();
		// The same order id is passed for both of the last two string arguments.
		Bundle res = mPlugin.sendPaymentRequest(sdk.OS_APPID, pId, pName, payInfo.get("order_id"), payInfo.get("order_id"), requestCallback);
		
		// Retry the payment request a few times if the plugin gives no request id
		if (res == null) {
			// The check is countFlag > 3 with a start value of 0. A plugin that never answers
			// therefore gets calls at countFlag 0, 1, 2, 3 and 4, so five requests are sent before
			// the purchase is failed.
			if (countFlag > 3) {
				UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_buy_failed"));
				EGPreference.removeOsOrderidKey(mActivity, payInfo.get("order_id"));
				EGPayMgr.getInstance().notifyPayFinalResult(EGSDK.EG_CODE_FAIL);
				mActivity.finish();
			} else {
				countFlag++;
				onestorePay(pId, pName);
			}
		} else {
			// A bundle whose "req.id" is missing or empty is handled the same way as a null
			// bundle.
			String mReqId = res.getString("req.id");
			if (mReqId == null || mReqId.length() == 0) {
				if (countFlag > 3) {
					UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_buy_failed"));
					EGPreference.removeOsOrderidKey(mActivity, payInfo.get("order_id"));
					EGPayMgr.getInstance().notifyPayFinalResult(EGSDK.EG_CODE_FAIL);
					mActivity.finish();
				} else {
					countFlag++;
					onestorePay(pId, pName);
				}
			}
		}

	}
	
	private IapPlugin.RequestCallback requestCallback  = new IapPlugin.RequestCallback() {
		
		@Override
		public void onResponse(IapResponse data) {
			Map<String, String> mPayInfo = EGPayMgr.getInstance().mPayInfo;
			// With no response, the outcome is unknown, so the stored order id is kept and checked
			// against the server; the game is told the payment did not go through here.
			if (data == null) {
				OnestorePay.getInstance().checkOneOderId(mActivity);
				EGPayMgr.getInstance().notifyPayFinalResult(EGSDK.EG_CODE_FAIL);
				mActivity.finish();
			} else {			
				String resposeData = data.getContentToString();
				EGUtil.log(TAG, "data:  " + resposeData);
				Map<String, String> osResponse = EGParserJson.parseOSResponse(resposeData);
				String code = osResponse.get("code");
				// Only the code "0000" counts as success here; the server still has to confirm the
				// payment through handleOSPayByEG before the game is told it worked.
				if (osResponse.containsKey("code") && "0000".equals(code)) {
					NetWorkMgr.getInstance().handleOSPayByEG(resultCallback);
				} else {
					UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_buy_failed"));
					EGPayMgr.getInstance().notifyPayFinalResult(EGSDK.EG_CODE_FAIL);
					mActivity.finish();
				}
			}
		}

		@Override
		public void onError(String reqid, String errcode, String errmsg) {			
			UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_buy_failed"));
			EGPreference.removeOsOrderidKey(mActivity, EGPayMgr.getInstance().mPayInfo.get("order_id"));
			EGPayMgr.getInstance().notifyPayFinalResult(EGSDK.EG_CODE_FAIL);
			mActivity.finish();
		}
	};
	
	
	/**
	 * Gets the server's verdict on the payment and always finishes the activity, whatever the
	 * status.
	 */
	private NetWorkMgr.EGNetCallBack  resultCallback = new NetWorkMgr.EGNetCallBack() {

		@Override
		public void onResult(int statusCode, NetWorkMgr.NetworkResult result) {
			UiUtil.dissmissLoading(mActivity);
			switch (statusCode) {
			case 0:	
				EGEvent.getInstance().logEvent(mActivity, EGEventName.SDK_PAY_SUCCESS);
				UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_buy_ok"));
				EGPayMgr.getInstance().notifyPayFinalResult(EGSDK.EG_CODE_SUCCESS);
				EGUtil.log("OneStorePayActivity", "success comsume before.." + EGPreference.getOsOrderidAllKey(mActivity).size());
				// After a confirmed payment the order id is removed, so later checks at start-up
				// no longer send it; the log lines before and after show the count of stored ids.
				EGPreference.removeOsOrderidKey(mActivity, EGPayMgr.getInstance().mPayInfo.get("order_id"));
				EGUtil.log("OneStorePayActivity", "success comsume after.." + EGPreference.getOsOrderidAllKey(mActivity).size());
				break;
			
			default:
				UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_buy_failed"));
				EGPayMgr.getInstance().notifyPayFinalResult(EGSDK.EG_CODE_FAIL);
				break;
			}
			mActivity.finish();
		}
		
	};

	
	@Override
	protected void onDestroy() {
		// Closes any loading view still shown and releases the plugin before the activity goes
		// away.
		UiUtil.dissmissLoading(mActivity);
		mPlugin.exit();
		super.onDestroy();
	}
}
