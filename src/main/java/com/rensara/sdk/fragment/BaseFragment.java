/*
 * Base fragment for the SDK login dialogs: it caches the host activity and resources and picks
 * language-specific button images. It also holds the shared finish-login steps that subclasses
 * call once a network request succeeds. A token request leads through mGetTokenCallback or
 * handleRegOrBindRegToken to a user-info request, and then to EGLoginMgr.notifyLoginDone. Success
 * paths usually finish the host activity before notifying.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rensara.event.EGEventName;
import com.rensara.event.EGEvent;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.bean.TokenInfo;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.LoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.sdk.third.facebook.FbAppEvent;
import com.rensara.sdk.third.firebase.FirebaseEvent;
import com.rensara.sdk.third.google.Gp;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * 基类Fragment
 *
 */
@SuppressLint("NewApi")
public class BaseFragment extends Fragment {
	private static String TAG = BaseFragment.class.getSimpleName(); 
	
	protected Activity context;
	protected Resources res;
	
	protected EGEvent egEvent;
	/**
	 * Retry counter for handleRegOrBindRegToken only; subclasses declaring their own count field
	 * do not share it.
	 */
	private  int count = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EGUtil.log(TAG, "--->onCreate");
		
		// context and res are null until onCreate runs, so every helper below must be called after
		// it.
		context = this.getActivity();
		res = context.getResources();
		egEvent = EGEvent.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		EGUtil.log(TAG, "--->onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
		EGUtil.log(TAG, "--->onActivityCreated");
		
	}
	/**
	 * Swaps in the back image for every language except zh-CN, which keeps the button's existing
	 * background.
	 */
	public void setBackImage(ImageButton btn){
		Drawable backImage = RUtils.getDrawable(context, "eg_new_find_pwd_back_bg");
		if(!EGUtil.getLanguage(context).equalsIgnoreCase("zh-CN")){
			btn.setBackground(backImage);
		}
	}
	/**
	 * i indexes getLoginImageNames(), so it must be 0 to 3; getRelateImageNames() used by
	 * setRelateImage has only 0 to 2.
	 */
	protected void setLoginImage(LinearLayout ll,int i){
		ll.setBackground(RUtils.getDrawable(context, getLoginImageNames()[i]));
	}
	protected void setRelateImage(LinearLayout ll,int i){
		ll.setBackground(RUtils.getDrawable(context, getRelateImageNames()[i]));
	}
	/**
	 * Starts from the English names and overwrites slots 0, 1 and 3 for vi-VN, zh-TW/zh-HK, th-TH
	 * and zh-CN; slot 2 is the same for every language, and any other language keeps English.
	 */
	private String[] getLoginImageNames() {
		String[] imgNameArray = new String[] { "eg_new_login_entry_hiho_en",
				"eg_new_login_entry_fb_en", "hiho_google_login_and_relate_bg",
				"eg_new_login_entry_guest_en" };
		String language = EGUtil.getLanguage(context);
		EGUtil.log(TAG, "language:" + language);
		if (language.equalsIgnoreCase("vi-VN")) {
			imgNameArray[0] = "eg_new_login_entry_hiho_vi";
			imgNameArray[1] = "eg_new_login_entry_fb_vi";
			imgNameArray[3] = "eg_new_login_entry_guest_vi";
		} else if (language.equalsIgnoreCase("zh-TW")
				|| language.equalsIgnoreCase("zh-HK")) {
			imgNameArray[0] = "eg_new_login_entry_eg";
			imgNameArray[1] = "eg_new_login_etry_fb_bg";
			imgNameArray[3] = "eg_login_switch_guest_bg";
		} else if (language.equalsIgnoreCase("th-TH")) {
			imgNameArray[0] = "eg_new_login_entry_hiho_th";
			imgNameArray[1] = "eg_new_login_entry_fb_th";
			imgNameArray[3] = "eg_new_login_entry_guest_th";
		} else if (language.equalsIgnoreCase("zh-CN")) {
			imgNameArray[0] = "eg_new_login_entry_hiho_cn";
			imgNameArray[1] = "eg_new_login_entry_fb_cn";
			imgNameArray[3] = "eg_new_login_entry_guest_cn";
		}
		return imgNameArray;
	}
	private String[] getRelateImageNames() {
		String[] imgNameArray = new String[] { "eg_new_relate_hiho_en",
				"eg_new_relate_fb_en", "hiho_google_login_and_relate_bg" };
		String language = EGUtil.getLanguage(context);

		if (language.equalsIgnoreCase("vi-VN")) {
			imgNameArray[0] = "eg_new_relate_hiho_vi";
			imgNameArray[1] = "eg_new_relate_fb_vi";
		} else if (language.equalsIgnoreCase("zh-TW")
				|| language.equalsIgnoreCase("zh-HK")) {
			imgNameArray[0] = "eg_new_relate_seasun_bg";
			imgNameArray[1] = "eg_new_relate_fb_bg";
		} else if (language.equalsIgnoreCase("th-TH")) {
			imgNameArray[0] = "eg_new_relate_hiho_th";
			imgNameArray[1] = "eg_new_relate_fb_th";
		} else if (language.equalsIgnoreCase("zh-CN")) {
			imgNameArray[0] = "eg_new_relate_hiho_cn";
			imgNameArray[1] = "eg_new_relate_fb_cn";
		}

		return imgNameArray;
	}

