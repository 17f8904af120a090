/*
 * Holds the SDK's runtime state, namely app and channel ids, key, current activity and the game's
 * login callback, and does the work behind EGSDK. init stores the ids and starts Facebook, event
 * logging, Google, Firebase and achievements. It also fetches remote configuration and builds the
 * internal login hook that every login path in this class uses. The hook updates auto-login state
 * before passing the result to notifyCpLoginCallback, which fills third-party nicknames, shows the
 * welcome and converts the user to EGSDK.UserInfo. Permission-gated startup stores the ids first
 * and defers init until onPermissionResume finds the permissions granted.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.rensara.event.EGEventName;
import com.rensara.event.EGEvent;
import com.rensara.sdk.bean.BindInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.LoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.os.OnestorePay;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.sdk.third.facebook.FbAppEvent;
import com.rensara.sdk.third.firebase.Firebase;
import com.rensara.sdk.third.google.Gp;
import com.rensara.sdk.third.google.basegameutils.GgAchievements;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

import java.util.Map;

public class EGSDKImpl {
	private final static String TAG = "EGSDKImpl";
	/**
	 * Static, unlike the other ids, so it outlives destroy(), which only drops the instance.
	 */
	private static String APPID = null;
	public String OS_APPID = null;
	public String APPKEY;
	private static EGSDKImpl mInstance;

	/**
	 * Built in init; login, AssociaAccount and switchAccount pass it along, so they need init to
	 * have run or the managers receive null.
	 */
	private EGCallback.LoginCallback mLoginCallbackHook;
	private EGSDK.LoginCallback mCPLoginCallback;
	public String CHANNEL_ID;
	/**
	 * The activity the SDK shows UI on; changed by setActivity and returned by getContext.
	 */
	private Activity mActivity;

	public static EGSDKImpl getInstance() {
		if (mInstance == null) {
			mInstance = new EGSDKImpl();
		}
		return mInstance;
	}

	public EGUserInfo getUserInfo() {
		return EGLoginMgr.getInstance().getUserInfo();
	}

	public void init(Activity activity, String appId, String channelId, String appKey, String os_appId) {
		EGUtil.log(TAG, "init  sdk channelId = " + channelId);
		// Counts SDK starts in preferences: each init, including one run from onPermissionResume,
		// adds one.
		int adCount = EGPreference.getAdCount(activity);
		adCount++;
		EGPreference.setAdCount(activity, adCount);
		APPID = appId;
		OS_APPID = os_appId;
		APPKEY = appKey;
		mActivity = activity;
		CHANNEL_ID = channelId;
		// 预先调用Facebook的初始化
		Fb.getInstance().init(mActivity);
		EGEvent.getInstance().initEgEvent(mActivity);
		EGEvent.getInstance().logEvent( mActivity, EGEventName.SDK_INIT);
		// 登录回调拦截，处理后再通知cp
		mLoginCallbackHook = new EGCallback.LoginCallback() {
			@Override
			public void onLoginResult(int code, EGUserInfo userInfo) {
				UiUtil.dissmissLoading(mActivity);
				if (code == EGSDK.EG_CODE_SUCCESS) {
					EGEvent.getInstance().logEvent( mActivity, EGEventName.SDK_LOGIN_SUCCESS);
					EGLoginMgr.getInstance().setAutoLogin(true);
					if (userInfo != null)
						FbAppEvent.logRegEventByType(userInfo);
				} else if(code == EGSDK.EG_CODE_USER_LOGOUT) {
					EGLoginMgr.getInstance().setAutoLogin(false);
					EGLoginMgr.getInstance().setLoginOut(true);
				} else {
					EGLoginMgr.getInstance().setAutoLogin(false);
					// Reopens the login flow right away, so a failed or cancelled login leaves the
					// player at the login screen.
					EGSDKImpl.getInstance().login();
				}
				notifyCpLoginCallback(code, userInfo);
			}
		};
		NetWorkMgr.getInstance().doGetGoogleKey(CHANNEL_ID, "", APPID, mActivity);
		NetWorkMgr.getInstance().doGetSyncCfg(CHANNEL_ID, "", APPID, mActivity);
		
		
		
		// The OneStore order check runs only when an OneStore app id is given and the channel id
		// is 136.
		if (!TextUtils.isEmpty(os_appId) && "136".equals(channelId)) {
			OnestorePay.getInstance().checkOneOderId(activity);
		}
		// 初始化Gp服务
		Gp.getInstance().init(mActivity);
		Firebase.getInstance().initFirebase(mActivity);
		//初始化GooglePlay的成就系统
		GgAchievements.getInstance().initAchieve(mActivity);
	}

	/**
	 * 请求动态权限
	 * @param activity
	 * @param appId
	 * @param channelId
     * @param appKey
     * @param os_appId
	 * @param permissions
     */
	void initWithRequestPermission(Activity activity, String appId, String channelId, String appKey, String os_appId, String[] permissions) {
		APPID = appId;
		OS_APPID = os_appId;
		APPKEY = appKey;
		mActivity = activity;
		CHANNEL_ID = channelId;

		// The ids are stored above, before this check, so onPermissionResume can run init with
		// them later.
		boolean isGranted = PermissionUtils.hasSelfPermissions(activity, permissions);
		if (!isGranted){
			egRequestPermission(activity, permissions);
		}else{
			init(activity, appId, channelId, appKey, os_appId);
		}
	}

	private void egRequestPermission(Activity activity, String[] permissions){
		EGSDKMgr.getInstance().requestPermission(activity, permissions);
	}

	void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults, EGSDK.PermissionResultCallback callback){
		EGSDKMgr.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults, callback);
	}

	/**
	 * 从系统界面回到游戏的回调
	 */
	void onPermissionResume(String[] permissions){
		boolean isGranted = PermissionUtils.hasSelfPermissions(mActivity, permissions);
		// A showPerDialog value of 1 marks the permission resume flow as active; any other value
		// makes this method do nothing.
		if (isGranted && EGSDKMgr.showPerDialog == 1){
			if (EGSDKMgr.cpResumeDialog != null){
				EGSDKMgr.cpResumeDialog.dismiss();
			}
			// Reset to -1 before init so a further resume doesn't run init a second time.
			EGSDKMgr.showPerDialog = -1;
			init(mActivity, APPID, CHANNEL_ID, APPKEY, OS_APPID);
			if (EGSDKMgr.getInstance().permissionResultCallback != null){
				// Request code 0 tells the game the postponed init has finished.
				EGSDKMgr.getInstance().permissionResultCallback.onPermissionResult(0);
			}
		}else if (!isGranted && EGSDKMgr.showPerDialog == 1){
			if (EGSDKMgr.cpResumeDialog != null){
				EGSDKMgr.cpResumeDialog.dismiss();
			}
			// Still missing: the old dialog is dismissed and a fresh one is shown, so only one
			// stays open.
			EGSDKMgr.cpResumeDialog = PermissionUtils.showResumeDialog(mActivity);
			EGSDKMgr.cpResumeDialog.show();
		}
	}

	private void notifyCpLoginCallback(int code, EGUserInfo userInfo) {
		// Without a game callback nothing happens here, not even the welcome screen.
		if (mCPLoginCallback != null) {
			if (userInfo != null && userInfo.thirdAccountType != null) {
				// "3": Facebook, "4": Google
				if (userInfo.thirdAccountType.contentEquals("3"))
					userInfo.thirdNickName = (Fb.getInstance().mLastUser == null ? null : Fb.getInstance().mLastUser.Name);
				else if (userInfo.thirdAccountType.contentEquals("4"))
					userInfo.thirdNickName = (Gp.getInstance().mLastUser == null ? null : Gp.getInstance().mLastUser.Name);
			}
			EGSDKMgr.getInstance().showWelcome(code, userInfo);
			// getCPUserInfo always returns an object, so the game gets a non-null UserInfo here
			// even when userInfo is null; only setUserCancelCallback passes null.
			EGSDK.UserInfo cpuser = getCPUserInfo(userInfo, null);
			mCPLoginCallback.onLoginResult(code, cpuser);
		}
	}

	void setLoginCallback(EGSDK.LoginCallback loginCallback) {
		mCPLoginCallback = loginCallback;
	}

	/**
	 * Called when the login dialog is closed with back; it reports cancel with a null user
	 * straight to the game, bypassing the hook, so auto-login state is untouched.
	 */
	public void setUserCancelCallback() {
		if (mCPLoginCallback != null) {
			mCPLoginCallback.onLoginResult(EGSDK.EG_CODE_CANCEL, null);
		}
	}

	public void login() {
		EGLoginMgr.getInstance().login(mLoginCallbackHook);
	}

	/**
	 * 关联帐号时候登录调用的函数
	 */
	void AssociaAccount() {
		EGLoginMgr.getInstance().AssociaAccount(mLoginCallbackHook);
	}
	
	
	void switchAccount() {
		EGEvent.getInstance().logEvent( mActivity, EGEventName.SWICH_ACCOUNT);
		EGLoginMgr.getInstance().logOut();
		login();
	}

	void logOut() {
		// When no user is logged in, this shows the login entry screen rather than logging out.
		if (!EGLoginMgr.getInstance().isLogined()) {
			EGSDKMgr.getInstance().showLoginEntryView();
		} else {
			EGLoginMgr.getInstance().doLogout();
			EGLoginMgr.getInstance().setAutoLogin(false);
		}
	}

	void bindingUser(EGSDK.BindindCallback bindCallback) {
		if (!EGLoginMgr.getInstance().isLogined()) {
			UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_string_check_no_login"));
		} else {
			//打开绑定界面
			EGSDKMgr.getInstance().checkIsBind(bindCallback);
		}
	}

	/**
	 * 支付接口
	 *
	 * @param payCallback
	 */
	public void pay(Map<String, String> paramsMap, EGSDK.PayCallback payCallback) {
		EGEvent.getInstance().logEvent( mActivity, EGEventName.BEGAIN_PAY);
		// A non-zero result from preparePay stops here without choosing a payment route.
		int payResult = EGPayMgr.getInstance().preparePay(paramsMap, payCallback);
		if (payResult == 0)
			EGPayMgr.getInstance().checkWhitchPay(paramsMap, payCallback);
	}

	/**
	 * 修改SDK窗口Activity对象
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
		Fb.getInstance().setActivity(activity);
		Gp.getInstance().setActivity(activity);
	}
	
	/**
	 * Facebook的生命周期，请不要删除。
	 */
	public void onCreate(Bundle savedInstanceState) {
		Fb.getInstance().onCreate(savedInstanceState);
	}

	/**
	 * Facebook和GooglePlus的生命周期，请不要删除。
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fb.getInstance().onActivityResult(requestCode, resultCode, data);
		Gp.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Facebook的生命周期，请不要删除。
	 */
	void onSaveInstanceState(Bundle outState) {
		Fb.getInstance().onSaveInstanceState(outState);
	}
	
	/**
	 * 返回EGSDK的Activity
	 * 
	 * @return
	 */
	public Activity getContext() {
		return mActivity;
	}

	public String getAppId(){
		return APPID;
	}

	/**
	 * 相当于Activity.onDestory()
	 */
	void destroy() {
		EGSDKMgr.getInstance().destroy();
		// Clearing the singleton makes the next getInstance build a new object; APPID survives
		// because it is static, but the callbacks, activity and other ids are lost until init runs
		// again.
		mInstance = null;
		Fb.getInstance().onDestroy();
	}

	public EGSDK.UserInfo getCPUserInfo(EGUserInfo userInfo, BindInfo bindInfo) {
		//成功之后获取返回的用户信息
		EGSDK.UserInfo cpUser = new EGSDK.UserInfo();
		if (userInfo != null) {
			cpUser.cp_uid = userInfo.uid;
			cpUser.cp_token = userInfo.token;
			cpUser.is_email_bound = userInfo.emailBound;
			cpUser.is_account_bound = userInfo.accountBound;
			cpUser.is_visitor = userInfo.isVisitor;
		}
		return cpUser;
	}

	/**
	 * 解锁Google Play成就
	 */
	void achievementUnlock(String achievementId) {
		GgAchievements.getInstance().achievementUnlock(achievementId);
	}

	/**
	 * 展示googleplay成就
	 */
	void doShowAchievements() {
		GgAchievements.getInstance().doShowAchievements();
	}

	public void onStop() {
		// To Google Play Games Services
		Gp.getInstance().onStop();
		GgAchievements.getInstance().onStop();
	}
	
	public void onStart() {
		 Gp.getInstance().onStart();
	}

	/**
	 * 上传LOG调用
	 * @param log
	 */
	void updateLog(String log) {
		NetWorkMgr.getInstance().doUpdateLog(log);
	}

	/**
	 * 重置设备
	 */
	void resetDevice(){
		LoginMgr.getInstance().resetDevice();
	}
}
