/*
 * Collects the eg point password for a pending purchase and pays with it. initDatas shows the
 * balance and the price, or hands off to the eg-only payment path when no server price is set. The
 * confirm button validates the password, then either reuses the order id stored in EGPreference or
 * first requests a new one through callback, which saves it and then pays. payCallBack reports the
 * result to EGPayMgr and closes the activity on success or on the third wrong password. The stored
 * order id is cleared when the fragment is destroyed.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.event.EGEventName;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Map;

/**
 * 支付界面[输入密码页面]
 */
public class PayEGPointInputPwdFragment extends BaseFragment {
    private static String TAG = "PayEGPointInputPwdFragment";
    private View view;
    private Activity mActivity;
    private TextView amountMoney;
    private EditText pwdEt;
    private Button confirmBtn;
    private TextView egpointTv;
    private ImageButton closeBtn;
    private String pwd;
    private int wrongPwdCount = 0;// 输入密码出错计数器

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(context,
                RUtils.getLayoutId(context, "eg_new_pay_egpay_input_fragment_layout"), null);
        mActivity = getActivity();

        amountMoney = (TextView) getView("eg_new_pay_input_orderid_number_tv");
        pwdEt = (EditText) getView("eg_new_pay_egpoint_input_pwd_et");
        confirmBtn = (Button) getView("eg_new_pay_input_ensure_buy_btn");
        egpointTv = (TextView) getView("eg_new_pay_egpoint_remainder_tv");

        closeBtn = (ImageButton) getView("eg_new_egpay_close_img");

        return view;
    }

    private View getView(String tag) {
        return view.findViewById(RUtils.getViewId(mActivity, tag));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initDatas runs before the listeners are attached, and it may hand off to
        // EGPointPay.payEGPoint and return early.
        initDatas();
        initListeners();
    }

    private void initListeners() {
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                egEvent.logEvent(context, EGEventName.BEGAIN_THIRD_PAY);
                pwd = pwdEt.getText().toString();
                String inputValidErr = EGUtil.checkPwd(mActivity, pwd);
                if (inputValidErr != null) {
                    UiUtil.showToast(context, inputValidErr);
                } else {
                    UiUtil.showLoading(context);
                    // A saved order id is reused, so a confirm after a wrong password pays the
                    // same order instead of creating a new one.
                    String orderId = EGPreference.getOrderid(context);
                    EGUtil.log(TAG, "orderId " + orderId);
                    if (TextUtils.isEmpty(orderId)) {
                        NetWorkMgr.getInstance().doGetPurchaseOrderId(EGPayMgr.PAY_EGPOINT_TYPE, callback);
                    } else {
                        // The password is sent as its MD5 hash, computed from the field on each
                        // confirm.
                        NetWorkMgr.getInstance().doResumeEGPoint(orderId,
                                EGUtil.md5(pwd), payCallBack);
                    }
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EGSDKMgr.getInstance().showPayviewByBack(getActivity());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume, so the password field is ready for input on
        // returning to the screen.
        pwdEt.setFocusable(true);
        pwdEt.setFocusableInTouchMode(true);
        pwdEt.requestFocus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the stored order id makes the next instance of this screen take the isEmpty
        // branch and request a new order.
        EGPreference.saveOrderId(context, "");
    }

    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int state, NetWorkMgr.NetworkResult result) {
            if (state == 0) {
                // On success result.result holds the new order id; it is saved before paying so
                // later confirms on this screen reuse it.
                String orderId = result.result;
                EGPreference.saveOrderId(context, orderId);
                NetWorkMgr.getInstance().doResumeEGPoint(orderId, EGUtil.md5(pwd), payCallBack);
            } else {
                UiUtil.dissmissLoading(context);
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
            }
        }
    };

    private NetWorkMgr.EGNetCallBack payCallBack = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int state, NetWorkMgr.NetworkResult result) {
            // Loading is hidden first, so every outcome below ends with it off.
            UiUtil.dissmissLoading(context);
            if (state == 0) {
                egEvent.logEvent(context, EGEventName.SDK_PAY_SUCCESS);
                EGPayMgr.getInstance().notifyPayFinalResult(EGSDK.EG_CODE_SUCCESS);
                context.finish();
            } else if (state == StateCodeUtil.PWD_ERROR) {
                // 输入密码出错计数器自增
                wrongPwdCount++;
                // Trace: the first and second wrong passwords only show the message; the third
                // raises wrongPwdCount to 3, reports EG_CODE_FAIL and finishes. The count belongs
                // to this instance and is never reset, so it spans every confirm on this screen.
                if (wrongPwdCount > 2) {// 输入错误密码达到3次，结束支付
                    EGPayMgr.getInstance().notifyPayFinalResult(EGSDK.EG_CODE_FAIL);
                    context.finish();
                }
                // This toast is shown even when the activity has just been finished above.
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
            } else {
                // Other errors leave the screen open with the saved order id, so the user can
                // confirm again.
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
            }
        }
    };

    private void initDatas() {
        String egpoint = RUtils.getString(context, "eg_new_pay_tv_eg_dian");
        // "+++" in the balance template is replaced with the balance held in NetWorkMgr.egpoint.
        egpoint = egpoint.replace("+++", NetWorkMgr.egpoint);
        egpointTv.setText(egpoint);

        Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;

        // Without a non-empty server_price there is no price to show, so payment goes to
        // EGPointPay with THIRDPAY_EG_ONLY and the rest is skipped.
        if (!payInfo.containsKey("server_price") || payInfo.get("server_price").isEmpty()) {
            EGPointPay.payEGPoint(EGPayMgr.THIRDPAY_EG_ONLY);
            return;
        }

        String sPrice = payInfo.get("server_price");
        String sOrderIdNumber = RUtils.getString(context,
                "eg_new_pay_choose_orderId_number");
        BigDecimal bd = new BigDecimal(sPrice);
        DecimalFormat df = new DecimalFormat("######");
        // "+++" takes the price text as given and "---" takes the price times 100 with no
        // decimals; for example, server_price "4.99" shows 4.99 and 499.
        sOrderIdNumber = sOrderIdNumber.replace("+++", sPrice)
                .replace("---", df.format(bd.doubleValue() * 100));
        amountMoney.setText(sOrderIdNumber);
        EGUtil.log(TAG, "sOrderIdNumber = " + sOrderIdNumber);
    }

}
