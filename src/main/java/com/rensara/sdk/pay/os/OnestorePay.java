/*
 * Checks OneStore order ids left over from earlier purchases. getInstance gives one shared
 * instance, which is created the first time it is needed. checkOneOderId reads every stored id
 * from preferences and sends them to the server as JSON. It then deletes from preferences each id
 * the server returns.
 */
package com.rensara.sdk.pay.os;

import android.app.Activity;

import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGParserJson;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;

import java.util.Map;
import java.util.Set;

public class OnestorePay {
	
	private static final String TAG = "OnestorePay";
	private static OnestorePay mOnestorePay;
	public Map<String, String> mOnePayinfo;
	
	public static OnestorePay getInstance() {
		if (mOnestorePay == null) 
			mOnestorePay = new OnestorePay();
		return mOnestorePay;
	}
	
	
	
	public void checkOneOderId(final Activity activity) {
		Map<String, String> mAllOrder = EGPreference.getOsOrderidAllKey(activity);
		EGUtil.log(TAG, "get save order .." + mAllOrder.size());
		// With no stored ids, no request is sent.
		if (mAllOrder.size() > 0) {
			String json = EGParserJson.jsonFromOrderId(mAllOrder);
			EGUtil.log(TAG, "get save order json.." + json);
			NetWorkMgr mManager = new NetWorkMgr();
			mManager.doCheckOneOderid(json,new EGCallback.CheckOneOrderCallback() {

				@Override
				public void onCheckOsResult(Map<String, Boolean> result) {
					EGUtil.log(TAG, "get save order .." + result.size());
					if (result.size() != 0) {
						comsumeOneOrder(result, activity);
					}
				}
			});
		}
	}
	
	/**
	 * Each key in the server result is removed whatever its Boolean value, so {"A": true, "B":
	 * false} removes both A and B.
	 */
	private void comsumeOneOrder(Map<String, Boolean> result, Activity activity) {
		Set<String> orderList = result.keySet();
    	for(String orderId : orderList) {
    		EGPreference.removeOsOrderidKey(activity, orderId);
    	}
	}
	
}
