/*
 * Shows a screen offering three ways to link the current account: an eg row, a Facebook row and a
 * Google row, plus a back button and an already-has-account button. onCreateView inflates the
 * layout and finds each view by resource name, then onActivityCreated attaches the listeners and
 * sets the row images. Each row click stores a type string in loginType, and loginType()
 * dispatches on it. The Facebook and Google paths send a relate request and, on success, fetch a
 * login token through mGetTokenCallback; on an access-token error they refresh the device token
 * and send the request again. The eg path opens the BindAccount fragment in the dialog activity.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.bean.TokenInfo;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.LoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.sdk.third.google.Gp;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

public class LoginRelateFragment extends BaseFragment {
    private static String TAG = LoginRelateFragment.class.getSimpleName();
    private LinearLayout fbLoginLl;
    private LinearLayout egLoginLl, gpLoginLl;
    private Activity mActivity;
    private View view;
    private ImageButton entry_back;
    /**
     * Holds the last clicked option; any value other than "fb" or "gp" falls through to egRelated
     * in loginType(), so the default "eg" picks the eg path.
     */
    private String loginType = "eg";
    private Button hasAccBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // Inflated without a parent; getViews searches only this view, so onCreateView must run
        // before any lookup.
        view = View.inflate(mActivity, RUtils.getLayoutId(mActivity, "eg_new_account_relate_fragment_layout"), null);
        fbLoginLl = (LinearLayout) getViews("eg_new_entry_login_fb_ll");
        egLoginLl = (LinearLayout) getViews("eg_new_entry_login_eg_ll");
        entry_back = (ImageButton) getViews("eg_new_login_entry_back");
        gpLoginLl = (LinearLayout) getViews("eg_new_entry_login_gp_ll");
        hasAccBtn = (Button) getViews("eg_new_account_relate_aleady_has");
        return view;
    }

    /**
     * Resolves the id by name through RUtils, then searches only the inflated layout.
     */
    private View getViews(String name) {
        return view.findViewById(RUtils.getViewId(mActivity, name));
    }

    /**
     * "fb" and "gp" go to their relate requests; every other value, including the default, goes to
     * egRelated.
     */
    private void loginType() {
        if ("fb".equals(loginType)) {
            fbRelated();
        } else if ("gp".equals(loginType)) {
            gpRelated();
        } else {
            egRelated();
        }
    }

    private void gpRelated() {
        NetWorkMgr.getInstance().relateGoogle(new NetWorkMgr.EGNetCallBack() {

            @SuppressWarnings("unused")
            @Override
            public void onResult(int state, NetWorkMgr.NetworkResult result) {
                // State 0 means the Google relate succeeded: Google is recorded as the last login
                // type, loading is shown, and the token request for the stored Google user reports
                // to mGetTokenCallback.
                if (state == 0) {
                    EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_GP);
                    Gp.GpUserInfo gpUserInfo = LoginMgr.getInstance().mGpUserInfo;
                    UiUtil.showLoading(context);
                    NetWorkMgr.getInstance().getTokenByGp(gpUserInfo.getId(), gpUserInfo.getIdtoken(),
                            Gp.GpUserInfo.Name, mGetTokenCallback);
                } else if (state == StateCodeUtil.ACCESS_TOKEN_ERROR) {
                    // On an access-token error the device token is fetched and saved, then
                    // gpRelated runs again from the start; the cycle repeats for as long as the
                    // relate keeps returning that error.
                    NetWorkMgr.getInstance().getTokenDevice(new EGCallback.GetTokenCallback() {
                        @Override
                        public void onTokenResult(int code, TokenInfo tokenInfo) {
                            if (code == 0) {
                                LoginMgr.getInstance().saveTokenInfo(tokenInfo, context);
                                EGUtil.log(TAG, "uid = " + tokenInfo.getUid());
                                gpRelated();
                            } else {
                                UiUtil.showToast(context,
                                        StateCodeUtil.getStringByCode(context, code));
                            }
                        }
                    });
                } else if (state == StateCodeUtil.CODE_FAIL) {
                    // CODE_FAIL shows the fixed fb_txt_login_fail text; every other state is
                    // mapped to its text by StateCodeUtil.
                    UiUtil.showToast(context, RUtils.getString(context, "fb_txt_login_fail"));
                }else {
                    UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
                }
            }

        });
    }

    /**
     * Same flow as gpRelated, for Facebook: relate, then on success record the Facebook login type
     * and request a token with the static Fb.FbUserInfo fields, refreshing the device token and
     * repeating on an access-token error.
     */
    private void fbRelated() {
        NetWorkMgr.getInstance().relatedForLoginFb(new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int state, NetWorkMgr.NetworkResult result) {
                if (state == 0) {
                    EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_FB);
                    Fb.FbUserInfo mFbUserInfo = LoginMgr.getInstance().mFbUserInfo;
                    UiUtil.showLoading(context);
                    NetWorkMgr.getInstance().getTokenByFb(Fb.FbUserInfo.FbId,
                            Fb.FbUserInfo.Btoken, Fb.FbUserInfo.Name, mGetTokenCallback);
                } else if (state == StateCodeUtil.ACCESS_TOKEN_ERROR) {
                    NetWorkMgr.getInstance().getTokenDevice(new EGCallback.GetTokenCallback() {
                        @Override
                        public void onTokenResult(int code, TokenInfo tokenInfo) {
                            if (code == 0) {
                                LoginMgr.getInstance().saveTokenInfo(tokenInfo, context);
                                EGUtil.log(TAG, "uid = " + tokenInfo.getUid());
                                fbRelated();
                            } else {
                                UiUtil.showToast(context,
                                        StateCodeUtil.getStringByCode(context, code));
                            }
                        }
                    });
                } else if (state == StateCodeUtil.CODE_FAIL) {
                    UiUtil.showToast(context, RUtils.getString(context, "fb_txt_login_fail"));
                } else {
                    UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
                }
            }
        });
    }

    private void egRelated() {
        // isGameBindEG is cleared before the BindAccount fragment is created, so the flag is
        // already false when that fragment starts.
        EGLoginMgr.getInstance().isGameBindEG = false;
        NewMainDialogActivity.getInstance().createFragmentForDialog("BindAccount");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Listeners are attached here, after onCreateView has filled every view field; before that
        // the fields are still null.
        initListeners();
        // Rows get their images by index 0, 1 and 2, in the order eg, Facebook, Google.
        setRelateImage(egLoginLl, 0);
        setRelateImage(fbLoginLl, 1);
        setRelateImage(gpLoginLl, 2);
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressLint("NewApi")
    private void initListeners() {
        EGUtil.log(TAG, TAG + "--------->initListeners");
        // Auto login is turned off as soon as this screen sets up, before any option is picked.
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
                Log.i(TAG, TAG + "---- GpLogin");
                loginType = "gp";
                loginType();
            }
        });
        entry_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Back closes the whole host activity, not just this fragment.
                mActivity.finish();
            }
        });

        hasAccBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only shows the switch-account tips; loginType is left unchanged.
                UiUtil.showSwitchAccTips(mActivity);
            }
        });
    }

}
