/*
 * Hosts the SDK's landscape dialog, showing one page at a time in a single frame and keeping a
 * stack of pages for back navigation. An action string, taken from the launching intent or passed
 * in later calls, is mapped to a numeric page code. switchDialog builds that page through
 * FragmentFactory, may record it on the stack, and hands it to updateAllFragment to swap into the
 * frame. The activity publishes itself through a static instance and points the Facebook and
 * Google helpers at itself while open. On destroy it hands those helpers back to the SDK's main
 * activity.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rensara.event.EGEvent;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.fragment.BaseFragment;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.FragmentFactory;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.sdk.third.firebase.FirebaseEvent;
import com.rensara.sdk.third.google.Gp;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

import java.util.Stack;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class NewMainDialogActivity extends FragmentActivity {

	protected static final String TAG = "NewMainLoginActivity";
	private FragmentManager fragmentManager;
	/**
	 * The page currently in the frame; updateAllFragment removes it before showing the next one,
	 * and switchDialog with flag 2 pushes it first so goBack can return to it.
	 */
	private BaseFragment mLastFrag;
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this instance, so
	 * destroying an older dialog doesn't wipe a newer one's reference.
	 */
	private static NewMainDialogActivity mInstance;
	/**
	 * Back-navigation history whose top is the current page when pages were pushed; null after
	 * onDestroy.
	 */
	private Stack<BaseFragment> stack = null;

	public static NewMainDialogActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		// Touches outside the window don't close the dialog; only back or the pages themselves do.
		setFinishOnTouchOutside(false);
		setContentView(RUtils.getLayoutId(this, "eg_new_account_fragment_layout"));
		// Assigned before changeDialogSize and changePaymentDialogHeader, which look up views
		// through getInstance().
		mInstance = this;
		EGSDKMgr.getInstance().addActivity(mInstance);
		stack = new Stack<BaseFragment>();
		fragmentManager = this.getSupportFragmentManager();

		EGEvent.getInstance().initEgEvent(this);
		changeDialogSize();

		Fb.getInstance().setActivity(this);
		Gp.getInstance().setActivity(this);

		Gp.getInstance().init(mInstance);
		FirebaseEvent.getInstance().initFirebase(mInstance);

		// On recreation the fragment manager restores the shown page itself, so the intent is
		// parsed only on first creation.
		if (savedInstanceState == null)
			parseIntent(getIntent());
	}

	private void parseIntent(Intent intent) {
		String action = intent.getStringExtra("Action");
		createFragmentForDialog(action);
	}

	/**
	 * 返回键回到上一个
	 */
	public void goBack() {
		// With fewer than two entries there is no earlier page; for stack [A, B] this pops B,
		// shows A and leaves [A].
		if (stack.size() < 2) {
			return;
		}
		stack.pop();// 自己
		BaseFragment previousFrag = stack.peek();// 上一个

		updateAllFragment(previousFrag);
	}

	@Override
	public void onBackPressed() {
		// Pages are committed without a back stack, so super finishes the activity; every back
		// press then reports EG_CODE_CANCEL with a null user to the game's login callback.
		super.onBackPressed();
		EGSDKImpl.getInstance().setUserCancelCallback();
	}

	/**
	 * 跳转的方法
	 * @param action
	 */
	public void switchDialog(int action, int stackFlage) {

		// stackFlage 0 shows the page without recording it; 1 pushes the new page; 2 first pushes
		// the page currently shown (if any), then the new one, so goBack can return to it. The push
		// of mLastFrag happens before updateAllFragment replaces it.
		BaseFragment newFrag = FragmentFactory.createNewFragment(action);
		/**
		 * 1表示push
		 * 0表示不处理
		 * 2表示push两次
		 */
		if(stackFlage > 1 && mLastFrag != null)
			stack.add(mLastFrag);
		if(stackFlage > 0)
			stack.add(newFrag);

		updateAllFragment(newFrag);
	}

	/**
	 * 登录类型的Fragment
	 * @param action
	 */
	public void createFragmentForDialog(String action){
		EGUtil.log(TAG, "NewMainLoginActivity--------->" + action);
		// A null action falls back to the Login page (code 102); an action matching no branch
		// shows nothing.
		if (action == null) 
			createFragmentForDialog("Login");
		else if (action.contentEquals("Loginentry"))
			switchDialog(101, 0);
		else if (action.contentEquals("Login"))
			switchDialog(102, 0);
		else if (action.contentEquals("Reg"))
			switchDialog(103, 0);
		else if (action.equals("Email"))
			switchDialog(1103, 2);
		else if (action.equals("GooglePay")) { //google支付
			// The payment page uses a different background on the dialog frame, set before the
			// page is shown.
			changePaymentDialogHeader();
			switchDialog(2101, 0);
		} else if (action.equals("EGPointEnoughPay")) ///积分足够，购买游戏币
			switchDialog(2102, 0);  
		else if(action.equals("BandingSuccess")) ///账号绑定成功界面
			switchDialog(2103, 0);  
		else if(action.equals("Recharge")) ///充值成功界面
			switchDialog(2104, 0);  
		else if(action.equals("PayBanding"))
			switchDialog(2105, 0);   
		else if(action.equals("BindAccount"))
			switchDialog(2106, 1);
		else if(action.equals("BindEmail"))
			switchDialog(2107, 0);
		else if(action.equals("BindTips")) // 关联账号提示
			switchDialog(1104, 1);
		else if(action.equals("BindAll")) // 在关联账号的基础上绑定邮箱
			switchDialog(1105, 2);
		else if (action.equals("Related")) 
			switchDialog(104, 0);
		else if(action.equals("SwitchHad")) { 
			switchDialog(1105, 1);
		}
	}

	private void changePaymentDialogHeader() {
		
		Drawable bgDrawable = RUtils.getDrawable(NewMainDialogActivity.getInstance(), "eg_new_pay_bg");
		LinearLayout login_ll = (LinearLayout) findViewById(RUtils
				.getViewId(NewMainDialogActivity.getInstance(),
						"eg_new_account_login_ll"));
		login_ll.setBackground(bgDrawable);
	}


	/**
	 * 替换所有的Fragment
	 */
	private void updateAllFragment(BaseFragment newFrag) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Removing the old page and replacing in one transaction keeps exactly one page in the
		// frame.
		if (mLastFrag != null) {
			transaction.remove(mLastFrag);
		}
		mLastFrag = newFrag;
		if (mLastFrag != null) {
			transaction.replace(RUtils.getViewId(mInstance, "eg_new_account_login_frame"),
					newFrag);
		}
		// Allowing state loss lets a switch made after onSaveInstanceState commit instead of
		// throwing, though the change can be lost if the activity is then recreated.
		transaction.commitAllowingStateLoss();

	}
	/**
	 * 改变弹框的大小
	 */
	private void changeDialogSize() {
		LinearLayout main_ll = (LinearLayout) findViewById(RUtils
                .getViewId(NewMainDialogActivity.getInstance(),
                        "eg_new_account_login_ll"));
		EGUtil.log(TAG, "NewMainLoginActivity--------->" + "changeDialogSize");
		// The cast assumes the dialog's root layout sits inside a FrameLayout.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) main_ll.getLayoutParams();
		float density = getDensity();
		// Fixed 418 x 294 dp box converted to pixels and rounded: at density 2.0, 294*2+0.5 =
		// 588.5 gives 588 high and 418*2+0.5 = 836.5 gives 836 wide.
		layoutParams.height = (int) (294 * density + 0.5f);
		layoutParams.width = (int) (418 * density + 0.5f);
		main_ll.setLayoutParams(layoutParams);
	}
	/**
	 * 获取密度
	 * @return
	 */
	private float getDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook and Google sign-in results arrive here because those flows were started from
		// this activity.
		Fb.getInstance().onActivityResult(requestCode, resultCode, data);
		Gp.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {

		// Dropping the stack means any later goBack or switchDialog on this instance would fail
		// with a null pointer, so the finished dialog is no longer handed out either.
		if (stack != null)
			stack = null;
		if (mInstance == this)
			mInstance = null;
		EGSDKMgr.getInstance().removeActivity(this);
		// Hands the third-party helpers back to the SDK's main activity so they stop referring to
		// this finished dialog.
		Fb.getInstance().setActivity(EGSDKImpl.getInstance().getContext());
		Gp.getInstance().setActivity(EGSDKImpl.getInstance().getContext());
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Gp.getInstance().onStart();
	}

	@Override
	protected void onStop() {
		// The Google helper stops before the framework stop, mirroring onStart where it starts
		// after.
		Gp.getInstance().onStop();
		super.onStop();
	}

	/**
	 * 是否清空页面记录，重新跳转
	 * @param action
	 * @param refresh
     */
	public void createFragmentForDialog(String action, boolean refresh) {
		// Clearing history makes the new page the starting point, so goBack can't return to pages
		// shown before the refresh.
		if (refresh)
			stack.clear();
		
		createFragmentForDialog(action);
	}

}
