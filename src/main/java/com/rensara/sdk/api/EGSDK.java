/*
 * Public entry point for the game: a lazily created singleton whose methods forward to EGSDKImpl
 * and to the login, advertising, activity and achievements managers. The game calls init or
 * initWithRequestPermission first, then forwards its own activity lifecycle callbacks so the
 * Facebook and Google helpers see them. Results come back through the nested callback interfaces
 * using the integer codes declared here, and login and bind results carry a UserInfo.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.rensara.sdk.mgr.AdvMgr;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGSDKLifeCycle;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.third.google.basegameutils.GgAchievements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EGSDK implements EGSDKLifeCycle {

	private static EGSDK mEGSDK;

	/**
	 * Result codes handed to the callbacks below; EG_CODE_HREF_CANCLE and EG_CODE_USER_LOGOUT
	 * share the value 3, so what 3 means depends on which callback receives it.
	 */
	public static final int EG_CODE_SUCCESS = 0;
	public static final int EG_CODE_CANCEL = 1;
	public static final int EG_CODE_FAIL = 2;
	public static final int EG_CODE_HREF_CANCLE = 3;
	public static final int EG_CODE_USER_LOGOUT = 3; // 用户登出

	public static final int EG_BIND_EMAIL_SUCESS = 4;// 绑定邮箱成功

	public static EGSDK getInstance() {
		if (mEGSDK == null) {
			mEGSDK = new EGSDK();
		}
		return mEGSDK;
	}

	/***
	 * cp初始化
	 * @param activity
	 * @param appID
	 * @param appKey
	 * @param channel
	 * @param osAppId
	 * @param bundle
	 */
	public void init(Activity activity, String appID, String appKey,
			String channel, String osAppId, Bundle bundle) {
		// EGSDKImpl takes channel before appKey, so the arguments are reordered here; passing them
		// in this method's order would store the key as the channel id. onCreate then passes the
		// bundle to the Facebook helper.
		EGSDKImpl.getInstance().init(activity, appID, channel, appKey, osAppId);
		EGSDK.getInstance().onCreate(bundle);
	}

	/***
	 * cp初始化
	 *
	 * @param activity
	 * @param appID
	 * @param appKey
	 * @param channel
	 * @param osAppId
	 * @param bundle
	 * @param permissons
	 */
	public void initWithRequestPermission(Activity activity, String appID, String appKey,
								String channel, String osAppId, Bundle bundle, String[] permissons){
		// If any listed permission is missing, full init is postponed: the impl requests the
		// permissions, and init runs later from onPermissionResume once they are granted.
		EGSDKImpl.getInstance().initWithRequestPermission(activity, appID, channel, appKey, osAppId, permissons);
		EGSDK.getInstance().onCreate(bundle);
	}

	/**
	 * 权限申请的回调 <b>该方法在Activity或者Fragment中的onRequestPermissionsResult调用</b>
	 *
	 * @param activity
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions,
											  @NonNull int[] grantResults, PermissionResultCallback callback) {
		// Must be called from the game's own onRequestPermissionsResult; EGSDKMgr handles the
		// result and reports through callback.
		EGSDKImpl.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults, callback);
	}


	/**
	 *  从系统界面回到游戏时回调
	 */
	public void onPermissionResume(String[] permissions){
		// Call when returning from the system settings screen; it re-checks the permissions and
		// finishes a postponed init if they are now granted.
		EGSDKImpl.getInstance().onPermissionResume(permissions);
	}

	/**
	 * 登录
	 */
	public void login() {
		// Login results pass first through the impl's internal hook, which updates auto-login
		// state, then reach the callback set with setLoginCallback.
		EGSDKImpl.getInstance().login();
	}


	/**
	 * 关联账号的action
	 *
	 */
	public void AssociaAccount() {
		EGSDKImpl.getInstance().AssociaAccount();
	}


	/**
	 * 注册cp登录回调
	 * 
	 * @param loginCallback
	 */
	public void setLoginCallback(LoginCallback loginCallback) {
		// Only one callback is kept; a later call replaces the earlier one.
		EGSDKImpl.getInstance().setLoginCallback(loginCallback);
	}

	/**
	 * 切换账号
	 */
	public void switchAccount() {
		// Logs out and immediately starts a new login through the same hook.
		EGSDKImpl.getInstance().switchAccount();
	}
	
	/**
	 * 注销账号
	 */
	public void logout() {
		// logout and egLogout take the same path; when nobody is logged in it shows the login
		// entry screen instead.
		EGSDKImpl.getInstance().logOut();
	}

	/**
	 * 注销账号 
	 */
	public void egLogout() {
		EGSDKImpl.getInstance().logOut();
	}

	/**
	 * 弹出绑定邮箱框
	 * 
	 * @param bindCallback
	 */
	public void bindingEmail(BindindCallback bindCallback) {
		// Shows a toast instead of the bind screen when no user is logged in.
		EGSDKImpl.getInstance().bindingUser(bindCallback);
	}

	/**
	 * 打开会员中心
	 */
	public void openUCenter() {
		EGLoginMgr.getInstance().floatOpenItemUCenter();
	}

	/**
	 * Login result handed to the game; getCPUserInfo fills uid, token and the three flags, while
	 * bound_type_list starts empty.
	 */
	public static class UserInfo {
		public String cp_token;
		public String cp_uid;
		public boolean is_email_bound = false; //是否绑定邮箱
		public boolean is_account_bound = false; //是否绑定账号
		public boolean is_visitor = false;
		public List<String> bound_type_list = new ArrayList<String>();    //已经绑定的type
	}

	/**
	 * 支付接口
	 * @param paramsMap
	 * @param payCallback
	 */
	public void pay(Map<String, String> paramsMap, PayCallback payCallback) {
		EGSDKImpl.getInstance().pay(paramsMap, payCallback);
	}

	/**
	 * 修改SDK窗口Activity对象
	 */
	public void setActivity(Activity activity) {
		// Also repoints the Facebook and Google helpers at the given activity.
		EGSDKImpl.getInstance().setActivity(activity);
	}

	/**
	 * 设置Activity, 跟setActivity不同之处在于addActivity不会覆盖activit
	 */
	public void addActivity(Activity activity) {
		// Registers the activity with EGSDKMgr without replacing the impl's current activity.
		EGSDKMgr.getInstance().addActivity(activity);
	}

	/**
	 * 连接Google Play游戏账号
	 */
	public void connectGoogle(){
		GgAchievements.getInstance().connectGoogle();
	}

	public interface PermissionResultCallback{
		void onPermissionResult(int requestCode);
	}

	public interface LoginCallback {
		/**
		 * @param code
		 *     EGSDK.EG_CODE_SUCCESS 成功 
		 *     EGSDK.EG_CODE_CANCEL 取消  
		 *	   EGSDK.EG_CODE_FAIL 失败 
		 * @param userInfo
		 */
		void onLoginResult(int code, UserInfo userInfo);
	}

	public interface LoadWebCallback {
		/**
		 * @param code
		 *      EGSDK.EG_CODE_FAIL:加载网页失败(网络错误) 
		 *      EGSDK.EG_CODE_HREF_CANCLE 跳转中断 
		 *      EGSDK.EG_CODE_USER_LOGOUT 用户登出游戏页面
		 */
		void onLoadWebResult(int code);
	}

	public interface BindindCallback {
		/**
		 * @param code
		 *            EGSDK.EG_CODE_SUCCESS 成功 EGSDK.EG_CODE_CANCEL 取消
		 * @param userInfo
		 */
		void onBindResult(int code, UserInfo userInfo);
	}

	public interface PayCallback {
		/**
		 *            EGSDK.EG_CODE_SUCCESS 成功 EGSDK.EG_CODE_CANCEL 取消  EGSDK.EG_CODE_FAIL 支付失败
		 */
		void onPayResult(int code);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// To 管理EGSDKImpl的管理Facebook和GooglePlus的生命周期函数，请不要删除
		EGSDKImpl.getInstance().onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forward the game's onActivityResult here so Facebook and Google sign-in results are
		// delivered.
		EGSDKImpl.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// To 管理EGSDKImpl的管理Facebook和GooglePlus的生命周期函数，请不要删除
		EGSDKImpl.getInstance().onSaveInstanceState(outState);
	}

	// 相当于Activity的onDestory()
	public void destroy() {
		// Also drops the impl singleton, so later calls get a fresh EGSDKImpl with no callbacks or
		// activity until init runs again.
		EGSDKImpl.getInstance().destroy();
	}

	@Override
	public void onStop() {
		// To 管理EGSDKImpl的管理Facebook和GooglePlus的生命周期函数，请不要删除
		EGSDKImpl.getInstance().onStop();
	}


	/**
	 * 解锁Google Play成就
	 */
	public void achievementUnlock(String achievementId){
		EGSDKImpl.getInstance().achievementUnlock(achievementId);
	}

	/**
	 * 更新log信息
	 * @param log
     */
	public void updateLog(String log){
		EGSDKImpl.getInstance().updateLog(log);
	}

	/**
	 * 展示googleplay成就
	 */
	public void doShowAchievements() {
		EGSDKImpl.getInstance().doShowAchievements();
	}

	@Override
	public void onStart() {
		// Starts the Google helper's lifecycle; pair with onStop.
		EGSDKImpl.getInstance().onStart();
	}

	/**
	 * 打开活动界面
	 */
	public void openActivityPage(Map<String, Object> paramsMap) {
		AdvMgr.getInstance().openActivityPage(paramsMap);
	}

	/**
	 * 打开平台广告
	 * @param callback
	 *
	 */
	public void openAdvertise(Activity activity, LoadWebCallback callback) {
		AdvMgr.getInstance().openAdvertise(activity, callback);
	}

	/**
	 * 打开公告
	 */
	public void openAnnouce(Activity activity, LoadWebCallback callback) {
		AdvMgr.getInstance().openAnnouce(activity, callback);
	}

	/**
	 * 只打开链接
	 * @param url 跳转链接
	 * @param callback 回调
	 */
	public void openHrefWeb(Activity activity, String url, LoadWebCallback callback) {
		AdvMgr.getInstance().openHrefWeb(activity, url, callback);
	}

	public void resetDevice(){
		// Delegates the device reset to LoginMgr.
		EGSDKImpl.getInstance().resetDevice();
	}
}
