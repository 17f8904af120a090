/*
 * Asks for an account name and the email bound to it, then requests a password-reset mail. Widgets
 * are found by resource name in onCreateView and given listeners in onActivityCreated. Submit
 * validates both trimmed values together with EGUtil.checkFindPwdAccEmail, shows a loading
 * indicator and calls doChgPwdByEmail; back returns to the previous page of NewMainDialogActivity.
 * The callback hides the indicator and shows the message for the returned state, success included.
 * Only on state 0 does it step back to the previous page.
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

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * 找回密码[邮箱]：输入账号和绑定的邮箱，服务器发送重置密码邮件
 */
@SuppressLint("NewApi")
public class LoginFindPwdByEmailFragment extends BaseFragment {
    private static final String TAG = "LoginFindPwdByEmailFragment";
    private View view;
    private Activity mActivity;

    private EditText accountEt, emailEt;
    private Button submitBtn;
    private ImageButton backBtn;

    public LoginFindPwdByEmailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(context,
                RUtils.getLayoutId(context, "eg_new_find_pwd_email_fragment_layout"), null);
        mActivity = getActivity();

        accountEt = (EditText) getView("eg_new_find_pwd_account_et");
        emailEt = (EditText) getView("eg_new_find_pwd_email_et");
        submitBtn = (Button) getView("eg_new_find_pwd_submit_btn");
        backBtn = (ImageButton) getView("eg_new_find_pwd_back_btn");

        return view;
    }

    /**
     * Overload of Fragment.getView that takes a resource name. It works only after onCreateView
     * has set view, and returns null if no view with that id is inside it.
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
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String account = accountEt.getText().toString().trim();
                String email = emailEt.getText().toString().trim();
                // Null means both fields passed; otherwise the returned text names the problem and
                // no request is sent.
                String inputValidErr = EGUtil.checkFindPwdAccEmail(mActivity, account, email);
                if (inputValidErr != null) {
                    UiUtil.showToast(context, inputValidErr);
                } else {
                    UiUtil.showLoading(context);
                    NetWorkMgr.getInstance().doChgPwdByEmail(account, email, callback);
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NewMainDialogActivity.getInstance().goBack();
            }
        });
    }

    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int state, NetWorkMgr.NetworkResult result) {
            EGUtil.log(TAG, "doChgPwdByEmail state = " + state);
            UiUtil.dissmissLoading(context);
            // The toast runs for every state, so on success the user sees the message for code 0
            // before the page changes.
            UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
            if (state == 0) {
                // The reset mail is on its way: back to the login page.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NewMainDialogActivity dialog = NewMainDialogActivity.getInstance();
                        // The dialog is fetched again when the result arrives. goBack is skipped
                        // when the dialog is gone or finishing, since the user may have left while
                        // the request was pending.
                        if (dialog != null && !UiUtil.isFinish(dialog)) {
                            dialog.goBack();
                        }
                    }
                });
            }
        }
    };

}
