/*
 * Lets a user whose account is already bound add an email. onCreateView inflates the view and
 * finds its widgets by resource name, and onActivityCreated sets the listeners after those
 * lookups. The bind button validates the trimmed email with EGUtil.checkEmail, shows a loading
 * indicator and sends doBindingEmail with the shared callback. The close button reports
 * EG_CODE_CANCEL to EGSDKMgr and finishes the activity. The callback hides the indicator; on state
 * 0 it marks the cached user's email as bound, reports success and finishes, and on any other
 * state it shows a message and leaves the page open.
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
import android.widget.ImageButton;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * 绑定邮箱：已绑定账号但未绑定邮箱时输入邮箱进行绑定
 */
@SuppressLint("NewApi")
public class LoginBandingEmailFragment extends BaseFragment {
    private static final String TAG = "LoginBandingEmailFragment";
    private View view;
    private Activity mActivity;

    private EditText emailEt;
    private Button bindBtn;
    private ImageButton closeBtn;

    public LoginBandingEmailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(context,
                RUtils.getLayoutId(context, "eg_new_bind_email_fragment_layout"), null);
        mActivity = getActivity();

        emailEt = (EditText) getView("eg_new_bind_email_et");
        bindBtn = (Button) getView("eg_new_bind_email_btn");
        closeBtn = (ImageButton) getView("eg_new_bind_email_close_btn");

        return view;
    }

    /**
     * Overload of Fragment.getView that takes a resource name. It is valid only after onCreateView
     * has set view, and returns null when no view with that id is inside it.
     */
    private View getView(String tag) {
        return view.findViewById(RUtils.getViewId(mActivity, tag));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
    }

    private void initListeners() {
        EGUtil.log(TAG, "initListeners...");
        bindBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String email = emailEt.getText().toString().trim();
                // A non-null result is the message to show; null means the email passed and the
                // request may be sent.
                String inputValidErr = EGUtil.checkEmail(mActivity, email);
                if (inputValidErr != null) {
                    UiUtil.showToast(context, inputValidErr);
                } else {
                    UiUtil.showLoading(context);
                    NetWorkMgr.getInstance().doBindingEmail(email, callback);
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cancel result carries no user, and the activity is finished right after
                // reporting it.
                EGSDKMgr.getInstance().notifyBindFinalResult(EGSDK.EG_CODE_CANCEL, null);
                mActivity.finish();
            }
        });
    }

    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int state, NetWorkMgr.NetworkResult result) {
            EGUtil.log(TAG, "doBindingEmail state = " + state);
            UiUtil.dissmissLoading(context);
            // Only state 0 counts as success. Every other code is turned into a readable message
            // by StateCodeUtil, and the user can edit the email and try again.
            if (state == 0) {
                EGUserInfo userInfo = EGLoginMgr.getInstance().getUserInfo();
                // The flag is set on the cached user before notifying, so the listener gets an
                // object that already shows the email as bound. With no logged-in user, null is
                // passed on.
                if (userInfo != null) {
                    userInfo.emailBound = true;
                }
                EGSDKMgr.getInstance().notifyBindFinalResult(EGSDK.EG_BIND_EMAIL_SUCESS, userInfo);
                // Finishing is posted with runOnUiThread, so it runs on the UI thread whichever
                // thread delivered the result.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        context.finish();
                    }
                });
            } else {
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
            }
        }
    };

}
