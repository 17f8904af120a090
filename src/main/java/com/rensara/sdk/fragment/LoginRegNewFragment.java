/*
 * Registers a new account from a username and password, then signs in with the result. The input
 * is validated, the md5 of the password is sent to the register request, and the returned token is
 * saved. The user info is then fetched with that token. A successful fetch is passed to
 * handleRegOrBindRegGetUserInfo in "reg" mode. Access-token errors retry through getTokenByBindAcc
 * up to twice.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.event.EGEventName;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.bean.TokenInfo;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.LoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

@SuppressLint("DefaultLocale")
public class LoginRegNewFragment extends BaseFragment {
	private static final String TAG = "LoginRegNewFragment";
	private View view;

	private EditText et_username;
	private EditText et_pwd;
	private Button reg_btn;

	private String username;
	private String pwd;
	private String md5Pwd;

	/**
	 * Counts token attempts for one registration. It caps the access-token retries in
	 * regGetUserinfo.
	 */
	private int count = 1;

	private Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_account_reg_fragment_layout"), null);
		reg_btn = (Button) getView("eg_reg_btn_register");
		et_username = (EditText) getView("eg_reg_et_input_username");
		et_pwd = (EditText) getView("eg_reg_et_input_pwd");
		return view;
	}

	private View getView(String name) {
		return view.findViewById(RUtils.getViewId(mActivity, name));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Listeners are attached before the superclass call, and the header is painted with the
		// Reg tab active.
		initListeners();
		changeHeaderListeners();
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint("NewApi")
	private void initListeners() {
		// Auto-login is turned off when the screen is built and again on every register attempt.
		EGLoginMgr.getInstance().setAutoLogin(false);
		reg_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				egEvent.logEvent(context, EGEventName.EG_REGIST_CLICK);
				doReg();
			}
		});

	}

	private void doReg() {
		EGLoginMgr.getInstance().setAutoLogin(false);
		username = et_username.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		// Invalid input is only toasted: no loading dialog is shown and no request is sent.
		String inputValidErr = EGUtil.checkRegisterPwd(context, username, pwd);
		if (inputValidErr != null) {
			UiUtil.showToast(context , inputValidErr);
		} else {
			md5Pwd = EGUtil.md5(pwd);
			UiUtil.showLoading(context);
			reqRegAcc(username, pwd);
		}
	}

	/**
	 * Sends the username with md5(pwd). The plain pwd is kept for the follow-up calls. On code 0
	 * it records the login type, saves the token and chains to regGetUserinfo, leaving the loading
	 * dialog for that step to dismiss. Any other code dismisses loading, disables auto-login and
	 * toasts the code's message.
	 */
	private void reqRegAcc(final String username, final String pwd) {
		NetWorkMgr.getInstance().registAcc(username, EGUtil.md5(pwd), new EGCallback.GetTokenCallback() {
			@Override
			public void onTokenResult(int code, TokenInfo tokenInfo) {
				if (code == 0) {
					EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_SG);
					LoginMgr.getInstance().saveTokenInfo(tokenInfo, context);
					regGetUserinfo(tokenInfo, tokenInfo.getId(), username, pwd);
				} else {
					UiUtil.dissmissLoading(context);
					EGLoginMgr.getInstance().setAutoLogin(false);
					UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
				}
			}
		});
	}

	/**
	 * Loads the new account's user info with the token id. On success it marks the user as not a
	 * visitor, attaches the token and hands off in "reg" mode.
	 */
	private void regGetUserinfo(final TokenInfo tokenInfo, final String token, final String username,
			final String pwd) {
		NetWorkMgr.getInstance().getUserInfo(tokenInfo.getUid(), token, new EGCallback.LoginCallback() {
			@Override
			public void onLoginResult(int code, EGUserInfo userInfo) {
				UiUtil.dissmissLoading(context);
				if (code == 0) {
					userInfo.isVisitor = false;
					userInfo.token = token;
					handleRegOrBindRegGetUserInfo("reg", username, pwd, code, userInfo);
				} else if (code == StateCodeUtil.ACCESS_TOKEN_ERROR) {
					// Retry trace: count 1 and count 2 each trigger another token request, raising
					// count to 2 and then 3. The third access-token error shows the message and
					// resets count to 1.
					if (count >= 3) {
						UiUtil.dissmissLoading(context);
						EGLoginMgr.getInstance().setAutoLogin(false);
						UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
						count = 1;
					} else if (count > 0) {
						// The account exists now: a new token by name, then the user info again.
						getTokenByBindAcc("reg", username, pwd);
						++count;
					}
				} else {
					UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void changeHeaderListeners() {
		final LinearLayout left_ll = (LinearLayout) getView("eg_new_fragment_header_left_btn");
		final TextView left_tv = (TextView) getView("eg_new_fragment_header_left_tv");
		final LinearLayout right_ll = (LinearLayout) getView("eg_new_fragment_header_right_btn");
		final TextView right_tv = (TextView) getView("eg_new_fragment_header_right_tv");

		final int selected = RUtils.getColor(context, "eg_color_title_main_white");
		final int unSelected = RUtils.getColor(context, "eg_color_edt_hint_or_tips_gray");

		final Drawable bg_selected = RUtils.getDrawable(context, "eg_new_login_header_selected");
		final Drawable bg_selected_right = RUtils.getDrawable(context, "eg_new_login_header_selected_right");

		left_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				left_ll.setBackground(bg_selected);
				left_tv.setTextColor(unSelected);
				right_ll.setBackground(null);
				right_tv.setTextColor(selected);
				NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
			}
		});
		right_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				right_ll.setBackground(bg_selected_right);
				right_tv.setTextColor(unSelected);
				left_ll.setBackground(null);
				left_tv.setTextColor(selected);
				NewMainDialogActivity.getInstance().createFragmentForDialog("Reg");
			}
		});

		// Paints the initial state with the right (Reg) tab highlighted, because this fragment is
		// the registration view.
		right_ll.setBackground(bg_selected_right);
		right_tv.setTextColor(unSelected);
		left_ll.setBackground(null);
		left_tv.setTextColor(selected);

	}

}
