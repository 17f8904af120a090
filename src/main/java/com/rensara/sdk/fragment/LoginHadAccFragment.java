/*
 * Shows the login screen for a user who already has an account: own account, Facebook and Google
 * choices plus a back button. A click stores its choice in loginType and dispatches at once, with
 * no permission gate and no analytics events, unlike the entry screen. Facebook and Google record
 * the last login type and start a NetWorkMgr login with mGetTokenCallback. The own-account choice
 * marks EGLoginMgr as coming from this screen and switches the dialog to "Login". Back switches
 * the dialog to "Related".
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.LoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

public class LoginHadAccFragment extends BaseFragment {

    private View view;
    private static String TAG = LoginHadAccFragment.class.getSimpleName();
    private LinearLayout egLoginLl;
    private LinearLayout gpLoginLl;
    private LinearLayout fbLoginLl;
    private Activity mActivity;
    /**
     * Holds "eg", "fb" or "gp"; it is set by each click just before loginType() reads it.
     */
    private String loginType = "eg";
    private ImageButton backBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        view = View.inflate(mActivity, RUtils.getLayoutId(mActivity, "eg_new_account_had_relate_fragment_layout"), null);
        fbLoginLl = (LinearLayout) getViews("eg_new_entry_login_fb_ll");
        egLoginLl = (LinearLayout) getViews("eg_new_entry_login_eg_ll");
        gpLoginLl = (LinearLayout) getViews("eg_new_entry_login_gp_ll");
        backBtn = (ImageButton) getViews("eg_new_switch_login_entry_back");
        return view;
    }

    /**
     * Looks up a view in this fragment's inflated layout by resource name, so it only works after
     * onCreateView has set view.
     */
    private View getViews(String name) {
        return view.findViewById(RUtils.getViewId(mActivity, name));
    }

    /**
     * 根据登录类型执行对应的登录
     */
    private void loginType() {
        // Any value other than "fb" or "gp", including the default "eg", ends up in egHadLogin.
        if ("fb".equals(loginType)) {
            fbHadLogin();
        } else if ("gp".equals(loginType)) {
            gpHadLogin();
        }else{
            egHadLogin();
        }
    }

    /**
     * google 登陆
     */
    private void gpHadLogin() {
        EGUtil.log(TAG,"gpLogin...connet");
        EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_GP);
        NetWorkMgr.getInstance().loginGp(mGetTokenCallback);
    }

    /**
     * 用作 facebook 用户登陆按钮事件
     */
    private void fbHadLogin() {
        EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_FB);
        NetWorkMgr.getInstance().loginFb(mGetTokenCallback);
    }

    /**
     * 用作 Eg 用户登陆按钮事件
     */
    private void egHadLogin() {
        //标记当前是从已有账号页面进入登录
        EGLoginMgr.getInstance().isBackLoginHad = true;
        // The true flag set above lets the login page know it was opened from this screen; then
        // the dialog switches to the "Login" fragment.
        NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Indexes 0 to 2 match the entry screen's own-account, Facebook and Google buttons; this
        // screen has no guest button.
        initListeners();
        setLoginImage(egLoginLl, 0);
        setLoginImage(fbLoginLl, 1);
        setLoginImage(gpLoginLl, 2);

        super.onActivityCreated(savedInstanceState);
    }

    @SuppressLint("NewApi")
    private void initListeners() {
        EGUtil.log(TAG, TAG + "--------->initListeners");
        //关闭自动登陆
        EGLoginMgr.getInstance().setAutoLogin(false);

        fbLoginLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGUtil.log(TAG, TAG + "---- egLogin");
                loginType = "fb";
                loginType();
            }
        });
        egLoginLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, TAG + "---- fastLogin");
                loginType = "eg";
                loginType();
            }
        });
        gpLoginLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, TAG + "---- googleLogin");
                loginType = "gp";
                loginType();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back swaps the dialog to the "Related" fragment through the activity, not
                // through the fragment back stack.
                NewMainDialogActivity.getInstance().createFragmentForDialog("Related");
            }
        });

    }

}
