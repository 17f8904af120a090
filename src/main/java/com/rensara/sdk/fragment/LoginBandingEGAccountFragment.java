/*
 * Dialog fragment where a user signed in another way binds an email-style account by typing an
 * account and password. The bind button validates the input and calls bind2Account. On success the
 * callback logs the event and, through BaseFragment.getTokenByBindAcc, fetches a token and user
 * info for the new account. A token error re-authenticates by device and retries the bind.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.rensara.event.EGEventName;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.bean.TokenInfo;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.LoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * 第三方绑定账号
 * 
 */
@SuppressLint("NewApi")
public class LoginBandingEGAccountFragment extends BaseFragment {
	
	private static String TAG = "LoginBandingEGAccountFragment";
	
	private ImageView closeBtn;
	private Button bandingBtn;
	private EditText pwdEt;
	private EditText accountEt;
	
	
	private Activity mActivity;
	private View view;
	private String account; 
	private String pwd;
	/**
	 * Separate from BaseFragment's count; it limits bind retries only.
	 */
	private  int count = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// mActivity must be set before the getView lookups below.
		mActivity = getActivity();
		
		view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_account_banding_eg_fragment_layout"), null);
		
		bandingBtn = (Button) getView("eg_new_pay_reg_or_banding_btn");
		pwdEt = (EditText) getView("eg_new_pay_reg_banding_input_pwd_et");
		accountEt = (EditText) getView("eg_new_pay_reg_banding_account_et");
		closeBtn = (ImageView)getView("eg_new_bind_eg_close_btn");
		
		return view;
	}

	/**
	 * Works only after view is inflated in onCreateView; earlier calls hit a null view.
	 */
	private View getView(String name) {
		return view.findViewById(RUtils.getViewId(mActivity, name));
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Listeners are attached here, after onCreateView has created the widgets.
        initListeners();
        
    }
    
	private void initListeners(){
		
		EGUtil.log(TAG, "initListeners...");
		
		bandingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwd = pwdEt.getText().toString();
				account = accountEt.getText().toString();
				
				String inputValidErr = EGUtil.checkRegisterPwd(context, account, pwd);
				
				if(inputValidErr != null){
					UiUtil.showToast(context, inputValidErr);
				}else{
					UiUtil.showLoading(context);
					// Each click starts a fresh retry budget for the callback.
					count = 1;
					NetWorkMgr.getInstance().bind2Account(account, EGUtil.md5(pwd), callback);
				}
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the game opened the binding, closing reports a cancel and ends the
				// activity; otherwise the dialog goes back to the "Related" fragment.
				if(EGLoginMgr.getInstance().isGameBindEG){
					EGSDKMgr.getInstance().notifyBindFinalResult(EGSDK.EG_CODE_CANCEL,null);
					mActivity.finish();
				}else{
					NewMainDialogActivity.getInstance().createFragmentForDialog("Related");
				}
			}
		});
	}
	
	private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
		
		@Override
		public void onResult(int code,NetWorkMgr.NetworkResult result) {
			if (code == 0) {
				// The shared EGEvent picks which of the two success event names to log.
				egEvent.EventBindBySdkOrGame(context, EGEventName.BIND_EG_FROM_GAME_SUCCESS, EGEventName.BIND_EG_FROM_SDK_SUCCESS);
				
				// SG is recorded as the last login type before the token fetch, and BaseFragment's
				// callbacks read it.
				EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_SG);
				getTokenByBindAcc("bind",account,pwd);
			}else if(code == StateCodeUtil.ACCESS_TOKEN_ERROR && count++ < 3){
				// token失效时先用设备重新获取token，再重试绑定（最多两次）
				NetWorkMgr.getInstance().getTokenDevice(new EGCallback.GetTokenCallback() {
					@Override
					public void onTokenResult(int code, TokenInfo tokenInfo) {
						if(code == 0){
							LoginMgr.getInstance().saveTokenInfo(tokenInfo,context);
							EGUtil.log(TAG, "uid = " + tokenInfo.getUid());
							// Reuses this same callback, so the retried bind's result comes back
							// through these branches.
							NetWorkMgr.getInstance().bind2Account(account,EGUtil.md5(pwd),callback);
						}else{
							UiUtil.dissmissLoading(context);
							UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
						}
					}
				});
			}else {
				UiUtil.dissmissLoading(context);
				UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
			}
		}
	};
	
}
