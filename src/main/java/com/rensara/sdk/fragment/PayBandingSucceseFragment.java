/*
 * Confirms that the account was bound during payment and lets the purchase go on. onCreateView
 * finds the text and the button. onActivityCreated fills the text from the
 * eg_new_pay_banding_header string and makes continue start the EG point payment again through
 * EGPointPay.payEGPoint with EGPayMgr.THIRDPAY_ALL_YES.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

/**
 * 支付界面[绑定成功]：提示账号已绑定，继续后重新检查EG点数
 */
@SuppressLint("NewApi")
public class PayBandingSucceseFragment extends BaseFragment {
    private static final String TAG = "PayBandingSucceseFragment";
    private View view;
    private Activity mActivity;

    private TextView successTv;
    private Button continueBtn;

    public PayBandingSucceseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(context,
                RUtils.getLayoutId(context, "eg_new_pay_banding_success_fragment_layout"), null);
        mActivity = getActivity();

        successTv = (TextView) getView("eg_new_pay_banding_success_tv");
        continueBtn = (Button) getView("eg_new_pay_banding_success_btn");

        return view;
    }

    /**
     * Looks up a widget by resource name inside the inflated view; it needs onCreateView to have
     * run first.
     */
    private View getView(String tag) {
        return view.findViewById(RUtils.getViewId(mActivity, tag));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here, after onCreateView has found the views; the header string serves as the
        // success message.
        successTv.setText(RUtils.getString(context, "eg_new_pay_banding_header"));
        continueBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EGUtil.log(TAG, "continue to pay with EG points");
                // Each tap starts a new payEGPoint call with THIRDPAY_ALL_YES. This fragment does
                // not read or change the pay info itself.
                EGPointPay.payEGPoint(EGPayMgr.THIRDPAY_ALL_YES);
            }
        });
    }

}
