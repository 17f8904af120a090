/*
 * Shows the account sign-in screen: a saved account can be picked and submitted with a masked
 * password, or a new name and password can be typed and validated. A login request first fetches a
 * token with the hashed password and then fetches the user info with that token. On success the
 * account is saved as the default, login completion is reported and the host activity closes. The
 * password field showing "********" and the Account stored in the username field's tag together
 * mark a saved account. Editing the username clears both, so typed input never reuses saved
 * credentials.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.event.EGEventName;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.bean.TokenInfo;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.AccountMgr.Account;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.LoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.List;

@SuppressLint("NewApi")
public class LoginNewLoginFragment extends BaseFragment {

	private static final String TAG = "LoginNewLoginFragment";
	private View view;

	private EditText account_username;
	private EditText account_pwd;
	private Button forgetPwd;
	private Button egLogin;

	/**
	 * Counts token fetches for one login. The user-info callback uses it to cap retries after an
	 * access-token error.
	 */
	private int count = 1;

	private Activity mActivity;
	private LinearLayout list_ll;
	private PopupWindow popupWindow;
	private RelativeLayout popList;
	/**
	 * Holds the account being logged in between the token request and the user-info callback. It
	 * is saved as the default and reset to null only after the user info loads.
	 */
	private Account item_login;
	private ImageButton backBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The activity is cached here because getView() resolves view ids through it.
		mActivity = getActivity();
		view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_account_login_fragment_layout"), null);

		account_username = (EditText) getView("eg_new_account_login_username");
		account_pwd = (EditText) getView("eg_new_account_login_pwd");
		// The default typeface is set before the password transformation, so the masked field uses
		// the same font as the username field.
		account_pwd.setTypeface(Typeface.DEFAULT);
		account_pwd.setTransformationMethod(new PasswordTransformationMethod());
		egLogin = (Button) getView("eg_new_account_login_eglogin");
		forgetPwd = (Button) getView("eg_new_account_login_forgetpwd");
		list_ll = (LinearLayout) getView("eg_new_login_list_ll");
		popList = (RelativeLayout) getView("eg_new_egaccount_list_image_btn");
		backBtn = (ImageButton) getView("eg_new_login_back_btn");

		return view;
	}

	private View getView(String name) {
		return view.findViewById(RUtils.getViewId(mActivity, name));
	}

	/**
	 * Reads the form and picks the credentials to submit. The exact text "********" plus an
	 * Account in the username tag means the user kept a saved account, so its stored hashes are
	 * reused. Any other input is validated and hashed afresh. Validation errors are toasted and no
	 * request is sent.
	 */
	private void loginOperator() {
		String account = account_username.getText().toString().trim();
		String pwd = account_pwd.getText().toString().trim();
		if ("********".equals(pwd) && account_username.getTag() != null) {
			item_login = (Account) account_username.getTag();
			EGUtil.log(TAG, "item_login " + item_login);
		} else {
			String inputValidErr = EGUtil.checkLoginNamePwd(mActivity, account, pwd);
			if (inputValidErr != null) {
				UiUtil.showToast(mActivity, inputValidErr);
				return;
			} else {
				// A fresh Account carries two hashes: new_pwd is md5(pwd) and old_pwd is md5(pwd +
				// account). For example, account "ann" with password "x" stores md5("x") and
				// md5("xann"). Only new_pwd is sent for the token.
				item_login = new Account();
				item_login.account = account;
				item_login.new_pwd = EGUtil.md5(pwd);
				item_login.old_pwd = EGUtil.md5(pwd + account);
			}
		}
		UiUtil.showLoading(mActivity);
		getTokenByAcc(item_login.account, item_login.new_pwd);
	}

	/**
	 * Requests a token for the account and password hash. On code 0 it records the login type,
	 * saves the token and chains to the user-info request, which keeps the loading dialog up.
	 * Every failure branch dismisses the loading dialog itself.
	 */
	private void getTokenByAcc(final String account, final String pwd) {
		NetWorkMgr.getInstance().getTokenAccount(account, pwd, new EGCallback.GetTokenCallback() {
			@Override
			public void onTokenResult(int code, TokenInfo tokenInfo) {
				if (code == 0) {
					EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_SG);
					LoginMgr.getInstance().saveTokenInfo(tokenInfo, context);
					getEgLoginUserinfo(tokenInfo, tokenInfo.getId(), account, pwd);
				} else if (code == StateCodeUtil.CODE_FAIL) {
					UiUtil.dissmissLoading(context);
					UiUtil.showToast(context, RUtils.getString(context, "fb_txt_login_fail"));
				} else {
					UiUtil.dissmissLoading(context);
					// Any other failure turns auto-login off so the stored account is not retried
					// automatically.
					EGLoginMgr.getInstance().setAutoLogin(false);
					Account itemAccount = AccountMgr.getInstance().getDefault();
					// On a wrong password, the saved password is deleted only if the failed
					// account is the stored default. This stops the masked default from
					// resubmitting a stale hash.
					if (code == StateCodeUtil.PWD_ERROR) {
						if (itemAccount != null) {
							if (item_login != null) {
								if (item_login.account.equals(itemAccount.account)) {
									AccountMgr.getInstance().delDefaultPwd();
								}
							}
						}
						// The field is cleared through runOnUiThread so the view is changed on the
						// UI thread, whatever thread runs the callback.
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								account_pwd.setText(null);
							}
						});
					}
					UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
				}
			}
		});
	}

	/**
	 * Fetches the user info with the token id from tokenInfo.getId(). Access-token errors loop
	 * back to getTokenByAcc with the same account and hash.
	 */
	private void getEgLoginUserinfo(final TokenInfo tokenInfo, final String token, final String account,
			final String pwd) {
		NetWorkMgr.getInstance().getUserInfo(tokenInfo.getUid(), token, new EGCallback.LoginCallback() {
			@Override
			public void onLoginResult(int code, EGUserInfo userInfo) {
				UiUtil.dissmissLoading(context);
				if (code == 0) {
					// item_login is saved as the default and then reset to null, so a later
					// callback cannot save it again.
					if (item_login != null) {
						AccountMgr.getInstance().addDefault(item_login);
					}
					item_login = null;
					EGLoginMgr.getInstance().setAutoLogin(true);
					EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_SG);
					userInfo.isVisitor = false;
					userInfo.token = token;
					EGLoginMgr.getInstance().notifyLoginDone(code, userInfo);
					// Finishing the host activity closes the login dialog once login completion
					// has been reported.
					context.finish();
				} else if (code == StateCodeUtil.ACCESS_TOKEN_ERROR) {
					// Retry trace: the first token error with count 1 retries and sets count to 2.
					// The second retries and sets it to 3. The third gives up, reports failure
					// with a null user and resets count to 1. That allows at most two extra token
					// requests.
					if (count >= 3) {
						UiUtil.dissmissLoading(context);
						EGLoginMgr.getInstance().setAutoLogin(false);
						UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
						EGLoginMgr.getInstance().notifyLoginDone(code, null);
						count = 1;
					} else if (count > 0) {
						getTokenByAcc(account, pwd);
						++count;
					}
				} else {
					UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The listeners, including the username text watcher, are attached here. That happens
		// before onResume runs initLoginInput.
		initListeners();
		changeHeaderListeners();
		super.onActivityCreated(savedInstanceState);
		setBackImage(backBtn);
	}

	/**
	 * Fills the form from the stored default account. The username text is set first because the
	 * text watcher then clears the password and the tag. The masked password and the tag are
	 * written after it, so they survive.
	 */
	private void initLoginInput() {
		Account itemAccount = AccountMgr.getInstance().getDefault();
		if (itemAccount != null && !TextUtils.isEmpty(itemAccount.account)) {
			account_username.setText(itemAccount.account);
			if (!TextUtils.isEmpty(itemAccount.new_pwd)) {
				// "********" is only a display marker for a stored hash. loginOperator checks for
				// it together with the tag.
				account_pwd.setText("********");
			} else {
				account_pwd.setText(null);
			}
			account_username.setTag(itemAccount);
		}
	}

	@Override
	public void onResume() {
		initLoginInput();
		super.onResume();
	}

	private void initListeners() {
		EGUtil.log(TAG, "LoginNewLoginFragment--------->initListeners");
		// Auto-login is turned off whenever this screen builds its listeners.
		EGLoginMgr.getInstance().setAutoLogin(false);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back target depends on isBackLoginHad: it is "SwitchHad" when set and
				// "Loginentry" otherwise.
				if (EGLoginMgr.getInstance().isBackLoginHad) {
					NewMainDialogActivity.getInstance().createFragmentForDialog("SwitchHad");
				} else {
					NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
				}
			}
		});

		forgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "LoginNewLoginFragment----> forget password btn");
				NewMainDialogActivity.getInstance().createFragmentForDialog("Email");

			};
		});

		egLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clickLimit() throttles the login button so quick repeat taps send no duplicate
				// requests.
				if (clickLimit() == false) {
					EGUtil.log(TAG, "eg login");
					egEvent.logEvent(mActivity, EGEventName.EG_LOGIN_CLICK);
					loginOperator();
				}
			}
		});

		// Any edit to the username, including programmatic setText, empties the password and drops
		// the saved Account tag. Callers that restore a saved account must set the text before the
		// password and tag.
		account_username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				account_pwd.setText("");
				account_username.setTag(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		popList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a new dropdown of saved accounts on every tap. The adapter wraps
				// AccountMgr's mAccounts list object directly.
				ListView lv = new ListView(context);
				lv.setBackgroundResource(RUtils.getDrawId(context, "eg_new_account_list_unselected"));
				lv.setVerticalScrollBarEnabled(false);
				AccountAdapter adapter = new AccountAdapter(AccountMgr.getInstance().mAccounts);
				lv.setAdapter(adapter);
				// The popup is as wide as the input row and 3.5 rows tall. For example, a 120 px
				// row gives (int)(120 * 3.5) = 420 px.
				popupWindow = new PopupWindow(lv, list_ll.getWidth(), (int) (list_ll.getHeight() * 3.5));
				popupWindow.setOutsideTouchable(true);
				// A background drawable is set together with outside-touchable and focusable, so
				// touches outside the popup can dismiss it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setFocusable(true);
				popupWindow.showAsDropDown(list_ll, 0, 0);
			}
		});
	}

	private long lastClick;

	/**
	 * Returns true, and blocks the click, when less than or equal to 1000 ms have passed since the
	 * last accepted click. Only accepted clicks update lastClick. With an accepted click at t=0,
	 * taps at 800 and 1000 are blocked and a tap at 1200 is accepted.
	 */
	private boolean clickLimit() {
		if (System.currentTimeMillis() - lastClick <= 1000) {
			return true;
		}
		lastClick = System.currentTimeMillis();
		return false;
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

	}

	/**
	 * Lists the saved accounts in the dropdown. Its list is the same object it was given, so row
	 * removals change that list.
	 */
	class AccountAdapter extends BaseAdapter {

		private List<Account> listDatas = null;

		AccountAdapter(List<Account> accountList) {
			listDatas = accountList;
		}

		@Override
		public int getCount() {
			return listDatas.size();
		}

		@Override
		public Account getItem(int position) {
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, RUtils.getLayoutId(context, "eg_new_login_list_app_item"), null);
				LinearLayout ll = (LinearLayout) convertView.findViewById(RUtils.getViewId(context,
						"eg_new_login_list_account_ll"));
				// Each row is sized to the input row's current width and height, so the 3.5-row
				// popup shows three and a half rows.
				ll.setLayoutParams(new LinearLayout.LayoutParams(list_ll.getWidth(), list_ll.getHeight()));
				holder.accountTV = (TextView) convertView.findViewById(RUtils.getViewId(context,
						"eg_new_login_list_account_tv"));
				holder.closeBtn = (RelativeLayout) convertView.findViewById(RUtils.getViewId(context,
						"eg_new_login_list_close_ib"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Account item = getItem(position);
			holder.accountTV.setText(item.account);
			// Each bind creates new listeners that capture the current item and position, so
			// recycled rows never act on an earlier account.
			holder.accountTV.setTag(item);

			holder.accountTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The username text is set before the tag and password, because the text
					// watcher clears both.
					account_username.setText(item.account);
					account_username.setTag(item);
					if (!TextUtils.isEmpty(item.new_pwd)) {
						account_pwd.setText("********");
					} else {
						account_pwd.setText(null);
					}
					// Picking a row makes that account the stored default by its list position,
					// then closes the popup.
					AccountMgr.getInstance().setDefault(position);
					popupWindow.dismiss();
				}
			});

			holder.closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the account at this position from the shared list and refreshes the
					// rows. When the last account is removed, the popup closes instead of staying
					// open empty.
					listDatas.remove(position);
					notifyDataSetChanged();
					if (listDatas.size() == 0) {
						popupWindow.dismiss();
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView accountTV;
			RelativeLayout closeBtn;
		}
	}

}