	private void logEgEventByType(EGUserInfo userInfo){
		// thirdAccountType must hold a number; a null or non-numeric value makes Integer.valueOf
		// throw, and types other than guest, FB and GP log nothing.
		switch (Integer.valueOf(userInfo.thirdAccountType)) {
			case LoginMgr.LOGIN_TYPE_GUEST:
				egEvent.logEvent(context, EGEventName.GUEST_LOGIN_SUCCESS);
				break;
			case LoginMgr.LOGIN_TYPE_FB:
				egEvent.logEvent(context, EGEventName.FB_LOGIN_SUCCESS);
				break;
			case LoginMgr.LOGIN_TYPE_GP:
				egEvent.logEvent(context, EGEventName.GP_LOGIN_SUCCESS);
				break;
		}
	}
	/**
	 * Saves the new account as the default with two digests, md5(pwd + name) and md5(pwd), enables
	 * auto-login as SG type, then reports the login and logs registration to Facebook and
	 * Firebase.
	 */
	public void regAccDone(String name, String pwd, int code, EGUserInfo uinfo) {
        AccountMgr.Account acc = new AccountMgr.Account(name, 
                EGUtil.md5(pwd + name), EGUtil.md5(pwd), "0");
        AccountMgr.getInstance().addDefault(acc);
        
        EGLoginMgr.getInstance().setAutoLogin(true);
        EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_SG);
        EGLoginMgr.getInstance().notifyLoginDone(code, uinfo);
        FbAppEvent.logRegEventWithParams(context, "EGAccount");
		FirebaseEvent.getInstance().firelogRegEventByAcc();
    }
	public  void notifyFastLoginByFragment(int code,EGUserInfo egUserInfo){
		EGLoginMgr.getInstance().setAutoLogin(true);
		// Parses thirdAccountType the same way as logEgEventByType, so the same numeric-string
		// precondition applies.
		EGLoginMgr.getInstance().setLastLoginType(Integer.valueOf(egUserInfo.thirdAccountType));
		logEgEventByType(egUserInfo);
		context.finish();
		EGLoginMgr.getInstance().notifyLoginDone(code, egUserInfo);
	}
	public void handleRegOrBindRegGetUserInfo(String type,String account,String pwd,int code,EGUserInfo egUserInfo){
    	AccountMgr.Account acc = new AccountMgr.Account(account,EGUtil.md5(pwd + account), EGUtil.md5(pwd), "0");
    	AccountMgr.getInstance().addDefault(acc);
		EGLoginMgr.getInstance().setAutoLogin(true);
		EGLoginMgr.getInstance().notifyLoginDone(code, egUserInfo);
		// "payBind" keeps the activity open so the pay view can show the binding-success state;
		// "bind" closes and toasts; any other type just closes.
		if (!"payBind".equals(type))
			context.finish();
		if ("bind".equals(type)) {
			UiUtil.showToast(context, RUtils.getString(context, "eg_new_pay_banding_header"));
	       }
		if ("payBind".equals(type)) {
			UiUtil.showToast(context, RUtils.getString(context, "eg_new_pay_banding_header"));
			EGPointPay.showView(EGPreference.getCfgThirdPay(context), EGPointPay.EGPOINT_PAY_BANDING_SUCCES);
	       }
		egEvent.logEvent(context, EGEventName.EG_REGIST_LOGIN_SUCCESS);
		FbAppEvent.logRegEventEGAcc(context);
		FirebaseEvent.getInstance().firelogRegEventByAcc();
    }

	/**
	 * The password goes to the server as md5(pwd); the result is handled by
	 * handleRegOrBindRegToken with the same type, account and pwd.
	 */
	protected void getTokenByBindAcc(final String type, final String account, final String pwd){
		NetWorkMgr.getInstance().getTokenAccount(account, EGUtil.md5(pwd),
				new EGCallback.GetTokenCallback() {
					@Override
					public void onTokenResult(int code, TokenInfo tokenInfo) {
						handleRegOrBindRegToken(type,account,pwd,code,tokenInfo);
					}
				});
	}

	private void handleRegOrBindRegToken(final String type, final String account, final String pwd, int code, TokenInfo tokenInfo) {
		if(code == 0){
			// The token is saved before the user-info request, which uses its uid and id.
			LoginMgr.getInstance().saveTokenInfo(tokenInfo,context);
			final String token = tokenInfo.getId();
			NetWorkMgr.getInstance().getUserInfo(tokenInfo.getUid(), token, new EGCallback.LoginCallback() {
				@Override
				public void onLoginResult(int code, EGUserInfo userInfo) {
					UiUtil.dissmissLoading(context);

					if(code == 0){
							// On success the user is marked non-visitor and given the token just
							// fetched before the shared finish step runs.
							userInfo.isVisitor = false;
							userInfo.token = token;
							handleRegOrBindRegGetUserInfo(type, account, pwd, code, userInfo);
					}else if(code == StateCodeUtil.ACCESS_TOKEN_ERROR){
						// 最多重试获取token两次，之后通知登录失败
						if(count >= 3){
							UiUtil.dissmissLoading(context);
							EGLoginMgr.getInstance().notifyLoginDone(EGSDK.EG_CODE_FAIL, null);
							count = 1;
						}else{
							if(count > 0){
								getTokenByBindAcc(type,account,pwd);
								++count;
							}
						}
					}else{
						EGLoginMgr.getInstance().setAutoLogin(false);
						EGLoginMgr.getInstance().notifyLoginDone(EGSDK.EG_CODE_FAIL, null);
						UiUtil.showToast(context,StateCodeUtil.getStringByCode(context, code));
					}
				}
			});
		}else{
			// A failed token request only clears loading and toasts; the login manager is not
			// notified here.
			UiUtil.dissmissLoading(context);
			UiUtil.showToast(context,StateCodeUtil.getStringByCode(context, code));
		}
	}

	/**
	 * Shared token handler: on success it saves the token and chains into mLoginCallBack through
	 * getUserInfo; CODE_FAIL gets a dedicated message and other codes a generic one.
	 */
	public EGCallback.GetTokenCallback mGetTokenCallback = new EGCallback.GetTokenCallback() {
		@Override
		public void onTokenResult(int code, TokenInfo tokenInfo) {
			 EGUtil.log(TAG, TAG + "loginInUI:code=" + code);
			UiUtil.dissmissLoading(context);
			if (code == 0) {
				LoginMgr.getInstance().saveTokenInfo(tokenInfo,context);
				UiUtil.showLoading(context);
				NetWorkMgr.getInstance().getUserInfo(tokenInfo.getUid(), tokenInfo.getId(), mLoginCallBack);
			} else if (code == StateCodeUtil.CODE_FAIL) {
				UiUtil.showToast(context, RUtils.getString(context, "eg_new_error_get_fb_login_tips"));
			} else {
				UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
			}
		}
	};

	public EGCallback.LoginCallback mLoginCallBack = new EGCallback.LoginCallback() {
		@Override
		public void onLoginResult(int code, EGUserInfo userInfo) {
			UiUtil.dissmissLoading(context);
			if (code == 0) {
				EGLoginMgr.getInstance().setAutoLogin(true);
				// Visitor status comes from the last login type recorded in EGLoginMgr, not from
				// the server response.
				if (EGLoginMgr.getInstance().getLastLoginType() == LoginMgr.LOGIN_TYPE_GUEST) {
					userInfo.isVisitor = true;
				} else {
					userInfo.isVisitor = false;
				}
				if (EGLoginMgr.getInstance().getLastLoginType() == LoginMgr.LOGIN_TYPE_GP) {
					Gp.getInstance().revokeAccess();
				}
				// The token is read back from the file written by saveTokenInfo, and longUid is
				// stored for later use.
				userInfo.token = EGFileUtils.readString(context,EGFileUtils.EG_SDK_TOKENID);
				EGFileUtils.saveString(context, EGFileUtils.EG_SDK_UID,userInfo.longUid);
				EGUtil.log(TAG, "relate = " + userInfo.isVisitor + userInfo.longUid);
				EGUtil.log(TAG, "code = " + code + userInfo.isVisitor + userInfo.uid);
				context.finish();
				EGLoginMgr.getInstance().notifyLoginDone(code, userInfo);
			} else if (code == StateCodeUtil.ACCESS_TOKEN_ERROR) {
				EGLoginMgr.getInstance().setAutoLogin(false);
				// An expired token turns auto-login off and restarts the SDK login flow.
				EGSDKImpl.getInstance().login();
				// The fragment may have been detached by the time the response arrives, so the
				// toast is shown only if an activity is still attached.
				if(getActivity() != null){
					UiUtil.showToast(context, StateCodeUtil.getStringByCode(getActivity(), code));
				}
			} else {
				EGLoginMgr.getInstance().setAutoLogin(false);
				if(getActivity() != null){
					UiUtil.showToast(context, StateCodeUtil.getStringByCode(getActivity(), code));
				}
			}
		}
	};
}
