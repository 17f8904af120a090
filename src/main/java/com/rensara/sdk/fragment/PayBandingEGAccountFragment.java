/*
 * Binds the current session to an account from the account name and password typed on a payment
 * screen. The bind button validates both inputs, hashes the password with MD5 and sends the bind
 * request. The shared callback then records the success and requests a token for the bound
 * account. On an access-token error it instead refreshes the device token and resends the bind, at
 * most twice per click. The close button returns to the payment view.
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

import com.rensara.event.EGEventName;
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
 * 支付界面[绑定账号]，输入账号和密码进行绑定
 */
@SuppressLint("NewApi")
public class PayBandingEGAccountFragment extends BaseFragment {
    private static final String TAG = "PayBandingEGAccountFragment";
    private View view;
    private Activity mActivity;

    private EditText pwdEt, accountEt;
    private Button bandingBtn;
    private ImageButton closeBtn;
    /**
     * Kept as fields because the callback resends the bind and requests the token after the click
     * handler has returned.
     */
    private String account, pwd, md5pwd;
    /**
     * Retry counter for access-token errors; it is reset to 1 on each click, so every click gets
     * the same two retries.
     */
    private int count = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(context,
                RUtils.getLayoutId(context, "eg_new_pay_reg_or_banding_fragment_layout"), null);
        mActivity = getActivity();

        bandingBtn = (Button) getView("eg_new_pay_reg_or_banding_btn");
        pwdEt = (EditText) getView("eg_new_pay_reg_banding_input_pwd_et");
        accountEt = (EditText) getView("eg_new_pay_reg_banding_account_et");

        closeBtn = (ImageButton) getView("eg_new_pay_reg_bind_close_btn");

        return view;
    }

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
        bandingBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pwd = pwdEt.getText().toString();
                account = accountEt.getText().toString();
                // A non-null result is the error text to show; null means the account and password
                // passed the register checks.
                String inputValidErr = EGUtil.checkRegisterPwd(context, account, pwd);
                if (inputValidErr != null) {
                    UiUtil.showToast(context, inputValidErr);
                } else {
                    md5pwd = EGUtil.md5(pwd);
                    UiUtil.showLoading(context);
                    count = 1;
                    NetWorkMgr.getInstance().bind2Account(account, md5pwd, callback);
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Close goes back to the payment view through EGSDKMgr instead of finishing the
                // activity.
                EGSDKMgr.getInstance().showPayviewByBack(mActivity);
            }
        });
    }

    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int state, NetWorkMgr.NetworkResult result) {
            if (state == 0) {
                // Logs the bind success event; EventBindBySdkOrGame receives both a game event
                // name and an SDK event name.
                egEvent.EventBindBySdkOrGame(context, EGEventName.BIND_EG_FROM_GAME_SUCCESS, EGEventName.BIND_EG_FROM_SDK_SUCCESS);
                EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_SG);
                getTokenByBindAcc("payBind", account, pwd);
            } else if (state == StateCodeUtil.ACCESS_TOKEN_ERROR && count++ < 3) {
                NetWorkMgr.getInstance().getTokenDevice(new EGCallback.GetTokenCallback() {
                    @Override
                    public void onTokenResult(int code, TokenInfo tokenInfo) {
                        if (code == 0) {
                            LoginMgr.getInstance().saveTokenInfo(tokenInfo, context);
                            EGUtil.log(TAG, "uid = " + tokenInfo.getUid());
                            // The retried bind reuses this same callback, so its result passes
                            // through the same branches and the same count.
                            NetWorkMgr.getInstance().bind2Account(account, EGUtil.md5(pwd), callback);
                        } else {
                            // A failed device-token fetch ends the attempt: loading is hidden and
                            // the text for the code is shown.
                            UiUtil.dissmissLoading(context);
                            UiUtil.showToast(context,
                                    StateCodeUtil.getStringByCode(context, code));
                        }
                    }
                });
            } else {
                UiUtil.dissmissLoading(context);
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
            }
        }
    };

}
